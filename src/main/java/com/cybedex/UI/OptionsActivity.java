/*
 * Options screen that mostly routes taps elsewhere: each button handler opens another activity,
 * composes a feedback email, or logs out. onCreate inflates the layout and injects views, and
 * onStart sets the two injected buttons' visibility from LocalStorage flags on every return, so
 * flag changes made elsewhere show up. Logout is confirmed by a dialog and runs through
 * MyleApplication.logout behind a progress dialog, whose callback restarts the login screen in a
 * fresh task.
 */
package com.cybedex.UI;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.cybedex.MyleApplication;
import com.cybedex.R;
import com.cybedex.storage.LocalStorage;
import com.cybedex.utils.UiUtils;

public class OptionsActivity extends BaseActivity {

    /**
     * Both buttons are assigned by the injector and stay null until ButterKnife.inject runs in
     * onCreate.
     */
    @InjectView(R.id.btn_trace_log)
    protected Button btnTraceLog;
    @InjectView(R.id.btn_login_dev_account)
    protected Button btnLoginDevAccount;


    /**
     * Opens this screen with a plain explicit intent that carries no extras.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, OptionsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        overridePendingTransition(R.anim.activity_slide_from_right, R.anim.activity_slide_to_left);
        // Must follow setContentView, because the injector looks the views up in the inflated
        // layout.
        ButterKnife.inject(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This line can only make the trace-log button visible; when the flag is off the button
        // keeps whatever visibility the layout gives it.
        if (LocalStorage.hasSecretFeatures()){
            btnTraceLog.setVisibility(View.VISIBLE);
        }
        // The dev-account login button is hidden while dev mode is on and shown otherwise; for
        // example, isDevMode() true gives GONE.
        btnLoginDevAccount.setVisibility(LocalStorage.isDevMode() ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.add_lang_button)
    protected void openAddLanguage() {
        AddLanguageActivity.start(this);
    }

    @OnClick(R.id.btn_trace_log)
    protected void openTraceLog(){
        Intent intent = new Intent(this, TraceLogActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_connect_to_tap)
    protected void connectToTap() {
        Intent intent = new Intent(this, ScanActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_mylet_key_phrases)
    protected void openMyletKeyPhrases() {
        Intent intent = new Intent(this, ListMyletsActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_location)
    protected void openLocation() {
        Intent intent = new Intent(this, LocationActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_account)
    protected void openAccount(){
        Intent intent = new Intent(this, AccountActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_about)
    protected void openAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_notification_settings)
    protected void openNotficationSettings() {
        Intent intent = new Intent(this, NotificationSettingsActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_send_feedback)
    protected void sendFeedback() {
        Intent myIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email. The subject comes
        // from a format string filled with the app version.
        myIntent.setType("message/rfc822");
        myIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        myIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_feedback, "1.7.1"));
        try {
            // If no app can take the intent, startActivity throws ActivityNotFoundException; the
            // catch shows a message instead of crashing.
            startActivity(Intent.createChooser(myIntent, "Send email"));
        } catch (ActivityNotFoundException e) {
            UiUtils.showMessage(OptionsActivity.this,
                    "There are no email clients installed.");
        }
    }

    @OnClick(R.id.btn_login_dev_account)
    protected void loginDevAccount(){
        Bundle data = new Bundle();
        // The dev_mode flag travels to LoginActivity in the extras bundle. Flags are 0, so the
        // login screen opens on top of the current task.
        data.putBoolean("dev_mode", true);
        LoginActivity.start(this, 0, data);
    }

    @OnClick(R.id.btn_logout)
    protected void logout() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(R.string.alert_logout_confirmation);
        alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The progress dialog stays up until MyleApplication.logout runs the callback
                // below, which cancels it.
                UiUtils.showProgressDialog(OptionsActivity.this, getString(R.string.progress_dialog_logging_out));

                MyleApplication.logout(new Runnable() {
                    @Override
                    public void run() {

                        UiUtils.cancelProgressDialog();

                        // NEW_TASK with CLEAR_TASK removes every existing activity, so back cannot
                        // return to screens opened while logged in. finish also closes this one.
                        LoginActivity.start(OptionsActivity.this, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, null);
                        finish();
                    }
                });
            }
        });
        alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }


  @OnClick(R.id.iv_back)
  protected void back() {
    // Closes the screen and returns to whatever activity opened it.
    finish();
  }
}
