/*
 * Gson model of one link between a record id and a myletRdns string, used as an item in the create
 * or delete lists of MyletRecordAssociationRequest.
 */
package com.cybedex.net.model.request;

import com.google.gson.annotations.SerializedName;

public class AssociationRequest {

    /**
     * A long cannot be null, so an unset id is sent as 0.
     */
    @SerializedName("recordId")
    private long mRecordId;

    @SerializedName("myletRdns")
    private String mMyletRdns;

    public long getRecordId() {
        return mRecordId;
    }

    public void setRecordId(long myleRecordId) {
        mRecordId = myleRecordId;
    }

    public String getMyletRdns() {
        return mMyletRdns;
    }

    public void setMyletRdns(String myletRdns) {
        mMyletRdns = myletRdns;
    }
}
