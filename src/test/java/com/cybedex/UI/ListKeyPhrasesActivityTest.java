package com.cybedex.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cybedex.CloudTestSupport;
import com.cybedex.R;
import com.cybedex.adapter.KeyPhrasesAdapter;
import com.cybedex.model.KeyPhrase;
import com.cybedex.storage.DBManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListKeyPhrasesActivityTest {
	@Rule public CloudTestSupport support = new CloudTestSupport();

	@Test
	public void listsAMyletsKeyPhrasesAndQueuesAddingAndRemovingOne() throws Exception {
		CloudRecords.login(support);
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		options.findViewById(R.id.btn_mylet_key_phrases).performClick();
		ListMyletsActivity mylets = Robolectric.buildActivity(ListMyletsActivity.class, shadowOf(options).getNextStartedActivity()).setup().get();
		RecyclerView myletList = mylets.findViewById(R.id.mylets_recycler_view);
		support.await(() -> myletList.getAdapter().getItemCount() == 1);
		RecyclerView.ViewHolder row = myletList.getAdapter().createViewHolder(myletList, 0);
		myletList.getAdapter().bindViewHolder(row, 0);
		assertEquals("Notes", ((TextView) row.itemView.findViewById(R.id.name_mylet)).getText().toString());
		row.itemView.performClick();

		ListKeyPhrasesActivity phrases = Robolectric.buildActivity(ListKeyPhrasesActivity.class, shadowOf(mylets).getNextStartedActivity()).setup().get();
		RecyclerView phraseList = phrases.findViewById(R.id.key_phrases_recycler_view);
		support.await(() -> phraseList.getAdapter().getItemCount() == 1);
		RecyclerView.ViewHolder phrase = phraseList.getAdapter().createViewHolder(phraseList, 0);
		phraseList.getAdapter().bindViewHolder(phrase, 0);
		assertEquals("note", ((TextView) phrase.itemView.findViewById(R.id.tv_key_phrase)).getText().toString());
		assertEquals("Eng", ((TextView) phrase.itemView.findViewById(R.id.tv_key_phrase_language)).getText().toString());

		phrases.findViewById(R.id.btn_add_key_phrase).performClick();
		AddKeyPhrasesActivity add = Robolectric.buildActivity(AddKeyPhrasesActivity.class, shadowOf(phrases).getNextStartedActivity()).setup().get();
		Spinner languages = add.findViewById(R.id.sp_languages);
		support.await(() -> languages.getAdapter() != null);
		assertEquals("English (US)", languages.getSelectedItem().toString());
		add.findViewById(R.id.btn_add_key_phrase).performClick();
		assertEquals(add.getString(R.string.error_empty_key_phrase), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(), queue());

		languages.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("German", languages.getSelectedItem().toString());
		((EditText) add.findViewById(R.id.et_key_phrase)).setText("Shopping List");
		shadowOf(Looper.getMainLooper()).idle();
		add.findViewById(R.id.btn_add_key_phrase).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(add.isFinishing());
		assertEquals(Arrays.asList("add-key-phrase-record"), queue());
		KeyPhrase added = DBManager.get().getKeyPhrases("com.example.notes").get(1);
		assertEquals("shopping list", added.getKeyPhrase());
		assertEquals(5, added.getLanguageId());

		// a swipe on "note" asks, then removes it
		((KeyPhrasesAdapter) phraseList.getAdapter()).removeItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("add-key-phrase-record", "remove-key_phrase-record"), queue());
		assertEquals(1, DBManager.get().getKeyPhrases("com.example.notes").size());
	}

	private static List<String> queue() {
		List<String> actions = new ArrayList<>();
		Cursor cursor = DBManager.get().getReadableDatabase().rawQuery("SELECT action FROM pending_actions ORDER BY actionid", null);
		while (cursor.moveToNext()) {
			actions.add(cursor.getString(0));
		}
		cursor.close();
		return actions;
	}
}
