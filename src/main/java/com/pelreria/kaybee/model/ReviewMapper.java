/*
 * Holds one review as Gson fills it from JSON. It has text fields, two flags, a list of
 * MediaMapper items and four prices stored as doubles, all read through getters only.
 */
package com.pelreria.kaybee.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson mapping of a shop review; a price of 0 means there is none.
 */
public class ReviewMapper {

    @SerializedName("reviewId")
    private String reviewId;

    @SerializedName("title")
    private String title;

    @SerializedName("detail")
    private String detail;

    @SerializedName("condition")
    private String condition;

    @SerializedName("information")
    private String information;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("publicUrl")
    private String publicUrl;

    /**
     * A flag that is absent from the JSON reads as false, the same as an explicit false.
     */
    @SerializedName("isCondition")
    private boolean isCondition;

    @SerializedName("isInformation")
    private boolean isInformation;

    /**
     * Null when the key is absent. An empty JSON array gives an empty list instead.
     */
    @SerializedName("thumbnails")
    private List<MediaMapper> thumbnails;

    /**
     * The prices are primitive doubles, so a key missing from the JSON also reads as 0. Absent and
     * none therefore cannot be told apart here.
     */
    @SerializedName("normalPrice")
    private double normalPrice;

    @SerializedName("memberPrice")
    private double memberPrice;

    /**
     * Comparing these doubles with 0 is exact, because both the default and a zero sent by the
     * server are exactly 0.0.
     */
    @SerializedName("normalPromoPrice")
    private double normalPromoPrice;

    @SerializedName("memberPromoPrice")
    private double memberPromoPrice;

    public String getReviewId() {
        return reviewId;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getCondition() {
        return condition;
    }

    public String getInformation() {
        return information;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getPublicUrl() {
        return publicUrl;
    }

    public boolean isCondition() {
        return isCondition;
    }

    public boolean isInformation() {
        return isInformation;
    }

    public List<MediaMapper> getThumbnails() {
        return thumbnails;
    }

    public double getNormalPrice() {
        return normalPrice;
    }

    public double getMemberPrice() {
        return memberPrice;
    }

    public double getNormalPromoPrice() {
        return normalPromoPrice;
    }

    public double getMemberPromoPrice() {
        return memberPromoPrice;
    }
}
