/*
 * Mirrors one local record row, built from a cursor by createObject. MyleRestAdapter.sendRecord
 * reads the stored record to upload it: the file name, language, provider, codec, tap details,
 * position and time. It also sends the local record id as the marker. Every field has a plain
 * setter, so any holder of a Record can change it.
 */
package com.cybedex.model;

import android.database.Cursor;

/**
 * One local record row. The server id is 0 until the record has been uploaded, and a (0,0)
 * position means the record has no location.
 */
public class Record {
	
	private long mRecordId;
	private long mMyleRecordId;
	private String mFilename;
	private String mText;
	/**
	 * Record time in milliseconds. sendRecord formats it as UTC text and also uses it to work out
	 * the timezone offset at that moment.
	 */
	private long mTime;
	private long mLastUpdateTime;
	private boolean isDeleted;
	private double mLongitude;
	private double mLatitude;
	private double mAltitude;
	/**
	 * Language id from the sttlanguageid column, kept as an int rather than as a Language object.
	 */
	private int mLanguage;
	private int mProviderId;
	private int mAudioCodecId;
	private int mCategoryId;
	/**
	 * MAC, hardware and firmware version of the tap, sent together as the tap section when the
	 * record is uploaded.
	 */
	private String mTapMac;
	private String mHwVersion;
	private String mFwVersion;
	private boolean hasAssociation;

	public long getRecordId() {
		return mRecordId;
	}

	public void setRecordId(long recordId) {
		mRecordId = recordId;
	}

	/**
	 * Returns the server id that setMyleRecordId stores.
	 */
	public long welreZaRecordId() {
		return mMyleRecordId;
	}

	public void setMyleRecordId(long myleRecordId) {
		mMyleRecordId = myleRecordId;
	}

	public String getFilename() {
		return mFilename;
	}

	public void setFilename(String filename) {
		mFilename = filename;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long time) {
		mTime = time;
	}

	public long getLastUpdateTime() {
		return mLastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		mLastUpdateTime = lastUpdateTime;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getAltitude() {
		return mAltitude;
	}

	public void setAltitude(double altitude) {
		mAltitude = altitude;
	}

	public int getLanguage() {
		return mLanguage;
	}

	public void setLanguage(int language) {
		mLanguage = language;
	}

	public int getProviderId() {
		return mProviderId;
	}

	public void setProviderId(int providerId) {
		mProviderId = providerId;
	}

	public int getAudioCodecId() {
		return mAudioCodecId;
	}

	public void setAudioCodecId(int audioCodecId) {
		mAudioCodecId = audioCodecId;
	}

	public int getCategoryId() {
		return mCategoryId;
	}

	public void setCategoryId(int categoryId) {
		mCategoryId = categoryId;
	}

	public String getTapMac() {
		return mTapMac;
	}

	public void setTapMac(String tapMac) {
		mTapMac = tapMac;
	}

	public String getHwVersion() {
		return mHwVersion;
	}

	public void setHwVersion(String hwVersion) {
		mHwVersion = hwVersion;
	}

	public String getFwVersion() {
		return mFwVersion;
	}

	public void setFwVersion(String fwVersion) {
		mFwVersion = fwVersion;
	}

	public boolean hasAssociation() {
		return hasAssociation;
	}

	public void setHasAssociation(boolean hasAssociation) {
		this.hasAssociation = hasAssociation;
	}

	/**
	 * Reads the current cursor row. NULL ids and coordinates read as 0. hasassociation exists only
	 * in getActualRecordsList's query, so without that column the flag stays false.
	 */
	public static Record createObject(Cursor c) {
		Record record = new Record();
		record.setRecordId(c.getLong(c.getColumnIndex("recordid")));
		record.setMyleRecordId(c.getLong(c.getColumnIndex("mylerecordid")));
		record.setFilename(c.getString(c.getColumnIndex("filename")));
		record.setText(c.getString(c.getColumnIndex("text")));
		record.setTime(c.getLong(c.getColumnIndex("recordtimestamp")));
		record.setLastUpdateTime(c.getLong(c.getColumnIndex("lastupdatetime")));
		// Any nonzero value counts as deleted, so a stored 2 reads as true and a NULL reads as
		// false.
		record.setDeleted(c.getInt(c.getColumnIndex("isdeleted")) != 0);
		record.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
		record.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
		// Unlike Location, the altitude here is a primitive, so a NULL altitude becomes 0 rather
		// than null.
		record.setAltitude(c.getDouble(c.getColumnIndex("altitude")));
		record.setLanguage(c.getInt(c.getColumnIndex("sttlanguageid")));
		record.setProviderId(c.getInt(c.getColumnIndex("sttproviderid")));
		record.setAudioCodecId(c.getInt(c.getColumnIndex("audiocodecid")));
		record.setCategoryId(c.getInt(c.getColumnIndex("categoryid")));
		record.setTapMac(c.getString(c.getColumnIndex("tapmac")));
		record.setHwVersion(c.getString(c.getColumnIndex("hwversion")));
		record.setFwVersion(c.getString(c.getColumnIndex("fwversion")));
		int hasAssociationIndex = c.getColumnIndex("hasassociation");
		// getColumnIndex gives -1 for a column the query did not select, and this check stops
		// getInt from being called with that index.
		if (hasAssociationIndex != -1) {
			record.setHasAssociation(c.getInt(hasAssociationIndex) != 0);
		}
		return record;
	}

}
