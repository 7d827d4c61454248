/*
 * Gson model of one key phrase tied to a myletRdns string and a language id, used as an item in
 * the create or delete lists of KeyPhrasesRequest.
 */
package com.cybedex.net.model.request;

import com.google.gson.annotations.SerializedName;

public class KeyPhraseRequest {

    @SerializedName("myletRdns")
    private String mMyletRdns;

    /**
     * The JSON key is all lowercase "keyphrase" while the accessors spell KeyPhrase; the
     * annotation fixes the key, so renaming the field does not change the JSON.
     */
    @SerializedName("keyphrase")
    private String mKeyPhrase;

    @SerializedName("languageId")
    private int mLanguageId;

    public String getMyletRdns() {
        return mMyletRdns;
    }

    public void setMyletRdns(String myletRdns) {
        mMyletRdns = myletRdns;
    }

    public String getKeyPhrase() {
        return mKeyPhrase;
    }

    public void setKeyPhrase(String keyPhrase) {
        mKeyPhrase = keyPhrase;
    }

    public int getLanguageId() {
        return mLanguageId;
    }

    public void setLanguageId(int languageId) {
        mLanguageId = languageId;
    }
}
