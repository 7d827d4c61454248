/*
 * Holds one installed mylet row: title, rdns, icon URL, version text, last update time and an
 * active flag. createObject fills every field except the active flag from the current Cursor row.
 */
package com.cybedex.model;

import android.database.Cursor;

public class Mylet {
	
	private long mId;
	private String mTitle;
	private String mMyletRdns;
	private String mIconUrl;
	private String mVersion;
	private long mLastUpdateTime;
	private boolean isActive;

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getMyletRdns() {
		return mMyletRdns;
	}

	public void setMyletRdns(String myletRdns) {
		mMyletRdns = myletRdns;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public void setIconUrl(String iconUrl) {
		mIconUrl = iconUrl;
	}

	public long getLastUpdateTime() {
		return mLastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		mLastUpdateTime = lastUpdateTime;
	}

	public boolean isActive() {
		return isActive;
	}
	
	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String version) {
		this.mVersion = version;
	}

	/**
	 * The active flag is not read from the cursor, so it stays false until setIsActive is called.
	 */
	public static Mylet createObject(Cursor c) {
		Mylet mylet = new Mylet();
		mylet.setId(c.getLong(c.getColumnIndex("myletid")));
		mylet.setTitle(c.getString(c.getColumnIndex("title")));
		mylet.setMyletRdns(c.getString(c.getColumnIndex("myletrdns")));
		mylet.setIconUrl(c.getString(c.getColumnIndex("iconurl")));
		// Stored as the raw long from the lastupdatetime column, with no conversion.
		mylet.setLastUpdateTime(c.getLong(c.getColumnIndex("lastupdatetime")));
		mylet.setVersion(c.getString(c.getColumnIndex("version")));
		return mylet;
	}

}
