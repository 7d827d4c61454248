/*
 * Carries one logged position between the database and the network code. createObject fills it
 * from a cursor row, and MyleRestAdapter.locationRequest turns a list of these into rows of time,
 * latitude, longitude and altitude.
 */
package com.cybedex.model;

import android.database.Cursor;

/**
 * One logged position. The altitude is null when the fix had none, since saveLocation leaves
 * that column unset.
 */
public class Location {
	
	private long mTime;
	private double mLatitude;
	private double mLongitude;
	/**
	 * Boxed Double, so a missing altitude can stay null instead of becoming 0.
	 */
	private Double mAltitude;

	public long getTime() {
		return mTime;
	}

	public void setTime(long time) {
		mTime = time;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	public Double getAltitude() {
		return mAltitude;
	}

	public void setAltitude(Double altitude) {
		mAltitude = altitude;
	}

	public static Location createObject(Cursor c) {
		Location location = new Location();
		location.setTime(c.getLong(c.getColumnIndex("currtime")));
		location.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
		location.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
		// isNull is checked first because getDouble on a NULL column gives 0, which would look
		// like a real altitude at sea level.
		int altitudeIndex = c.getColumnIndex("altitude");
		location.setAltitude(c.isNull(altitudeIndex) ? null : c.getDouble(altitudeIndex));
		return location;
	}

}
