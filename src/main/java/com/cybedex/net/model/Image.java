package com.cybedex.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * A firmware image offered for the tap. The downloaded file is named after the metadata, and time
 * is a UTC date string such as "2020-01-02T03:04:05.000Z".
 */
public class Image {

    @SerializedName("id")
    private String mId;

    @SerializedName("metadata")
    private String mMetadata;

    /**
     * Kept as text. Parse it as UTC, e.g. with the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z'.
     */
    @SerializedName("time")
    private String mTime;

    @SerializedName("version")
    private String mVersion;

    public String getId() {
        return mId;
    }

    public String getMetadata() {
        return mMetadata;
    }

    public String getTime() {
        return mTime;
    }

    public String getVersion() {
        return mVersion;
    }
}
