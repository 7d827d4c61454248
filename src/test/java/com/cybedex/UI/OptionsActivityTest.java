package com.cybedex.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.cybedex.CloudTestSupport;
import com.cybedex.R;
import com.cybedex.net.APIResultReceiver;
import com.cybedex.net.APIServiceHelper;
import com.cybedex.storage.DBManager;
import com.cybedex.storage.LocalStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {
	@Rule public CloudTestSupport support = new CloudTestSupport();

	private boolean mMyletsSynced;

	private void loginWithMylets() throws Exception {
		CloudRecords.login(support);
		APIResultReceiver receiver = new APIResultReceiver(new Handler(Looper.getMainLooper()));
		receiver.setReceiver(new APIResultReceiver.Receiver() {
			@Override public void onFinish(int requestId) { mMyletsSynced = true; }
			@Override public void onError(int requestId, int errorCode, String errorMsg) { }
		});
		APIServiceHelper.INSTANCE.getMylets(receiver);
		support.await(() -> mMyletsSynced);
		assertEquals(1, DBManager.get().getMyletsList().size());
	}

	@Test
	public void logoutAfterItsConfirmationClearsTheLocalDataAndReturnsToLogin() throws Exception {
		loginWithMylets();
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		options.findViewById(R.id.btn_logout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		support.await(() -> options.isFinishing());

		Intent login = shadowOf(options).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
		assertNull(LocalStorage.getAuthTicket().getKey());
		assertEquals(0, DBManager.get().getMyletsList().size());
	}

	@Test
	public void devLoginHidesSignUpAndUsesTheDevServerAfterClearingLocalData() throws Exception {
		loginWithMylets();
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		options.findViewById(R.id.btn_login_dev_account).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(options).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, login.findViewById(R.id.btn_sign_up).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.btn_forgot_password).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.iv_back).getVisibility());

		// only the dev server's setting leads to the cloud now
		System.setProperty("cybedex.server.url", "http://127.0.0.1:9");
		((EditText) login.findViewById(R.id.et_email)).setText("demo@example.com");
		((EditText) login.findViewById(R.id.et_password)).setText("demo1234");
		login.findViewById(R.id.btn_login).performClick();
		support.await(() -> login.isFinishing());
		assertTrue(LocalStorage.isDevMode());
		assertEquals(0, DBManager.get().getMyletsList().size());
		assertEquals(ScanActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
