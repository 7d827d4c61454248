package com.cybedex.net.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Processing status the server attaches to a record or an association. Code 0 is success, 1001
 * an unrecognized record and 1002 an unassociated one; the message, when present, is shown as a
 * notification.
 */
public class Status {

    /**
     * An absent code reads as 0, which means success.
     */
    @SerializedName("code")
    private int mCode;

    @SerializedName("message")
    private String mMessage;

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
