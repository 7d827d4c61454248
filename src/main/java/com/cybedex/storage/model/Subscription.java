package com.cybedex.storage.model;

/**
 * The account's current subscription. Start and end times are in milliseconds and stay 0 until
 * the subscription details have been fetched.
 */
public class Subscription {
	
	private String mId;
	private String mPlanId;
	private String mPlanName;
	private String mStatus;
	/**
	 * Milliseconds, unlike AccountSubscription's seconds: 1600000000 there becomes 1600000000000
	 * here.
	 */
	private long mStartTime;
	private long mEndTime;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getPlanId() {
		return mPlanId;
	}

	public void setPlanId(String planId) {
		mPlanId = planId;
	}

	public String getPlanName() {
		return mPlanName;
	}

	public void setPlanName(String planName) {
		mPlanName = planName;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String status) {
		mStatus = status;
	}

	public long getStartTime() {
		return mStartTime;
	}

	public void setStartTime(long startTime) {
		mStartTime = startTime;
	}

	public long getEndTime() {
		return mEndTime;
	}

	public void setEndTime(long endTime) {
		mEndTime = endTime;
	}

}
