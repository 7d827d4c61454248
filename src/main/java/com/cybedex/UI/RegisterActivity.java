package com.cybedex.UI;

import android.content.Context;

/**
 * Sign-up screen, opened from the login screen.
 */
public class RegisterActivity extends BaseActivity {

    public static void start(Context context) {
        throw new UnsupportedOperationException("issue 4");
    }
}
