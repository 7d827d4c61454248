package com.cybedex.storage.model;

/**
 * The default payment card kept in local storage (as Gson JSON).
 */
public class StripeSource {
	
	private String mCardId;
	/**
	 * Only the last four digits and the brand are kept, enough to show the card.
	 */
	private String mLast4;
	private String mBrand;

	public String getCardId() {
		return mCardId;
	}

	public void setCardId(String cardId) {
		mCardId = cardId;
	}

	public String getLast4() {
		return mLast4;
	}

	public void setLast4(String last4) {
		mLast4 = last4;
	}

	public String getBrand() {
		return mBrand;
	}

	public void setBrand(String brand) {
		mBrand = brand;
	}

}
