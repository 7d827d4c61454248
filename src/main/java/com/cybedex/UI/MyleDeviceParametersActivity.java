package com.cybedex.UI;

import android.os.Bundle;

/**
 * Reads and changes the settings of the connected tap, opened from ScanActivity.
 */
public class MyleDeviceParametersActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("issue 7");
    }
}
