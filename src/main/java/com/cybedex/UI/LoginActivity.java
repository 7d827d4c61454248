package com.cybedex.UI;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.cybedex.R;
import com.cybedex.model.AuthTicket;
import com.cybedex.net.APIResultReceiver;
import com.cybedex.net.APIService;
import com.cybedex.net.APIServiceHelper;
import com.cybedex.processor.ActionProcessor;
import com.cybedex.service.LocationService;
import com.cybedex.storage.DBManager;
import com.cybedex.storage.LocalStorage;
import com.cybedex.utils.AudioUtils;
import com.cybedex.utils.StringUtils;
import com.cybedex.utils.UiUtils;

import java.util.Date;

/**
 * Login screen. In dev mode it hides sign-up and forgot-password, shows a back button, and skips
 * auto-login in onStart.
 */
public class LoginActivity extends BaseActivity implements APIResultReceiver.Receiver{
	/* extra 'intent params' */
	public static final String INTENT_PARAM_DEV_MODE = "dev_mode";

	/* start */
	public static void start(Context context, int flags, Bundle bundle) {
		Intent intent = new Intent(context, LoginActivity.class);
		if (flags != 0) intent.setFlags(flags);
		if (bundle != null) intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/* ui elements */
	@InjectView(R.id.et_email)
	protected EditText etEmail;

	@InjectView(R.id.et_password)
	protected EditText etPassword;

	@InjectView(R.id.btn_forgot_password)
	protected Button btnForgotPassword;

	@OnClick(R.id.btn_forgot_password)
	public void openPageForgotPassword() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://cloud.vendor.example/account/forget-password")));
	}

	@InjectView(R.id.btn_sign_up)
	protected Button btnSignUp;

	@OnClick(R.id.btn_sign_up)
	public void openRegistrationPage() {
		RegisterActivity.start(this);
		finish();
	}

	@InjectView(R.id.iv_back)
	protected ImageView ivBack;

	/* data members */
	private APIResultReceiver mAPIResultReceiver;

	private boolean isDevMode = false;
	private boolean isNewVersionBuild = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* content view and butterknife injection */
		setContentView(R.layout.activity_login);
		ButterKnife.inject(this);

		/* reset service helper and everything necessary */
		APIServiceHelper.INSTANCE.reset();
		// Earlier API and action-processor state is dropped before any new login request is sent.
		ActionProcessor.reset();

		/* instantiate members */
		this.mAPIResultReceiver = new APIResultReceiver(new Handler());

		/* check 'intent params' */
		this.isDevMode = getIntent().getBooleanExtra(INTENT_PARAM_DEV_MODE, false);

		/* hide/show related buttons */
		btnForgotPassword.setVisibility(this.isDevMode ? View.GONE : View.VISIBLE);
		btnSignUp.setVisibility(this.isDevMode ? View.GONE : View.VISIBLE);
		ivBack.setVisibility(this.isDevMode ? View.VISIBLE : View.GONE);

