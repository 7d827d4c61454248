package com.cybedex.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cybedex.MyleApplication;
import com.cybedex.R;
import com.cybedex.storage.LocalStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Test
	public void launcherOpensTheLoginForm() {
		LocalStorage.setBuildVersion(69);
		Intent launch = MyleApplication.instance.getPackageManager().getLaunchIntentForPackage("com.cybedex");
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertTrue(!activity.isFinishing());
		for (int id : new int[] {R.id.et_email, R.id.et_password, R.id.btn_login, R.id.btn_sign_up, R.id.btn_forgot_password}) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
	}
}
