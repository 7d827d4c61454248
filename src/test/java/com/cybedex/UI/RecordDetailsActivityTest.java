/*
 * Walks one record's detail screen from the records list through its text, date, time, mylets,
 * map, text edit, mylet association toggles and a new recognition request. Records are uploaded
 * through CloudRecords, and the list is waited on until the cloud's rows arrive; open() binds a
 * new view holder for a row and clicks it to reach the details. Each change is checked through
 * CloudRecords.queued(), whose expected list grows across the test in call order. Waits include
 * laidOut() so the main looper advances on every check.
 */
package com.cybedex.UI;

import static com.cybedex.UI.CloudRecords.march;
import static com.cybedex.UI.CloudRecords.queued;
import static com.cybedex.UI.Screens.click;
import static com.cybedex.UI.Screens.laidOut;
import static com.cybedex.UI.Screens.logIn;
import static com.cybedex.UI.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.cybedex.CloudTestSupport;
import com.cybedex.R;
import com.cybedex.UI.dialog.ChooseRecognitionLanguageFragment;
import com.cybedex.UI.views.TextRecordEditText;
import com.cybedex.adapter.MyletsBottomPanelAdapter;
import com.cybedex.adapter.MyletsPagerBottomPanelAdapter;
import com.cybedex.model.Mylet;
import com.cybedex.storage.DBManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecordDetailsActivityTest {
	@Rule public CloudTestSupport support = new CloudTestSupport();

	@Test
	public void showsARecordWithItsMyletsQueuesItsChangesAndShowsItsPlace() throws Exception {
		// Set before logIn, so the account sync inside logIn already carries the paid plan.
		support.cloud.setPaid("demo@example.com", "basic");
		logIn(support);
		CloudRecords.upload("a note about the trip", march(5, 9), 52.52, 13.405);
		// A record placed at 0, 0 is used at the end to check that its More button opens no new
		// popup.
		CloudRecords.upload("nowhere in particular", march(5, 8), 0, 0);
		RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class).setup().get();
		RecyclerView list = records.findViewById(R.id.lv_records);
		// Two records on the same day make three rows: the day header at position 0, then the 9 AM
		// record at 1 and the 8 AM one at 2.
		support.await(() -> list.getAdapter().getItemCount() == 3);

		RecordDetailsActivity details = open(records, list, 1);
		assertEquals("a note about the trip", text(details, R.id.et_text_record));
		assertEquals("Tuesday, March 5, 2024", text(details, R.id.tv_date));
		assertEquals("9:00 AM", text(details, R.id.tv_time));
		ViewPager pager = details.findViewById(R.id.viewpager);
		MyletsPagerBottomPanelAdapter mylets = (MyletsPagerBottomPanelAdapter) pager.getAdapter();
		// The adapter's mylet list and the pager's page view fill in separately, so both are
		// waited on.
		support.await(() -> laidOut() && mylets.getListMylets().size() == 1 && pager.getChildCount() == 1);
		assertEquals("com.example.notes", mylets.getListMylets().get(0).getMyletRdns());
		assertTrue(mylets.getListMylets().get(0).isActive());
		// a cell bound again, to a mylet without an icon, shows the placeholder and not the last icon
		RecyclerView page = (RecyclerView) pager.getChildAt(0);
		RecyclerView.ViewHolder cell = page.getChildViewHolder(page.getChildAt(0));
		ImageView icon = cell.itemView.findViewById(R.id.iv_icon_mylet);
		// A one-pixel bitmap is put in the icon first, so any image left over after rebinding
		// would show in the assertion.
		icon.setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		((MyletsBottomPanelAdapter) page.getAdapter()).setMylets(new ArrayList<>(Arrays.asList(new Mylet())));
		page.getAdapter().bindViewHolder(cell, 0);
		assertEquals(R.drawable.app_placeholder, shadowOf(icon.getDrawable()).getCreatedFromResId());
		((MyletsBottomPanelAdapter) page.getAdapter()).setMylets(new ArrayList<>(mylets.getListMylets()));
		// The page adapter gets the record's real mylets back and a frame runs, so the cell tapped
		// further down is bound to that mylet again.
		laidOut();

		click(details, R.id.btn_more);
		PopupWindow popup = shadowOf(details.getApplication()).getLatestPopupWindow();
		// The More button opens a popup list whose first item opens the map screen.
		shadowOf((ListView) popup.getContentView()).performItemClick(0);
		MapActivity map = next(details, MapActivity.class);
		// The coordinates appear with six decimal places, comma-separated.
		assertEquals("52.520000,13.405000", text(map, R.id.tv_location));

		click(details, R.id.btn_edit);
		TextRecordEditText editor = details.findViewById(R.id.et_text_record);
		editor.setText("a note about the whole trip");
		// Back delivered through onKeyPreIme ends editing; by the next line the new text is in the
		// local database, read back by the record id from the activity's intent.
		editor.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("a note about the whole trip", DBManager.get().getRecordById(details.getIntent().getLongExtra(RecordDetailsActivity.RECORD_ID, 0)).getText());

		// tapping the mylet's icon asks, then takes the record off it; a second tap puts it back
		click(((ViewGroup) pager.getChildAt(0)).getChildAt(0));
		// The association changes only after the dialog's positive button is clicked.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertFalse(mylets.getListMylets().get(0).isActive());
		click(((ViewGroup) pager.getChildAt(0)).getChildAt(0));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(mylets.getListMylets().get(0).isActive());
		// The edit and both association changes each queue one entry, in the order they were made.
		assertEquals(Arrays.asList("update-to-cloud", "remove-association-mylet-record", "add-association-mylet-record"), queued());

		// After switchLanguageActive(5), the spinner offers German at position 1, as the assertion
		// below shows.
		DBManager.get().switchLanguageActive(5);
		click(details, R.id.btn_rerecognize_record);
		DialogFragment choose = (DialogFragment) details.getFragmentManager().findFragmentByTag(ChooseRecognitionLanguageFragment.TAG);
		Spinner languages = choose.getDialog().findViewById(R.id.sp_languages);
		// The spinner's adapter is set later, so idleUntil is polled until it exists.
		CloudRecords.idleUntil(() -> languages.getAdapter() != null);
		languages.setSelection(1);
		assertEquals("German", languages.getSelectedItem().toString());
		click(((AlertDialog) choose.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		// the audio comes from the cloud first
		CloudRecords.idleUntil(() -> details.isFinishing());
		// Recognising again ends the details screen, queues the record's deletion and a
		// recognition request after the earlier entries, and starts the records list.
		assertEquals(Arrays.asList("update-to-cloud", "remove-association-mylet-record", "add-association-mylet-record",
				"delete-to-cloud", "send-for-recognition"), queued());
		Intent again = shadowOf(details).getNextStartedActivity();
		assertEquals(RecordsActivity.class.getName(), again.getComponent().getClassName());

		// before its height is known, the panel shows no pages
		mylets.setSizeContainer(pager.getWidth(), 0);
		// A container height of zero gives a page count of zero, although the adapter still holds
		// one mylet.
		assertEquals(0, mylets.getCount());

		RecordDetailsActivity nowhere = open(records, list, 2);
		click(nowhere, R.id.btn_more);
		// The latest popup still being the earlier one shows that More on a record without a place
		// opened none.
		assertTrue(shadowOf(details.getApplication()).getLatestPopupWindow() == popup);
	}

	/**
	 * Binds a newly created holder instead of a laid-out one, so it works whether or not the list
	 * has laid out that row; the click on ll_content must start RecordDetailsActivity, which
	 * next() checks.
	 */
	private static RecordDetailsActivity open(RecordsActivity records, RecyclerView list, int position) {
		RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
		list.getAdapter().bindViewHolder(holder, position);
		click(holder.itemView.findViewById(R.id.ll_content));
		return next(records, RecordDetailsActivity.class);
	}

	private static String text(Activity activity, int id) {
		// The id must belong to a TextView, or the cast fails.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
