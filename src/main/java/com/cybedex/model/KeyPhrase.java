/*
 * Holds one key phrase row: the phrase text, the mylet rdns it belongs to, a language id and name,
 * and a deleted flag. createObject fills it from the current row of a Cursor.
 */
package com.cybedex.model;

import android.database.Cursor;

public class KeyPhrase {
	
	private long mId;
	private String mMyletRdns;
	private String mKeyPhrase;
	private int mLanguageId;
	private boolean isDeleted;
	private String mLanguageName;

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	public String getMyletRdns() {
		return mMyletRdns;
	}

	public void setMyletRdns(String myletRdns) {
		mMyletRdns = myletRdns;
	}

	public String getKeyPhrase() {
		return mKeyPhrase;
	}

	public void setKeyPhrase(String keyPhrase) {
		mKeyPhrase = keyPhrase;
	}

	public int getLanguageId() {
		return mLanguageId;
	}

	public void setLanguageId(int languageId) {
		mLanguageId = languageId;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getLanguageName() {
		return mLanguageName;
	}

	public void setLanguageName(String languageName) {
		mLanguageName = languageName;
	}
	
	/**
	 * Returns the first three characters, e.g. "English" gives "Eng"; the name must be set and be
	 * at least three characters long, or substring throws.
	 */
	public String getShortLanguageName() {
		return mLanguageName.substring(0, 3);
	}

	/**
	 * The language name is not read from the cursor, so setLanguageName must be called before
	 * getShortLanguageName is used on an object built here.
	 */
	public static KeyPhrase createObject(Cursor c) {
		KeyPhrase keyPhrase = new KeyPhrase();
		keyPhrase.setId(c.getLong(c.getColumnIndex("keyphraseid")));
		keyPhrase.setMyletRdns(c.getString(c.getColumnIndex("myletrdns")));
		keyPhrase.setKeyPhrase(c.getString(c.getColumnIndex("keyphrase")));
		keyPhrase.setLanguageId(c.getInt(c.getColumnIndex("languageid")));
		keyPhrase.setDeleted(c.getInt(c.getColumnIndex("isdeleted")) != 0);
		return keyPhrase;
	}

}
