/*
 * Holds one news item as Gson fills it from JSON. It has text fields, three flags and a list of
 * media items, each mapped by MediaMapper. There are getters only and no setters, so nothing in
 * the program changes a parsed item afterwards.
 */
package com.pelreria.kaybee.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson mapping of a news item; lastUpdateDateTH is a Buddhist-era timestamp in
 * Constants.IN_DATE_FORMAT, e.g. "2569-05-01T10:00:00".
 */
public class NewsMapper {

    @SerializedName("newsId")
    private String newsId;

    @SerializedName("title")
    private String title;

    @SerializedName("type")
    private String type;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("detail")
    private String detail;

    /**
     * Kept as the raw string. Turning it into a date is left to whoever reads it, using the format
     * noted on the class.
     */
    @SerializedName("lastUpdateDateTH")
    private String lastUpdateDateTH;

    @SerializedName("createUser")
    private String createUser;

    @SerializedName("condition")
    private String condition;

    @SerializedName("information")
    private String information;

    @SerializedName("publicUrl")
    private String publicUrl;

    @SerializedName("userThumbnail")
    private String userThumbnail;

    /**
     * Gson maps JSON true and false here. A key missing from the JSON leaves the field false, the
     * same as an explicit false.
     */
    @SerializedName("isCondition")
    private boolean isCondition;

    @SerializedName("isInformation")
    private boolean isInformation;

    /**
     * The same default applies: when the key is absent, the item reads as not a favourite.
     */
    @SerializedName("isFavorite")
    private boolean isFavorite;

    /**
     * Null when the JSON has no "thumbnails" key, and an empty list for an empty array, so readers
     * need to handle both cases.
     */
    @SerializedName("thumbnails")
    private List<MediaMapper> thumbnails;

    public String getNewsId() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDetail() {
        return detail;
    }

    public String getLastUpdateDateTH() {
        return lastUpdateDateTH;
    }

    public String getCreateUser() {
        return createUser;
    }

    public String getCondition() {
        return condition;
    }

    public String getInformation() {
        return information;
    }

    public String getPublicUrl() {
        return publicUrl;
    }

    public String getUserThumbnail() {
        return userThumbnail;
    }

    public boolean isCondition() {
        return isCondition;
    }

    public boolean isInformation() {
        return isInformation;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public List<MediaMapper> getThumbnails() {
        return thumbnails;
    }
}
