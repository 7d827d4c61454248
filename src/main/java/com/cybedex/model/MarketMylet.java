/*
 * Holds one market listing row for a mylet: its title, rdns, icon URL, publisher, category, an
 * ownership flag, and both its offered version and the installed version. createObject copies
 * every field from the current Cursor row by column name.
 */
package com.cybedex.model;

import android.database.Cursor;

public class MarketMylet {
	
	private long mId;
	private String mTitle;
	private String mMyletRdns;
	private String mIconUrl;
	/**
	 * Version text as read from the version column, kept apart from the numeric ids below.
	 */
	private String mVersion;
	private int mVersionId;
	/**
	 * Read from its own column, so it can differ from mVersionId for the same listing.
	 */
	private int mInstalledVersionId;
	private String mPublisher;
	private String mCategory;
	private boolean isOwned;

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

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String version) {
		mVersion = version;
	}

	public int getVersionId() {
		return mVersionId;
	}

	public void setVersionId(int versionId) {
		mVersionId = versionId;
	}

	public int getInstalledVersionId() {
		return mInstalledVersionId;
	}

	public void setInstalledVersionId(int installedVersionId) {
		mInstalledVersionId = installedVersionId;
	}

	public String getPublisher() {
		return mPublisher;
	}

	public void setPublisher(String publisher) {
		mPublisher = publisher;
	}

	public String getCategory() {
		return mCategory;
	}

	public void setCategory(String category) {
		mCategory = category;
	}

	public boolean isOwned() {
		return isOwned;
	}

	public void setOwned(boolean isOwned) {
		this.isOwned = isOwned;
	}

	public static MarketMylet createObject(Cursor c) {
		MarketMylet marketMylet = new MarketMylet();
		marketMylet.setId(c.getLong(c.getColumnIndex("myletid")));
		marketMylet.setTitle(c.getString(c.getColumnIndex("title")));
		marketMylet.setMyletRdns(c.getString(c.getColumnIndex("myletrdns")));
		marketMylet.setIconUrl(c.getString(c.getColumnIndex("iconurl")));
		marketMylet.setVersion(c.getString(c.getColumnIndex("version")));
		marketMylet.setVersionId(c.getInt(c.getColumnIndex("versionid")));
		marketMylet.setInstalledVersionId(c.getInt(c.getColumnIndex("installedversionid")));
		marketMylet.setPublisher(c.getString(c.getColumnIndex("publisher")));
		marketMylet.setCategory(c.getString(c.getColumnIndex("category")));
		// Only a stored value of exactly 1 counts as owned; any other number reads as not owned.
		marketMylet.setOwned(c.getInt(c.getColumnIndex("isowned")) == 1);
		return marketMylet;
	}

}
