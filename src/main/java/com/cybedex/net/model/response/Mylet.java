/*
 * Gson model of a mylet read from JSON: myletRdns, title, icon URL, version, lastUpdateTime and an
 * isDeleted flag. Every field except version has both a getter and a setter.
 */
package com.cybedex.net.model.response;

import com.google.gson.annotations.SerializedName;

public class Mylet {

    @SerializedName("myletRdns")
    private String mMyletRdns;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("iconUrl")
    private String mIconUrl;

    @SerializedName("lastUpdateTime")
    private String mLastUpdateTime;

    /**
     * Only a getter exists for version, so its value comes from Gson, which writes the private
     * field by reflection; this class offers no way to change it afterwards.
     */
    @SerializedName("version")
    private String mVersion;

    @SerializedName("isDeleted")
    private boolean isDeleted;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getMyletRdns() {
        return mMyletRdns;
    }

    public void setMyletRdns(String myletRdns) {
        mMyletRdns = myletRdns;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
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

    public String getVersion() {
        return mVersion;
    }
}
