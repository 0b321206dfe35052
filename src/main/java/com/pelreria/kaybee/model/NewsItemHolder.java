/*
 * Plain view model for one news entry, filled field by field through setters, as
 * ServiceHelper.convertNewsData does from a NewsMapper. In that conversion most text fields have
 * null or empty replaced by "", while the news id, type, public URL and thumbnail list pass
 * through unchanged and may be null. The boolean accessors pair isX getters with setIsX setters.
 */
package com.pelreria.kaybee.model;

import java.util.Date;
import java.util.List;

public class NewsItemHolder {
    private String profileName;
    /**
     * Display text that convertNewsData produces with DateHelper.getDateStrFormat. lastUpdateDate
     * holds the same source string parsed into a Date.
     */
    private String lastUpdate;
    private String detail;
    private String newsImageUrl;
    private String profileImageUrl;
    /**
     * Kept as text. convertNewsData never sets it, so items built there leave it null.
     */
    private String loveCount;
    private String newsId;
    private String type;
    /**
     * Reached only through getInfomation and setInfomation.
     */
    private String Infomation;
    private String condition;
    private boolean isFavorite;
    /**
     * These two flags are copied from the mapper and are separate from the information and
     * condition text fields.
     */
    private boolean isInformation;
    private boolean isCondition;
    private String title;
    private String publicUrl;
    /**
     * The setter stores the given list reference, so changes to that list show up here.
     */
    private List<MediaMapper> thumbnails;
    /**
     * Comes from DateHelper.strToDateTime, which returns null when parsing fails, so it can be
     * null.
     */
    private Date lastUpdateDate;
    /**
     * convertNewsData stores "" here in place of null.
     */
    private String userThumbnail;


    public String getUserThumbnail() {
        return userThumbnail;
    }

    public void setUserThumbnail(String userThumbnail) {
        this.userThumbnail = userThumbnail;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getPublicUrl() {
        return publicUrl;
    }

    public void setPublicUrl(String publicUrl) {
        this.publicUrl = publicUrl;
    }

    public String getNewsId() {
        return newsId;
    }

    public List<MediaMapper> getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(List<MediaMapper> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean isCondition() {
        return isCondition;
    }

    public void setIsCondition(boolean isCondition) {
        this.isCondition = isCondition;
    }

    public boolean isInformation() {
        return isInformation;
    }

    public void setIsInformation(boolean isInformation) {
        this.isInformation = isInformation;
    }

    public String getInfomation() {
        return Infomation;
    }

    public void setInfomation(String infomation) {
        Infomation = infomation;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getNewsImageUrl() {
        return newsImageUrl;
    }

    public void setNewsImageUrl(String newsImageUrl) {
        this.newsImageUrl = newsImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getLoveCount() {
        return loveCount;
    }

    public void setLoveCount(String loveCount) {
        this.loveCount = loveCount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
