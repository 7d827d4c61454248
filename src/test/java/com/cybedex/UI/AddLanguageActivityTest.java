/*
 * Switches languages on and off in the add-language list and checks which are marked active, then
 * opens the language picker on the records screen to check that it offers only the active ones.
 * The helpers build each row from the adapter and read its name and its added icon.
 */
package com.cybedex.UI;

import static com.cybedex.UI.Screens.click;
import static com.cybedex.UI.Screens.next;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cybedex.R;
import com.cybedex.UI.dialog.SelectLanguageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddLanguageActivityTest {
	@Test
	public void languagesAreSwitchedOnAndOffAndOnlyActiveOnesAreOffered() {
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		click(options, R.id.add_lang_button);
		AddLanguageActivity activity = next(options, AddLanguageActivity.class);
		ListView list = activity.findViewById(R.id.listview_lang);
		// Nine languages are listed, active or not.
		assertEquals(9, list.getAdapter().getCount());

		// the last active language can't be switched off
		tap(list, "English (US)");
		// English (US) stays active because it was the only active language.
		assertEquals(Arrays.asList("English (US)"), names(list, true));
		tap(list, "French");
		tap(list, "German");
		assertEquals(Arrays.asList("English (US)", "French", "German"), names(list, true));
		// With French and German active, English (US) can now be switched off.
		tap(list, "English (US)");
		assertEquals(Arrays.asList("French", "German"), names(list, true));

		RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class).setup().get();
		click(records, R.id.btn_select_language);
		// The picker is a DialogFragment found by its tag once the button is clicked.
		DialogFragment dialog = (DialogFragment) records.getFragmentManager().findFragmentByTag(SelectLanguageDialog.TAG);
		ListView offered = ((AlertDialog) dialog.getDialog()).getListView();
		assertEquals(Arrays.asList("French", "German"), names(offered, false));
	}

	private static void tap(ListView list, String name) {
		// Rows are built fresh with getView(i, null, list) rather than read from the screen, so
		// off-screen rows count too; an unknown name taps nothing and fails nothing.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.name_lang)).getText().toString())) {
				row.performClick();
				return;
			}
		}
	}

	private static List<String> names(ListView list, boolean checkedOnly) {
		List<String> names = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// A row counts as active when its added icon is visible; with checkedOnly false every
			// row's name is kept.
			if (!checkedOnly || row.findViewById(R.id.added_icon).getVisibility() == View.VISIBLE) {
				names.add(((TextView) row.findViewById(R.id.name_lang)).getText().toString());
			}
		}
		return names;
	}
}
