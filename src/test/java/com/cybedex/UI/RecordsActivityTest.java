/*
 * Checks the records list reached from the home screen: rows grouped under day headers, text
 * search, swipe deletion and the language switcher. Three records over two days are uploaded
 * first, so the full list has five rows, two headers and three records, newest first. rows() turns
 * the adapter into strings by binding a new holder for each position, writing a header as its date
 * and count joined by "|" and a record as its name, so whole lists compare in one assertEquals.
 */
package com.cybedex.UI;

import static com.cybedex.UI.CloudRecords.march;
import static com.cybedex.UI.Screens.click;
import static com.cybedex.UI.Screens.logIn;
import static com.cybedex.UI.Screens.next;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.DialogFragment;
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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordsActivityTest {
	@Rule public CloudTestSupport support = new CloudTestSupport();

	@Test
	public void listsTheCloudsRecordsByDaySearchesDeletesAndSwitchesLanguage() throws Exception {
		logIn(support);
		CloudRecords.upload("buy milk", march(5, 9), 0, 0);
		CloudRecords.upload("call the bank", march(5, 17), 0, 0);
		CloudRecords.upload("water the plants", march(4, 8), 0, 0);

		MyletsActivity home = Robolectric.buildActivity(MyletsActivity.class).setup().get();
		// llThoughts on the home screen starts the records activity, which next() then builds from
		// the started intent.
		click(home.llThoughts);
		RecordsActivity activity = next(home, RecordsActivity.class);
		RecyclerView list = activity.findViewById(R.id.lv_records);
		support.await(() -> list.getAdapter().getItemCount() == 5);
		assertEquals(Arrays.asList("March 5, 2024|2 thoughts", "call the bank", "buy milk", "March 4, 2024|1 thoughts", "water the plants"), rows(list));

		EditText search = activity.findViewById(R.id.et_search);
		search.setText("bank");
		// Searching "bank" keeps only the matching record and its day header, whose count falls to
		// one.
		support.await(() -> list.getAdapter().getItemCount() == 2);
		assertEquals(Arrays.asList("March 5, 2024|1 thoughts", "call the bank"), rows(list));
		search.setText("");
		// Clearing the search brings all five rows back before the delete.
		support.await(() -> list.getAdapter().getItemCount() == 5);

		// a swipe on "buy milk" asks, then deletes it
		((RecordsAdapter) list.getAdapter()).deleteItem(2);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(Arrays.asList("March 5, 2024|1 thoughts", "call the bank", "March 4, 2024|1 thoughts", "water the plants"), rows(list));
		// The delete queues a single cloud delete and nothing else.
		assertEquals(Arrays.asList("delete-to-cloud"), CloudRecords.queued());

		TextView language = activity.findViewById(R.id.btn_select_language);
		assertEquals("Eng", language.getText().toString());
		DBManager.get().switchLanguageActive(5);
		click(language);
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(SelectLanguageDialog.TAG);
		ListView offered = ((AlertDialog) dialog.getDialog()).getListView();
		// The row view is built straight from the adapter and clicked, rather than clicked inside
		// the ListView; after the click, language 5 is the active one in LocalStorage.
		click(offered.getAdapter().getView(1, null, offered));
		assertEquals(5, LocalStorage.getActiveLanguageId());
		activity.onUserInteraction();
		assertEquals("Ger", language.getText().toString());
	}

	private static List<String> rows(RecyclerView list) {
		RecyclerView.Adapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			// A new holder per position means every row is read, whatever the RecyclerView has
			// laid out.
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			// A header gives date and count, for example "March 5, 2024|2 thoughts"; a record row
			// gives only its name.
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
