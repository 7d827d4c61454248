package com.cybedex.UI;

import android.os.Bundle;

/**
 * Lets the user choose the location mode, opened from Options.
 */
public class LocationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("issue 5");
    }
}
