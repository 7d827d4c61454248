package com.cybedex.net.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * The phone a record was sent from, with the client values LocalStorage keeps.
 */
public class ClientRequest {

    @SerializedName("guid")
    public String guid;

    @SerializedName("androidId")
    public String androidId;

    /**
     * Mobile country and network codes are strings so that leading zeros, as in "01", survive.
     */
    @SerializedName("mcc")
    public String mcc;

    @SerializedName("mnc")
    public String mnc;

    @SerializedName("connectionType")
    public String connectionType;
}
