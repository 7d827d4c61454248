/*
 * Gson request body for a batch of key phrase changes: a lastUpdateTime string plus separate
 * create and delete lists of KeyPhraseRequest. Both lists hold the same item type, so only the
 * list an item sits in tells a creation from a deletion.
 */
package com.cybedex.net.model.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KeyPhrasesRequest {

    /**
     * Kept as a plain string, so Gson copies it into the JSON unchanged.
     */
    @SerializedName("lastUpdateTime")
    private String mLastUpdateTime;

    @SerializedName("create")
    private List<KeyPhraseRequest> mListCreateKeyPhrase;

    @SerializedName("delete")
    private List<KeyPhraseRequest> mListDeleteKeyPhrase;

    public String getLastUpdateTime() {
        return mLastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        mLastUpdateTime = lastUpdateTime;
    }

    public List<KeyPhraseRequest> getListCreateKeyPhrase() {
        return mListCreateKeyPhrase;
    }

    /**
     * The setter stores the caller's list reference, not a copy, so items the caller adds to that
     * list afterwards still appear when the request is serialized.
     */
    public void setListCreateKeyPhrase(List<KeyPhraseRequest> listCreateKeyPhrase) {
        mListCreateKeyPhrase = listCreateKeyPhrase;
    }

    public List<KeyPhraseRequest> getListDeleteKeyPhrase() {
        return mListDeleteKeyPhrase;
    }

    public void setListDeleteKeyPhrase(List<KeyPhraseRequest> listDeleteKeyPhrase) {
        mListDeleteKeyPhrase = listDeleteKeyPhrase;
    }
}
