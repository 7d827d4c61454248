package com.cybedex.UI;

import static com.cybedex.UI.CloudRecords.queued;
import static com.cybedex.UI.Screens.click;
import static com.cybedex.UI.Screens.logIn;
import static com.cybedex.UI.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListKeyPhrasesActivityTest {
	@Rule public CloudTestSupport support = new CloudTestSupport();

	@Test
	public void listsAMyletsKeyPhrasesAndQueuesAddingAndRemovingOne() throws Exception {
		logIn(support);
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		click(options, R.id.btn_mylet_key_phrases);
		ListMyletsActivity mylets = next(options, ListMyletsActivity.class);
		RecyclerView myletList = mylets.findViewById(R.id.mylets_recycler_view);
		support.await(() -> myletList.getAdapter().getItemCount() == 1);
		RecyclerView.ViewHolder mylet = bound(myletList, 0);
		assertEquals("Notes", ((TextView) mylet.itemView.findViewById(R.id.name_mylet)).getText().toString());
		click(mylet.itemView);

		ListKeyPhrasesActivity phrases = next(mylets, ListKeyPhrasesActivity.class);
		RecyclerView phraseList = phrases.findViewById(R.id.key_phrases_recycler_view);
		support.await(() -> phraseList.getAdapter().getItemCount() == 1);
		RecyclerView.ViewHolder phrase = bound(phraseList, 0);
		assertEquals("note", ((TextView) phrase.itemView.findViewById(R.id.tv_key_phrase)).getText().toString());
		assertEquals("Eng", ((TextView) phrase.itemView.findViewById(R.id.tv_key_phrase_language)).getText().toString());

		click(phrases, R.id.btn_add_key_phrase);
		AddKeyPhrasesActivity add = next(phrases, AddKeyPhrasesActivity.class);
		Spinner languages = add.findViewById(R.id.sp_languages);
		CloudRecords.idleUntil(() -> languages.getAdapter() != null);
		assertEquals("English (US)", languages.getSelectedItem().toString());
		click(add, R.id.btn_add_key_phrase);
		assertEquals(add.getString(R.string.error_empty_key_phrase), ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), queued());

		languages.setSelection(4);
		assertEquals("German", languages.getSelectedItem().toString());
		((EditText) add.findViewById(R.id.et_key_phrase)).setText("Shopping List");
		click(add, R.id.btn_add_key_phrase);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(add.isFinishing());
		assertEquals(Arrays.asList("add-key-phrase-record"), queued());
		List<KeyPhrase> stored = DBManager.get().getKeyPhrases("com.example.notes");
		assertEquals("shopping list", stored.get(1).getKeyPhrase());
		assertEquals(5, stored.get(1).getLanguageId());

		// a swipe on "note" asks, then removes it
		((KeyPhrasesAdapter) phraseList.getAdapter()).removeItem(0);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(Arrays.asList("add-key-phrase-record", "remove-key_phrase-record"), queued());
		assertEquals(1, DBManager.get().getKeyPhrases("com.example.notes").size());
	}

	private static RecyclerView.ViewHolder bound(RecyclerView list, int position) {
		RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
		list.getAdapter().bindViewHolder(holder, position);
		return holder;
	}
}
