package com.cybedex.UI;

import android.os.Bundle;

/**
 * Shows the place of a record, given as the Location extra "location".
 */
public class MapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("issue 5");
    }
}
