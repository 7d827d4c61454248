/*
 * Gson model of account details read from JSON: subscription and plan ids, plan name, subscription
 * status, and two counts, usedTrxCount and allowedTrxCount. Each JSON key carries an "actual"
 * prefix that the field names leave out, so the annotations, not the field names, decide which
 * keys are read.
 */
package com.cybedex.net.model.response;

import com.google.gson.annotations.SerializedName;

public class Account {

    @SerializedName("actualSubscriptionId")
    private String mSubscriptionId;

    @SerializedName("actualPlanId")
    private String mPlanId;

    @SerializedName("actualPlanName")
    private String mPlanName;

    @SerializedName("actualSubscriptionStatus")
    private String mSubscriptionStatus;

    /**
     * A missing count stays 0, so an absent allowedTrxCount reads the same as a limit of 0; for
     * example, JSON with usedTrxCount 3 and no allowedTrxCount gives 3 used against 0 allowed.
     */
    @SerializedName("usedTrxCount")
    private int mUsedTrxCount;

    @SerializedName("allowedTrxCount")
    private int mAllowedTrxCount;

    public String getSubscriptionId() {
        return mSubscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        mSubscriptionId = subscriptionId;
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

    public String getSubscriptionStatus() {
        return mSubscriptionStatus;
    }

    public void setSubscriptionStatus(String subscriptionStatus) {
        mSubscriptionStatus = subscriptionStatus;
    }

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
}
