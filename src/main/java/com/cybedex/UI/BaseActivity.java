/*
 * Base activity that watches for an unauthorized-user error recorded in LocalStorage and, while it
 * is resumed, shows a dialog that leads to logout. It registers a local broadcast receiver for
 * "event-unauthorized_user" in onResume and unregisters it in onPause. It also checks storage
 * directly on each resume, so an error recorded while the activity was in the background is shown
 * when it returns. A static counter tracks how many instances are between onResume and onPause.
 */
package com.cybedex.UI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cybedex.MyleApplication;
import com.cybedex.R;
import com.cybedex.storage.LocalStorage;
import com.cybedex.utils.UiUtils;

public class BaseActivity extends FragmentActivity {

    /**
     * The counter is shared by every subclass. It goes up in onResume and down in onPause, so
     * while those calls stay balanced it counts the resumed instances.
     */
    private static int activities = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activities++;

        LocalBroadcastManager.getInstance(this).registerReceiver(mEventsUnauthorizedUserReceiver,
                new IntentFilter("event-unauthorized_user"));

        showAlertForUnauthorizedUser();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activities--;

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mEventsUnauthorizedUserReceiver);
    }

    /**
     * The handler ignores the intent's contents and simply rereads the stored error.
     */
    private BroadcastReceiver mEventsUnauthorizedUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                showAlertForUnauthorizedUser();
        }
    };

    private void showAlertForUnauthorizedUser() {
        final String error = LocalStorage.getErrorUnauthorizedUser();
        if (!TextUtils.isEmpty(error)) {
            String message = getString(R.string.alert_invalid_credentials);
            // Maps the stored error text to a message. "Invalid grant" and "Bad mac" each have
            // their own string, and any other text uses the generic invalid-credentials message.
            if (error.equals("Invalid grant")) {
                message = getString(R.string.alert_invalid_grant);
            } else if (error.equals("Bad mac")) {
                message = getString(R.string.alert_bad_mac);
            }

            UiUtils.showSimpleDialog(BaseActivity.this, message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UiUtils.showProgressDialog(BaseActivity.this, getString(R.string.progress_dialog_logging_out));
                    // For "Bad mac" the error is cleared and the progress dialog closed without
                    // logging out. Any other error logs out first, then clears the error, opens
                    // login in a new cleared task and finishes this activity. Clearing the error
                    // keeps the alert from reappearing on the next resume.
                    if (!error.equals("Bad mac")) {
                        MyleApplication.logout(new Runnable() {
                            @Override
                            public void run() {
                                LocalStorage.setErrorUnauthorizedUser(null);
                                UiUtils.cancelProgressDialog();
                                LoginActivity.start(BaseActivity.this, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, null);
                                finish();
                            }
                        });
                    } else {
                        LocalStorage.setErrorUnauthorizedUser(null);
                        UiUtils.cancelProgressDialog();
                    }
                }
            });
        }
    }
}
