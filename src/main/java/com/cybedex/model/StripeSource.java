/*
 * Holds one saved payment card as read from a local cursor row: its brand, last four digits,
 * expiry, funding type, cardholder name and billing address. createObject is the only place shown
 * that reads these fields from the database. It maps each column to one field by name, and the
 * setters also let a card be filled field by field.
 */
package com.cybedex.model;

import android.database.Cursor;

/**
 * A payment card row as stored from the customer's card list.
 */
public class StripeSource {
	
	/**
	 * The card id is a string, not a numeric row id.
	 */
	private String mCardId;
	private String mBrand;
	/**
	 * Stored as text, so leading zeros survive, e.g. "0042" stays four characters where an int
	 * would become 42.
	 */
	private String mLast4;
	/**
	 * Expiry month and year are read with getInt, so a NULL column gives 0.
	 */
	private int mExpMonth;
	private int mExpYear;
	private String mFunding;
	private String mName;
	/**
	 * The billing address is kept as separate text fields rather than one formatted string.
	 */
	private String mAddressLine1;
	private String mAddressLine2;
	private String mAddressCity;
	private String mAddressState;
	private String mAddressZip;
	private String mAddressCountry;

	public String getCardId() {
		return mCardId;
	}

	public void setCardId(String cardId) {
		mCardId = cardId;
	}

	public String getBrand() {
		return mBrand;
	}

	public void setBrand(String brand) {
		mBrand = brand;
	}

	public String getLast4() {
		return mLast4;
	}

	public void setLast4(String last4) {
		mLast4 = last4;
	}

	public int getExpMonth() {
		return mExpMonth;
	}

	public void setExpMonth(int expMonth) {
		mExpMonth = expMonth;
	}

	public int getExpYear() {
		return mExpYear;
	}

	public void setExpYear(int expYear) {
		mExpYear = expYear;
	}

	public String getFunding() {
		return mFunding;
	}

	public void setFunding(String funding) {
		mFunding = funding;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getAddressLine1() {
		return mAddressLine1;
	}

	public void setAddressLine1(String addressLine1) {
		mAddressLine1 = addressLine1;
	}

	public String getAddressLine2() {
		return mAddressLine2;
	}

	public void setAddressLine2(String addressLine2) {
		mAddressLine2 = addressLine2;
	}

	public String getAddressCity() {
		return mAddressCity;
	}

	public void setAddressCity(String addressCity) {
		mAddressCity = addressCity;
	}

	public String getAddressState() {
		return mAddressState;
	}

	public void setAddressState(String addressState) {
		mAddressState = addressState;
	}

	public String getAddressZip() {
		return mAddressZip;
	}

	public void setAddressZip(String addressZip) {
		mAddressZip = addressZip;
	}

	public String getAddressCountry() {
		return mAddressCountry;
	}

	public void setAddressCountry(String addressCountry) {
		mAddressCountry = addressCountry;
	}

	/**
	 * Reads the current row. NULL text columns come back as null strings, while NULL expmonth or
	 * expyear columns come back as 0.
	 */
	public static StripeSource createObject(Cursor c) {
		StripeSource stripeSource = new StripeSource();
		stripeSource.setCardId(c.getString(c.getColumnIndex("cardid")));
		stripeSource.setBrand(c.getString(c.getColumnIndex("brand")));
		stripeSource.setLast4(c.getString(c.getColumnIndex("last4")));
		stripeSource.setExpMonth(c.getInt(c.getColumnIndex("expmonth")));
		stripeSource.setExpYear(c.getInt(c.getColumnIndex("expyear")));
		stripeSource.setFunding(c.getString(c.getColumnIndex("funding")));
		stripeSource.setName(c.getString(c.getColumnIndex("name")));
		stripeSource.setAddressLine1(c.getString(c.getColumnIndex("addressline1")));
		stripeSource.setAddressLine2(c.getString(c.getColumnIndex("addressline2")));
		stripeSource.setAddressCity(c.getString(c.getColumnIndex("addresscity")));
		stripeSource.setAddressState(c.getString(c.getColumnIndex("addressstate")));
		stripeSource.setAddressZip(c.getString(c.getColumnIndex("addresszip")));
		stripeSource.setAddressCountry(c.getString(c.getColumnIndex("addresscountry")));
		return stripeSource;
	}

}
