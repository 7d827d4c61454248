package com.cybedex.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * A record's position on the wire. The boxed types leave a coordinate null when its key is
 * missing.
 */
public class Location {

    @SerializedName("latitude")
    public Double latitude;

    @SerializedName("longitude")
    public Double longitude;

    /**
     * Often absent, so check for null before unboxing.
     */
    @SerializedName("altitude")
    public Double altitude;
}
