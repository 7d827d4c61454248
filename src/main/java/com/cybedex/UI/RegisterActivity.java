/*
 * Validates the sign-up form and registers through APIServiceHelper, then chains a login with the
 * same email and password once registration succeeds. Both requests report to one
 * APIResultReceiver, and onFinish tells them apart by request id. A single progress dialog spans
 * both calls, and any error closes it and shows a message.
 */
package com.cybedex.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cybedex.R;
import com.cybedex.net.APIResultReceiver;
import com.cybedex.net.APIService;
import com.cybedex.net.APIServiceHelper;
import com.cybedex.utils.UiUtils;

/**
 * Sign-up screen, opened from the login screen. A new account is logged in at once; the login
 * screen then finds the remembered login and goes on as after any login.
 */
public class RegisterActivity extends BaseActivity implements APIResultReceiver.Receiver {

    public static void start(Context context) {
        context.startActivity(new Intent(context, RegisterActivity.class));
    }

    private EditText etUsername;
    private EditText etEmail;
    private EditText etPassword;

    /**
     * Shared by the register and the follow-up login call. It forwards results to this activity
     * only while a receiver is set on it.
     */
    private APIResultReceiver mAPIResultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        etUsername = (EditText) findViewById(R.id.et_username);
        etEmail = (EditText) findViewById(R.id.et_email);
        etPassword = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The Handler is created on the main thread here, so it is tied to the main looper.
        mAPIResultReceiver = new APIResultReceiver(new Handler());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This activity is attached as receiver in onResume and detached with null in onPause.
        mAPIResultReceiver.setReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAPIResultReceiver.setReceiver(null);
    }

    /**
     * The login screen finished itself when it opened this one, so going back opens it again.
     */
    @Override
    public void onBackPressed() {
        LoginActivity.start(this, 0, null);
        finish();
    }

    private void register() {
        // Fields are checked in order, and only the first empty one is reported. An empty email
        // and password give email_is_required.
        int required = TextUtils.isEmpty(etUsername.getText()) ? R.string.username_is_required
                : TextUtils.isEmpty(etEmail.getText()) ? R.string.email_is_required
                : TextUtils.isEmpty(etPassword.getText()) ? R.string.password_is_required : 0;
        if (required != 0) {
            Toast.makeText(this, getString(required), Toast.LENGTH_SHORT).show();
            return;
        }
        UiUtils.hideKeyboard(this);
        UiUtils.showProgressDialog(this, getString(R.string.progress_dialog_registering));
        // The argument order is username, password, email, which is not the form's order.
        APIServiceHelper.INSTANCE.register(etUsername.getText().toString(), etPassword.getText().toString(),
                etEmail.getText().toString(), mAPIResultReceiver);
    }

    @Override
    public void onFinish(int requestId) {
        // 2: registered, then logged in with the same email and password (1)
        if (requestId == APIServiceHelper.API_METHOD_REGISTER) {
            // The login uses the email, not the username, with the password just registered.
            APIServiceHelper.INSTANCE.login(etEmail.getText().toString(), etPassword.getText().toString(), false,
                    mAPIResultReceiver);
        } else if (requestId == APIServiceHelper.API_METHOD_LOGIN) {
            // The progress dialog opened in register() is closed only here or in onError.
            UiUtils.cancelProgressDialog();
            LoginActivity.start(this, 0, null);
            finish();
        }
    }

    @Override
    public void onError(int requestId, int errorCode, String errorMsg) {
        // Either request can fail here. If the login fails after registration succeeded, the
        // account exists but the user stays on this screen.
        UiUtils.cancelProgressDialog();
        if (errorCode == APIService.TYPE_ERROR_CONNECTION) {
            UiUtils.showMessage(this, getString(R.string.network_error));
        } else {
            UiUtils.showMessage(this, errorMsg);
        }
    }
}
