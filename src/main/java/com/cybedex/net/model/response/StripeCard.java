/*
 * Gson model of a saved payment card: id, brand, last four digits, expiry month and year, funding
 * type, cardholder name, and billing address parts. The JSON uses snake_case keys such as
 * exp_month and address_line1, and the annotations map them onto camelCase fields, so renaming a
 * field leaves the keys unchanged.
 */
package com.cybedex.net.model.response;

import com.google.gson.annotations.SerializedName;

public class StripeCard {

    /**
     * The JSON key "id" fills this field, and getCardId returns it.
     */
    @SerializedName("id")
    private String mCardId;

    @SerializedName("brand")
    private String mBrand;

    /**
     * Kept as a string so leading zeros survive: "0042" stays "0042", where an int would hold 42.
     */
    @SerializedName("last4")
    private String mLast4;

    /**
     * Month and year are ints that read 0 when their keys are absent, so a card with no expiry
     * data shows 0/0 rather than null.
     */
    @SerializedName("exp_month")
    private int mExpMonth;

    @SerializedName("exp_year")
    private int mExpYear;

    @SerializedName("funding")
    private String mFunding;

    @SerializedName("name")
    private String mName;

    /**
     * Each address part is a separate string that stays null when its key is absent; string
     * concatenation turns null into the text "null", so callers joining the parts into one address
     * must skip nulls.
     */
    @SerializedName("address_line1")
    private String mAddressLine1;

    @SerializedName("address_line2")
    private String mAddressLine2;

    @SerializedName("address_city")
    private String mAddressCity;

    @SerializedName("address_state")
    private String mAddressState;

    @SerializedName("address_zip")
    private String mAddressZip;

    @SerializedName("address_country")
    private String mAddressCountry;

    public String getCardId() {
        return mCardId;
    }

    public void setCardId(String cardId) {
        mCardId = cardId;
    }

    public String getBrand() {
        return mBrand;
    }

    public void setBrand(String brand) {
        mBrand = brand;
    }

    public String getLast4() {
        return mLast4;
    }

    public void setLast4(String last4) {
        mLast4 = last4;
    }

    public int getExpMonth() {
        return mExpMonth;
    }

    public void setExpMonth(int expMonth) {
        mExpMonth = expMonth;
    }

    public int getExpYear() {
        return mExpYear;
    }

    public void setExpYear(int expYear) {
        mExpYear = expYear;
    }

    public String getFunding() {
        return mFunding;
    }

    public void setFunding(String funding) {
        mFunding = funding;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getAddressLine1() {
        return mAddressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        mAddressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return mAddressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        mAddressLine2 = addressLine2;
    }

    public String getAddressCity() {
        return mAddressCity;
    }

    public void setAddressCity(String addressCity) {
        mAddressCity = addressCity;
    }

    public String getAddressState() {
        return mAddressState;
    }

    public void setAddressState(String addressState) {
        mAddressState = addressState;
    }

    public String getAddressZip() {
        return mAddressZip;
    }

    public void setAddressZip(String addressZip) {
        mAddressZip = addressZip;
    }

    public String getAddressCountry() {
        return mAddressCountry;
    }

    public void setAddressCountry(String addressCountry) {
        mAddressCountry = addressCountry;
    }
}
