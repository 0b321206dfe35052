package com.pelreria.kaybee.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a scan check; latitude, longitude and address only matter for a location update
 * (CODE16) and may be null.
 */
public class ScanReqBody {

    /**
     * These fields are only serialized. By default Gson leaves out a null field, so null location
     * values are not sent at all.
     */
    @SerializedName("code")
    private String code;

    @SerializedName("countryCode")
    private String countryCode;

    @SerializedName("mobileNumber")
    private String mobileNumber;

    @SerializedName("latitude")
    private String latitude;

    @SerializedName("longitude")
    private String longitude;

    @SerializedName("address")
    private String address;

    /**
     * Arguments go code, countryCode, mobileNumber, then the three location values. All six are
     * Strings, so swapping two still compiles.
     */
    public ScanReqBody(String code, String countryCode, String mobileNumber,
                       String latitude, String longitude, String address) {
        this.code = code;
        this.countryCode = countryCode;
        this.mobileNumber = mobileNumber;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }
}
