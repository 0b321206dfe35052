/*
 * Gson-mapped record of a verified code. It holds the reward name and thumbnail, the code, a phone
 * number split into number, country code and display form, and the date the code was used. Each
 * field binds to a JSON key of the same name and is exposed through plain getters and setters with
 * no validation.
 */
package com.pelreria.kaybee.model;

import com.google.gson.annotations.SerializedName;

public class VerifyMapper {

    public String getRewardThumbnail() {
        return rewardThumbnail;
    }

    public void setRewardThumbnail(String rewardThumbnail) {
        this.rewardThumbnail = rewardThumbnail;
    }

    @SerializedName("rewardThumbnail")
    private String rewardThumbnail;

    @SerializedName("rewardName")
    private String rewardName;

    @SerializedName("code")
    private String code;

    @SerializedName("mobileNumber")
    private String mobileNumber;

    @SerializedName("countryCode")
    private String countryCode;

    /**
     * Kept separate from mobileNumber; nothing here derives one from the other.
     */
    @SerializedName("mobileDisplay")
    private String mobileDisplay;

    /**
     * Stored as raw text. Unlike NewsItemHolder, no Date is derived here, so parsing and
     * formatting are left to the caller.
     */
    @SerializedName("usedDate")
    private String usedDate;

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getMobileDisplay() {
        return mobileDisplay;
    }

    public void setMobileDisplay(String mobileDisplay) {
        this.mobileDisplay = mobileDisplay;
    }

    public String getUsedDate() {
        return usedDate;
    }

    public void setUsedDate(String usedDate) {
        this.usedDate = usedDate;
    }
}
