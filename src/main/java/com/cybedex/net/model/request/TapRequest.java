package com.cybedex.net.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * The tap a record was made on, as the record carries it: mac, hardware and firmware version.
 */
public class TapRequest {

    /**
     * With Gson's default settings, a field left null is left out of the JSON.
     */
    @SerializedName("mac")
    public String mac;

    @SerializedName("hardwareVersion")
    public String hardwareVersion;

    @SerializedName("firmwareVersion")
    public String firmwareVersion;
}
