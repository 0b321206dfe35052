/*
 * Holds one agent record as Gson fills it from the server's JSON. Every field is a string read
 * only through its getter, and nothing here converts or checks a value. A key that is absent from
 * the JSON therefore leaves its field null, and callers see that null as it is.
 */
package com.pelreria.kaybee.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson mapping of an agent; the coordinates come as strings, and the key "longtitude" is spelled
 * as the server sends it.
 */
public class AgentMapper {

    @SerializedName("address")
    private String address;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("code")
    private String code;

    @SerializedName("phoneNumber")
    private String phoneNumber;

    @SerializedName("facebook")
    private String facebook;

    @SerializedName("twitter")
    private String twitter;

    @SerializedName("line")
    private String line;

    @SerializedName("instagram")
    private String instagram;

    @SerializedName("rank")
    private String rank;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("position")
    private String position;

    /**
     * Kept as text. Any use as a coordinate needs parsing first, and that parsing can fail on null
     * or non-numeric values.
     */
    @SerializedName("latitude")
    private String latitude;

    /**
     * Gson takes the JSON key from the annotation, not from the field name. Renaming the Java
     * field is harmless, but changing the annotation's string would leave this field null.
     */
    @SerializedName("longtitude")
    private String longtitude;

    public String getAddress() {
        return address;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCode() {
        return code;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getLine() {
        return line;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getRank() {
        return rank;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getPosition() {
        return position;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongtitude() {
        return longtitude;
    }
}
