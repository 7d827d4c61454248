package com.cybedex.storage.model;

/**
 * The account kept in local storage (as Gson JSON): transaction use and the current
 * subscription. The subscription is null until an account sync stores one.
 */
public class Account {
	
	/**
	 * Gson leaves fields missing from the stored JSON at 0.
	 */
	private int mUsedTrxCount;
	private int mAllowedTrxCount;
	private Subscription mSubscription;

	public int getUsedTrxCount() {
		return mUsedTrxCount;
	}

	public void setUsedTrxCount(int usedTrxCount) {
		mUsedTrxCount = usedTrxCount;
	}

	public int getAllowedTrxCount() {
		return mAllowedTrxCount;
	}

	public void setAllowedTrxCount(int allowedTrxCount) {
		mAllowedTrxCount = allowedTrxCount;
	}

	/**
	 * May be null; check it before reading the plan or the times.
	 */
	public Subscription getSubscription() {
		return mSubscription;
	}

	public void setSubscription(Subscription subscription) {
		mSubscription = subscription;
	}

}