		/* check current build version for update */
		int currentBuildVersion = 69;
		int savedBuildVersion = LocalStorage.getBuildVersion();
		// Any stored build number below 69, including on a first install, marks this launch as the
		// first one after an update.
		if (savedBuildVersion < currentBuildVersion) {
			this.isNewVersionBuild = true;
		}
		// The version is saved before onStart runs, so the release-notes path fires only once per
		// upgrade and never again on later launches.
		LocalStorage.setBuildVersion(currentBuildVersion); // still save current build version as saved one
	}

	@Override
	protected void onStart() {
		super.onStart();

		/* check remembered creds */
		if (!this.isDevMode) {
			// On the first launch after an update that has release notes, a remembered login still
			// starts the next screen without finishing here, then release notes open and this
			// activity finishes on its own; without notes it goes on as on any other launch.
			if (this.isNewVersionBuild && !TextUtils.isEmpty(StringUtils.readAsset(this, "release_notes.txt"))) {
				checkRememberedCredsAndFinish(false);
				showReleaseNotes();
				finish(); // finish self activity
			} else {
				checkRememberedCredsAndFinish(true);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		/* set current activity as receiver of the result of the service */
		this.mAPIResultReceiver.setReceiver(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		/* clear receiver of the result of the service */
		this.mAPIResultReceiver.setReceiver(null);
	}

	@OnClick(R.id.btn_login)
	public void login() {
		if (validation()) {
			/* read email, password */
			String email = etEmail.getText().toString();
			String password = etPassword.getText().toString();

			/* show progress dialog */
			UiUtils.showProgressDialog(this, getString(R.string.progress_dialog_logging_in));

			/* call authentication web service api */
			APIServiceHelper.INSTANCE.login(email, password, this.isDevMode, this.mAPIResultReceiver);
		}
	}

	@OnClick(R.id.iv_back)
	protected void back() {
		finish();
	}

	private boolean validation() {
		boolean ret = false;
		if (TextUtils.isEmpty(etEmail.getText())) {
			Toast.makeText(this, getResources().getString(R.string.email_is_required), Toast.LENGTH_SHORT).show();
			etEmail.requestFocus();
			UiUtils.showKeyboard(this);
		} else if (TextUtils.isEmpty(etPassword.getText())) {
			Toast.makeText(this, getResources().getString(R.string.password_is_required), Toast.LENGTH_SHORT).show();
			etPassword.requestFocus();
			UiUtils.showKeyboard(this);
		} else {
			UiUtils.hideKeyboard(this);
			ret = true;
		}
		return ret;
	}

	private void checkRememberedCredsAndFinish(boolean finishActivity) {
		AuthTicket authTicket = LocalStorage.getAuthTicket();
		// An empty ticket key means no remembered login, so nothing is started and the user stays
		// on this form.
		if (!TextUtils.isEmpty(authTicket.getKey())) {
			/* check scan or myletsActivity page */
			if (LocalStorage.isDonePickDevice() && LocalStorage.isDonePickSubscriptionPlan()) {
				// In dev mode the task is cleared so the screens from the earlier session are
				// dropped. Otherwise flag 0 keeps the current back stack.
				MyletsActivity.start(this, this.isDevMode ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK : 0);
			} else {
				Intent intent = new Intent(this, ScanActivity.class);
				intent.putExtra("is_sign_in_flow", true);
				// The scan flow always starts a fresh task, whether or not dev mode is on.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				this.startActivity(intent);
			}

			/* finish self activity */
			if (finishActivity) { finish(); }
		}
	}

	/**
	 * An empty or missing release_notes.txt asset skips the notes screen without an error.
	 */
	private void showReleaseNotes() {
		String release_notes_text = StringUtils.readAsset(this, "release_notes.txt");
		if (!TextUtils.isEmpty(release_notes_text)) {
			Bundle bundle = new Bundle();
			bundle.putString("release_notes", release_notes_text);
			ReleaseNotesActivity.start(this, bundle);
		}
	}

	@Override
	public void onFinish(int requestId) {
		/* cancel progress dialog */
		UiUtils.cancelProgressDialog();

		/* check dev mode */
		if (this.isDevMode) {
			LocationService.get().stopLocationUpdates();
			// Dev-mode success tears down in a fixed order: location updates stop, then API
			// services are interrupted, then action processors, and only after that is local data
			// wiped. The helpers are reset and the remembered ticket routes onward last.
			APIServiceHelper.INSTANCE.interruptService(new APIServiceHelper.APIServiceHelperListener() {
				@Override
				public void execute() {
					ActionProcessor.interruptActionProcessors(new ActionProcessor.ActionProcessorListener() {
						@Override
						public void execute() {
							DBManager.get().clearDatabase();
							LocalStorage.saveActiveLanguageId(3);
							// Epoch 0 as the last record update time makes the next sync treat
							// every record as new.
							LocalStorage.saveRecordLastUpdateTime(new Date(0).getTime());
							AudioUtils.clearAllWavFiles(LoginActivity.this);
							LocalStorage.setDevMode(true);
							APIServiceHelper.INSTANCE.reset();
							ActionProcessor.reset();
							checkRememberedCredsAndFinish(true);
						}
					});
				}
			});
		} else {
			checkRememberedCredsAndFinish(true);
		}
	}

	@Override
	public void onError(int requestId, int errorCode, String errorMsg) {
		/* cancel progress dialog */
		UiUtils.cancelProgressDialog();

		/* generically handling the status and error of critical error */
		if (errorCode == APIService.TYPE_ERROR_CONNECTION) {
			UiUtils.showMessage(this, getString(R.string.network_error));
		} else {
			UiUtils.showMessage(this, errorMsg);
		}
	}
}
