/*
 * Gson model of one new record, used as an item in RecordsRequest.create; its fields are public
 * and are set directly, with no accessors.
 */
package com.cybedex.net.model.request;

import com.google.gson.annotations.SerializedName;
import com.cybedex.net.model.Location;

import java.util.List;

public class CreateRecordRequest {

    @SerializedName("client")
    public ClientRequest client;

    /**
     * The int and long fields here cannot be null, so any left unset go out as 0 and the JSON
     * cannot show that a value is missing.
     */
    @SerializedName("timezoneOffset")
    public int timezoneOffset;

    @SerializedName("languageId")
    public int languageId;

    @SerializedName("marker")
    public long marker;

    @SerializedName("providerId")
    public int providerId;

    @SerializedName("audioCodecId")
    public int audioCodecId;

    @SerializedName("tap")
    public TapRequest tap;

    @SerializedName("texts")
    public List<String> texts;

    @SerializedName("location")
    public Location location;

    @SerializedName("time")
    public String time;

    @SerializedName("audioFileName")
    public String audioFileName;
}
