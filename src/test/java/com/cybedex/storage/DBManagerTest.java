/*
 * Checks under Robolectric that the database reached through DBManager.get() lists more than one
 * language, but exactly one active one, whose language id is 3.
 */
package com.cybedex.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybedex.model.Language;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
	@Test
	public void createsTheDatabaseFromTheAssetWithItsLanguages() {
		List<Language> languages = DBManager.get().getLanguages();
		assertTrue(languages.size() > 1);
		List<Language> active = DBManager.get().getActiveLanguages();
		assertEquals(1, active.size());
		assertEquals(3, active.get(0).getLanguageId());
	}
}
