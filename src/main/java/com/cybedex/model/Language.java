package com.cybedex.model;

import android.database.Cursor;

/**
 * A recognition language; active is 1 (DBManager.LANGUAGE_ACTIVE) or 0. The name is what the
 * language spinners show.
 */
public class Language {
	
	/**
	 * sttlanguageid. Record keeps the same id, and sendRecord sends it as languageId.
	 */
	private int mLanguageId;
	private String mLanguageName;
	private String mLanguageIso;
	private int mActive;

	public int getLanguageId() {
		return mLanguageId;
	}

	public void setLanguageId(int languageId) {
		mLanguageId = languageId;
	}

	public String getLanguageName() {
		return mLanguageName;
	}

	public void setLanguageName(String languageName) {
		mLanguageName = languageName;
	}

	public String getLanguageIso() {
		return mLanguageIso;
	}

	public void setLanguageIso(String languageIso) {
		mLanguageIso = languageIso;
	}

	public int getActive() {
		return mActive;
	}

	public void setActive(int active) {
		mActive = active;
	}

	/**
	 * ArrayAdapter shows an item through toString, so the spinners list the names.
	 */
	@Override
	public String toString() {
		return mLanguageName;
	}

	/**
	 * Reads the current cursor row. The query must select the three sttlanguage columns and
	 * active.
	 */
	public static Language createObject(Cursor c) {
		Language language = new Language();
		language.setLanguageId(c.getInt(c.getColumnIndex("sttlanguageid")));
		language.setLanguageName(c.getString(c.getColumnIndex("sttlanguagename")));
		language.setLanguageIso(c.getString(c.getColumnIndex("sttlanguageiso")));
		language.setActive(c.getInt(c.getColumnIndex("active")));
		return language;
	}

}
