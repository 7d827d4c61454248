/*
 * setUp connects a tap and waits until the parameters screen shows firmware 1.0.0 and PIN 4321.
 * The tests check the shown values and a mic-level write. They also walk the firmware flow: the
 * screen starts an image list for a result, and that result is fed back to the screen. The last
 * test checks that a ticket that cannot be renewed, with the cloud stopped, leaves the image list
 * showing its empty view.
 */
package com.cybedex.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cybedex.CloudTestSupport;
import com.cybedex.R;
import com.cybedex.model.AuthTicket;
import com.cybedex.storage.LocalStorage;
import com.welreza.mylesdk.Constants;
import com.welreza.mylesdk.TapTestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tap.TapStandIn;

/** The connected tap's parameters are shown and written, and a firmware image from the cloud is flashed. */
@RunWith(RobolectricTestRunner.class)
public class MyleDeviceParametersActivityTest {
	@Rule public CloudTestSupport support = new CloudTestSupport();

	/**
	 * Lets the tests read the characteristic values the screen writes, along with the flashed
	 * block count and the firmware version.
	 */
	private TapStandIn mTap;
	private MyleDeviceParametersActivity mActivity;

	@Before
	public void setUp() throws Exception {
		mTap = TapTestSupport.startTap(support);
		TapTestSupport.connect(support);
		mActivity = Robolectric.buildActivity(MyleDeviceParametersActivity.class).setup().get();
		// Waiting for both values ensures the screen has read the tap before any test looks at it.
		support.await(() -> "1.0.0".equals(text(R.id.tv_fw_version)) && "4321".equals(text(R.id.et_pin)));
	}

	private String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheTapAndWritesAChangedSetting() throws Exception {
		assertEquals("80%", text(R.id.tv_battery));
		assertEquals("1.0", text(R.id.tv_hw_version));
		assertEquals("10", text(R.id.et_mic_level));

		((EditText) mActivity.findViewById(R.id.et_mic_level)).setText("25");
		mActivity.findViewById(R.id.btn_save).performClick();
		support.await(() -> mTap.getValue(Constants.MYLE_CHAR_SETTING_MIC_LEVEL)[0] == 25);
		// The silence level is still 10 after the save, so writing the mic level leaves the other
		// setting as it was.
		assertEquals(10, mTap.getValue(Constants.MYLE_CHAR_SETTING_SILENCE_LEVEL)[0]);
	}

	@Test
	public void flashesAFirmwareImageListedByTheCloud() throws Exception {
		mActivity.findViewById(R.id.btn_update_firmware).performClick();
		// The screen asks for the image list with a result; that request intent is used to build
		// the list activity separately.
		Intent request = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		Activity list = Robolectric.buildActivity(ListImagesActivity.class, request).setup().get();
		RecyclerView images = (RecyclerView) list.findViewById(R.id.images_recycler_view);
		support.await(() -> images.getAdapter().getItemCount() == 2);
		// The list is measured and laid out by hand at 800 by 800 so it has child views to click.
		images.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		images.layout(0, 0, 800, 800);
		// a tap while the list is being replaced is ignored
		Dialog shown = ShadowDialog.getLatestDialog();
		// notifyDataSetChanged leaves the laid-out rows stale, so the click that follows must open
		// no new dialog.
		images.getAdapter().notifyDataSetChanged();
		images.getChildAt(1).performClick();
		assertSame(shown, ShadowDialog.getLatestDialog());
		images.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		images.layout(0, 0, 800, 800);
		images.getChildAt(1).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		support.await(list::isFinishing);

		// The list's result intent is handed back to the parameters screen by hand, completing the
		// request made above.
		shadowOf(mActivity).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		support.await(() -> "The tap's firmware is updated.".equals(ShadowToast.getTextOfLatestToast()));
		// The flashed block count and the reported version show the whole image reached the tap
		// and the screen shows the new version.
		assertEquals(256, mTap.getFlashedBlocks());
		assertEquals("1.2.0", mTap.getFirmwareVersion());
		assertEquals("1.2.0", text(R.id.tv_fw_version));
	}

	@Test
	public void aTicketThatCannotBeRenewedEndsTheImageListEmpty() throws Exception {
		AuthTicket ticket = LocalStorage.getAuthTicket();
		// The ticket is rebuilt with 0 in place of its third value, and the cloud is stopped, so
		// the list cannot get a renewed ticket and ends on its empty view.
		LocalStorage.setAuthTicket(new AuthTicket(ticket.getId(), ticket.getApp(), 0, ticket.getKey(), ticket.getAlgorithm()));
		support.cloud.stop();
		mActivity.findViewById(R.id.btn_update_firmware).performClick();
		Intent request = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		Activity list = Robolectric.buildActivity(ListImagesActivity.class, request).setup().get();
		support.await(() -> list.findViewById(R.id.tv_no_items).getVisibility() == View.VISIBLE);
	}
}
