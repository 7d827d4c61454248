/*
 * Gson model of a key phrase as read from JSON. It uses the same myletRdns, keyphrase and
 * languageId keys that KeyPhraseRequest writes, and adds lastUpdateTime and an isDeleted flag.
 */
package com.cybedex.net.model.response;

import com.google.gson.annotations.SerializedName;

public class KeyPhrase {

    @SerializedName("myletRdns")
    private String mMyletRdns;

    @SerializedName("keyphrase")
    private String mKeyphrase;

    /**
     * An int, so a missing languageId key reads as 0.
     */
    @SerializedName("languageId")
    private int mLanguageId;

    @SerializedName("lastUpdateTime")
    private String mLastUpdateTime;

    /**
     * Defaults to false when the key is absent, so only an explicit true marks the phrase as
     * deleted.
     */
    @SerializedName("isDeleted")
    private boolean isDeleted;

    public String getMyletRdns() {
        return mMyletRdns;
    }

    public void setMyletRdns(String myletRdns) {
        mMyletRdns = myletRdns;
    }

    public String getKeyphrase() {
        return mKeyphrase;
    }

    public void setKeyphrase(String keyphrase) {
        mKeyphrase = keyphrase;
    }

    public int getLanguageId() {
        return mLanguageId;
    }

    public void setLanguageId(int languageId) {
        mLanguageId = languageId;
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
}
