/*
 * Wraps the "data" array of card objects as a list of StripeCard; the list is null when the key is
 * absent.
 */
package com.cybedex.net.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StripeSources {

    @SerializedName("data")
    private List<StripeCard> mData;

    public List<StripeCard> getData() {
        return mData;
    }

    public void setData(List<StripeCard> data) {
        mData = data;
    }
}
