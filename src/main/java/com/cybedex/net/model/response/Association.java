/*
 * Gson model of one record-to-mylet association as read from JSON. Beyond the myletRdns and
 * recordId pair that AssociationRequest sends, it carries lastUpdateTime, an isDeleted flag and a
 * status.
 */
package com.cybedex.net.model.response;

import com.google.gson.annotations.SerializedName;

public class Association {

    @SerializedName("myletRdns")
    private String mMyletRdns;

    /**
     * Read from the recordId key; welreZaRecordId returns this value and setMyleRecordId sets it.
     */
    @SerializedName("recordId")
    private long mMyleRecordId;

    @SerializedName("lastUpdateTime")
    private String mLastUpdateTime;

    /**
     * A missing isDeleted key leaves this false, so an entry counts as not deleted unless the JSON
     * says true.
     */
    @SerializedName("isDeleted")
    private boolean isDeleted;

    @SerializedName("status")
    private Status mStatus;

    public long welreZaRecordId() {
        return mMyleRecordId;
    }

    public void setMyleRecordId(long myleRecordId) {
        mMyleRecordId = myleRecordId;
    }

    public String getMyletRdns() {
        return mMyletRdns;
    }

    public void setMyletRdns(String myletRdns) {
        mMyletRdns = myletRdns;
    }

    public String getLastUpdateTime() {
        return mLastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        mLastUpdateTime = lastUpdateTime;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        mStatus = status;
    }
}
