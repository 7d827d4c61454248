package com.cybedex.UI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybedex.CloudTestSupport;
import com.cybedex.R;
import com.cybedex.UI.dialog.SelectLanguageDialog;
import com.cybedex.adapter.RecordsAdapter;
import com.cybedex.storage.DBManager;
import com.cybedex.storage.LocalStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordsActivityTest {
	@Rule public CloudTestSupport support = new CloudTestSupport();

	@Test
	public void listsTheCloudsRecordsByDaySearchesDeletesAndSwitchesLanguage() throws Exception {
		CloudRecords.login(support);
		CloudRecords.upload("buy milk", time(5, 9), 0, 0);
		CloudRecords.upload("call the bank", time(5, 17), 0, 0);
		CloudRecords.upload("water the plants", time(4, 8), 0, 0);

		RecordsActivity activity = Robolectric.buildActivity(RecordsActivity.class).setup().get();
		final RecyclerView list = activity.findViewById(R.id.lv_records);
		support.await(() -> list.getAdapter().getItemCount() == 5);
		assertEquals(Arrays.asList("March 5, 2024|2 thoughts", "call the bank", "buy milk", "March 4, 2024|1 thoughts", "water the plants"), rows(list));

		((EditText) activity.findViewById(R.id.et_search)).setText("bank");
		support.await(() -> list.getAdapter().getItemCount() == 2);
		assertEquals(Arrays.asList("March 5, 2024|1 thoughts", "call the bank"), rows(list));
		((EditText) activity.findViewById(R.id.et_search)).setText("");
		support.await(() -> list.getAdapter().getItemCount() == 5);

		// a swipe on "buy milk" asks, then deletes it
		((RecordsAdapter) list.getAdapter()).deleteItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("March 5, 2024|1 thoughts", "call the bank", "March 4, 2024|1 thoughts", "water the plants"), rows(list));

		TextView language = activity.findViewById(R.id.btn_select_language);
		assertEquals("Eng", language.getText().toString());
		DBManager.get().switchLanguageActive(5);
		language.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(SelectLanguageDialog.TAG);
		ListView offered = ((AlertDialog) dialog.getDialog()).getListView();
		offered.getAdapter().getView(1, null, offered).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, LocalStorage.getActiveLanguageId());
		activity.onUserInteraction();
		assertEquals("Ger", language.getText().toString());
	}

	private static long time(int day, int hour) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(2024, Calendar.MARCH, day, hour, 0);
		return calendar.getTimeInMillis();
	}

	private static List<String> rows(RecyclerView list) {
		RecyclerView.Adapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			if (holder instanceof RecordsAdapter.HeaderViewHolder) {
				rows.add(text(holder, R.id.tv_header) + "|" + text(holder, R.id.tv_number_records));
			} else {
				rows.add(text(holder, R.id.tv_name_record));
			}
		}
		return rows;
	}

	private static String text(RecyclerView.ViewHolder holder, int id) {
		return ((TextView) holder.itemView.findViewById(id)).getText().toString();
	}
}
