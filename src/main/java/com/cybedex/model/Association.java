/*
 * Holds one association row, linking a record id to a mylet rdns with a deleted flag; createObject
 * fills it from the current row of a Cursor.
 */
package com.cybedex.model;

import android.database.Cursor;

public class Association {
	
	private long mId;
	private long mRecordId;
	private String mMyletRdns;
	private boolean isDeleted;

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	public long getRecordId() {
		return mRecordId;
	}

	public void setRecordId(long recordId) {
		mRecordId = recordId;
	}

	public String getMyletRdns() {
		return mMyletRdns;
	}

	public void setMyletRdns(String myletRdns) {
		mMyletRdns = myletRdns;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public static Association createObject(Cursor c) {
		Association association = new Association();
		association.setId(c.getLong(c.getColumnIndex("associationid")));
		association.setRecordId(c.getLong(c.getColumnIndex("recordid")));
		association.setMyletRdns(c.getString(c.getColumnIndex("myletrdns")));
		// Any nonzero value in isdeleted counts as deleted.
		association.setDeleted(c.getInt(c.getColumnIndex("isdeleted")) != 0);
		return association;
	}

}
