package com.cybedex.net.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * One subscription of the account. Start and end times are in seconds.
 */
public class AccountSubscription {

    @SerializedName("id")
    private String mId;

    /**
     * Seconds. Multiply by 1000 for Subscription, which keeps milliseconds.
     */
    @SerializedName("startTime")
    private long mStartTime;

    @SerializedName("endTime")
    private long mEndTime;

    public String getId() {
        return mId;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }
}
