/*
 * Holds the profile record Gson builds from JSON: names, position, picture, social links and a
 * website. All of them are strings behind getters, with no setters and no checks.
 */
package com.pelreria.kaybee.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson mapping of the shop owner's profile; a missing social link is null.
 */
public class ProfileMapper {

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("position")
    private String position;

    @SerializedName("thumbnail")
    private String thumbnail;

    /**
     * An empty string sent by the server is kept as it is rather than turned into null. A test for
     * a missing link must therefore cover both null and empty.
     */
    @SerializedName("facebook")
    private String facebook;

    @SerializedName("line")
    private String line;

    @SerializedName("twitter")
    private String twitter;

    @SerializedName("instagram")
    private String instagram;

    @SerializedName("website")
    private String website;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPosition() {
        return position;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getLine() {
        return line;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getWebsite() {
        return website;
    }
}
