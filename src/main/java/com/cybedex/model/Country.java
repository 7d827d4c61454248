/*
 * Holds one country row as read from a cursor. The class has no setters, so createObject is the
 * only code that fills the fields, and a Country does not change once it is built.
 */
package com.cybedex.model;

import android.database.Cursor;

/**
 * A country reference row: its id, name and code.
 */
public class Country {
	
	private int mId;
	private String mName;
	private String mCode;

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getCode() {
		return mCode;
	}

	/**
	 * Reads the row the cursor currently points at, so the caller must position the cursor first.
	 */
	public static Country createObject(Cursor c) {
		Country country = new Country();
		country.mId = c.getInt(c.getColumnIndex("countryid"));
		country.mName = c.getString(c.getColumnIndex("name"));
		country.mCode = c.getString(c.getColumnIndex("code"));
		return country;
	}

}
