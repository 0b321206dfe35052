package com.pelreria.kaybee.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson mapping of one media item: an image, or a YouTube video when youtubeId is set.
 */
public class MediaMapper {

    @SerializedName("thumbnail")
    private String thumbnail;

    /**
     * Null when the JSON has no youtubeId. Gson leaves missing fields null.
     */
    @SerializedName("youtubeId")
    private String youtubeId;

    public String getThumbnail() {
        return thumbnail;
    }

    public String getYoutubeId() {
        return youtubeId;
    }
}
