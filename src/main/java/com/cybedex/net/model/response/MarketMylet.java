/*
 * Gson model of a mylet listing: identifiers, title, category, icon URL, a version pair, publisher
 * details, a second version pair, and an isOwned flag. The nested Publisher and MyVersion classes
 * are filled from the "publisher" and "my" JSON objects. Both version pairs use the same versionId
 * and version keys, so the listing's values and the ones under "my" can be compared directly.
 */
package com.cybedex.net.model.response;

import com.google.gson.annotations.SerializedName;

public class MarketMylet {

    @SerializedName("myletRdns")
    private String mMyletRdns;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("category")
    private String mCategory;

    @SerializedName("iconUrl")
    private String mIconUrl;

    /**
     * The int versionId reads 0 when absent; the version string is stored separately alongside it.
     */
    @SerializedName("versionId")
    private int mVersionId;

    @SerializedName("version")
    private String mVersion;

    @SerializedName("publisher")
    private Publisher mPublisher;

    /**
     * Null when the JSON has no "my" object, so callers must check it before calling getVersionId
     * on it.
     */
    @SerializedName("my")
    private MyVersion mMyVersion;

    /**
     * An absent isOwned key leaves this false, the same as a listing that is not owned.
     */
    @SerializedName("isOwned")
    private boolean isOwned;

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

    public int getVersionId() {
        return mVersionId;
    }

    public void setVersionId(int versionId) {
        mVersionId = versionId;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public MyVersion getMyVersion() {
        return mMyVersion;
    }

    public void setMyVersion(MyVersion myVersion) {
        mMyVersion = myVersion;
    }

    public Publisher getPublisher() {
        return mPublisher;
    }

    public void setPublisher(Publisher publisher) {
        mPublisher = publisher;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public boolean isOwned() {
        return isOwned;
    }

    public void setOwned(boolean owned) {
        isOwned = owned;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    /**
     * Static, so Gson can build it without an enclosing MarketMylet. It reads the JSON key "rdns"
     * into a field named mMyletRdns, which getMyletRdns returns.
     */
    public static class Publisher {

        @SerializedName("rdns")
        private String mMyletRdns;

        @SerializedName("title")
        private String mTitle;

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
    }

    /**
     * Static nested class filled from the "my" object, holding the same versionId and version keys
     * as the outer listing.
     */
    public static class MyVersion {

        @SerializedName("versionId")
        private int mVersionId;

        @SerializedName("version")
        private String mVersion;

        public int getVersionId() {
            return mVersionId;
        }

        public void setVersionId(int versionId) {
            mVersionId = versionId;
        }

        public String getVersion() {
            return mVersion;
        }

        public void setVersion(String version) {
            mVersion = version;
        }
    }
}
