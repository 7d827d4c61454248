package com.cybedex.net.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * A plan from the plan list. The amount is in cents; the transaction count comes in the plan's
 * metadata object, which may be absent.
 */
public class StripePlan {

    @SerializedName("id")
    private String mId;

    /**
     * Cents, so 999 is 9.99 in the plan's currency. A missing amount reads as 0.
     */
    @SerializedName("amount")
    private int mAmount;

    @SerializedName("name")
    private String mName;

    /**
     * Null when the plan has no metadata object; check before reading the count.
     */
    @SerializedName("metadata")
    private Metadata mMetadata;

    public String getId() {
        return mId;
    }

    public int getAmount() {
        return mAmount;
    }

    public String getName() {
        return mName;
    }

    public Metadata getMetadata() {
        return mMetadata;
    }

    /**
     * Gson also reads a count sent as a quoted number, as metadata values often are.
     */
    public static class Metadata {

        @SerializedName("countTransactions")
        private int mCountTransactions;

        public int getCountTransactions() {
            return mCountTransactions;
        }
    }
}
