/*
 * Gson request body for a batch of record-to-mylet association changes: a lastUpdateTime string
 * and create and delete lists of AssociationRequest, in the same shape as KeyPhrasesRequest.
 */
package com.cybedex.net.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyletRecordAssociationRequest {

    /**
     * Stored as a string, so Gson writes it out exactly as given, with no date parsing or
     * reformatting.
     */
    @SerializedName("lastUpdateTime")
    private String mLastUpdateTime;

    @SerializedName("create")
    private List<AssociationRequest> mListCreateAssociation;

    @SerializedName("delete")
    private List<AssociationRequest> mListDeleteAssociation;

    public String getLastUpdateTime() {
        return mLastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        mLastUpdateTime = lastUpdateTime;
    }

    public List<AssociationRequest> getListCreateAssociation() {
        return mListCreateAssociation;
    }

    /**
     * The setter keeps the caller's list itself rather than a copy, so edits made to that list
     * after this call still reach the serialized JSON.
     */
    public void setListCreateAssociation(List<AssociationRequest> listCreateAssociation) {
        mListCreateAssociation = listCreateAssociation;
    }

    public List<AssociationRequest> getListDeleteAssociation() {
        return mListDeleteAssociation;
    }

    public void setListDeleteAssociation(List<AssociationRequest> listDeleteAssociation) {
        mListDeleteAssociation = listDeleteAssociation;
    }
}
