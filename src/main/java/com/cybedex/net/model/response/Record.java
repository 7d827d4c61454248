/*
 * Gson model of one record read from JSON.
 */
package com.cybedex.net.model.response;

import com.google.gson.annotations.SerializedName;
import com.cybedex.net.model.Location;

public class Record {
    @SerializedName("id")
    public int id;

    /**
     * Gson calls the no-argument constructor, so this initializer leaves marker at -1 when the key
     * is absent; a value present in the JSON overwrites it.
     */
    @SerializedName("marker")
    public long marker = -1;

    @SerializedName("lastUpdateTime")
    public String lastUpdateTime;

    @SerializedName("categoryId")
    public int categoryId;

    @SerializedName("providerId")
    public int providerId;

    @SerializedName("status")
    public Status status;

    @SerializedName("time")
    public String time;

    @SerializedName("audioCodecId")
    public int audioCodecId;

    /**
     * Boxed, so a missing key leaves null, and unboxing it into a boolean throws
     * NullPointerException.
     */
    @SerializedName("isDeleted")
    public Boolean isDeleted;

    @SerializedName("text")
    public String text;

    @SerializedName("languageId")
    public int languageId;

    @SerializedName("location")
    public Location location;
}
