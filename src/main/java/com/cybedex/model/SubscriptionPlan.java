package com.cybedex.model;

import android.database.Cursor;

/**
 * A subscription plan as stored from the plan list. The amount is in cents, and a transaction
 * count of 0 means audio notes only.
 */
public class SubscriptionPlan {
	
	/**
	 * The plan id that subscribeToPlan sends as planId.
	 */
	private String mId;
	/**
	 * In cents, e.g. 999 for 9.99.
	 */
	private int mAmount;
	private String mName;
	/**
	 * From count_transactions. A value of 0 means audio notes only, and a NULL column also reads
	 * as 0.
	 */
	private int mCountTransactions;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public int getAmount() {
		return mAmount;
	}

	public void setAmount(int amount) {
		mAmount = amount;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public int getCountTransactions() {
		return mCountTransactions;
	}

	public void setCountTransactions(int countTransactions) {
		mCountTransactions = countTransactions;
	}

	public static SubscriptionPlan createObject(Cursor c) {
		SubscriptionPlan subscriptionPlan = new SubscriptionPlan();
		subscriptionPlan.setId(c.getString(c.getColumnIndex("planid")));
		subscriptionPlan.setAmount(c.getInt(c.getColumnIndex("amount")));
		subscriptionPlan.setName(c.getString(c.getColumnIndex("name")));
		subscriptionPlan.setCountTransactions(c.getInt(c.getColumnIndex("count_transactions")));
		return subscriptionPlan;
	}

}
