/*
 * Drives the key-phrase screens from the options screen: the mylet list, one mylet's key phrases
 * and the add screen. It checks that adding and removing a phrase each queue one pending action
 * and change the stored phrases. A second test fetches the phrases, stops the cloud, and checks
 * the list still shows the stored one. Rows are built and bound by hand through bound, so their
 * contents can be read without laying out the RecyclerView.
 */
package com.cybedex.UI;

import static com.cybedex.UI.CloudRecords.queued;
import static com.cybedex.UI.Screens.click;
import static com.cybedex.UI.Screens.logIn;
import static com.cybedex.UI.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cybedex.CloudTestSupport;
import com.cybedex.MyleApplication;
import com.cybedex.R;
import com.cybedex.adapter.KeyPhrasesAdapter;
import com.cybedex.adapter.MyletsAdapter;
import com.cybedex.model.KeyPhrase;
import com.cybedex.net.APIServiceHelper;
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
		// a row bound again, to a mylet without an icon, shows the placeholder and not the last icon
		ImageView icon = mylet.itemView.findViewById(R.id.image);
		// A real bitmap goes in first so that the later assertion can tell the placeholder apart
		// from a leftover image.
		icon.setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		((MyletsAdapter) myletList.getAdapter()).getMylets().get(0).setIconUrl("");
		myletList.getAdapter().bindViewHolder(mylet, 0);
		assertEquals(R.drawable.app_placeholder, shadowOf(icon.getDrawable()).getCreatedFromResId());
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
		// The language list is filled after setup, so the main looper is run until the spinner has
		// an adapter, polling up to 500 times with a 20 ms sleep between polls.
		CloudRecords.idleUntil(() -> languages.getAdapter() != null);
		assertEquals("English (US)", languages.getSelectedItem().toString());
		// The phrase field is still empty here, so the add is refused with a toast before any
		// dialog opens or any action is queued.
		click(add, R.id.btn_add_key_phrase);
		assertEquals(add.getString(R.string.error_empty_key_phrase), ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), queued());

		// Position 4 shows German, and the stored language id below is 5, one more than the
		// position in this case.
		languages.setSelection(4);
		assertEquals("German", languages.getSelectedItem().toString());
		((EditText) add.findViewById(R.id.et_key_phrase)).setText("Shopping List");
		click(add, R.id.btn_add_key_phrase);
		// Adding asks for confirmation first; only after the positive button does the screen
		// finish and the action get queued.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(add.isFinishing());
		assertEquals(Arrays.asList("add-key-phrase-record"), queued());
		List<KeyPhrase> stored = DBManager.get().getKeyPhrases("com.example.notes");
		// The phrase is stored lower-cased, at index 1 after the existing "note".
		assertEquals("shopping list", stored.get(1).getKeyPhrase());
		assertEquals(5, stored.get(1).getLanguageId());

		// a swipe on "note" asks, then removes it
		((KeyPhrasesAdapter) phraseList.getAdapter()).removeItem(0);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// queued orders by actionid, so the add stays first and the removal follows it.
		assertEquals(Arrays.asList("add-key-phrase-record", "remove-key_phrase-record"), queued());
		// The add left two phrases stored, so one remains after "note" is removed.
		assertEquals(1, DBManager.get().getKeyPhrases("com.example.notes").size());
	}

	@Test
	public void withTheCloudOutOfReachTheStoredKeyPhrasesShow() throws Exception {
		logIn(support);
		// Fetches the key phrases into the local database while the cloud is still up, so there is
		// something stored to show later.
		APIServiceHelper.INSTANCE.getKeyPhrases(null);
		support.await(() -> DBManager.get().getKeyPhrases("com.example.notes").size() == 1);
		// With the cloud stopped, the screen's list can only come from what was stored before.
		support.cloud.stop();
		Intent intent = new Intent(MyleApplication.instance, ListKeyPhrasesActivity.class)
				.putExtra(ListKeyPhrasesActivity.MYLET_NAME, "com.example.notes");
		ListKeyPhrasesActivity phrases = Robolectric.buildActivity(ListKeyPhrasesActivity.class, intent).setup().get();
		RecyclerView phraseList = phrases.findViewById(R.id.key_phrases_recycler_view);
		// Visibility is the signal that loading has ended; the count is read only after that.
		support.await(() -> phraseList.getVisibility() == View.VISIBLE);
		assertEquals(1, phraseList.getAdapter().getItemCount());
	}

	/**
	 * Makes a new holder for the position's view type and binds it without attaching it to the
	 * list, so a row can be read even though the list is never measured or laid out here.
	 */
	private static RecyclerView.ViewHolder bound(RecyclerView list, int position) {
		RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
		list.getAdapter().bindViewHolder(holder, position);
		return holder;
	}
}
