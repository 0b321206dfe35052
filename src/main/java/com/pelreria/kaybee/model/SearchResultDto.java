package com.pelreria.kaybee.model;

import com.google.gson.annotations.SerializedName;

import java.sql.Timestamp;
import java.util.List;

/**
 * A page of search results as the server sends it: total counts the items in this page and
 * totalAll all the items there are.
 */
public class SearchResultDto<T> {

    @SerializedName("total")
    private int total;

    @SerializedName("totalAll")
    private int totalAll;

    @SerializedName("totalAdminAll")
    private int totalAdminAll;

    @SerializedName("result")
    private List<T> result;

    /**
     * The JSON key is spelled "requstTime"; it must match the server exactly.
     */
    @SerializedName("requstTime")
    private Timestamp requestTime;

    @SerializedName("message")
    private String message;

    @SerializedName("messageCode")
    private String messageCode;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotalAll() {
        return totalAll;
    }

    public void setTotalAll(int totalAll) {
        this.totalAll = totalAll;
    }

    public int getTotalAdminAll() {
        return totalAdminAll;
    }

    public void setTotalAdminAll(int totalAdminAll) {
        this.totalAdminAll = totalAdminAll;
    }

    public List<T> getResult() {
        return result;
    }

    public void setResult(List<T> result) {
        this.result = result;
    }

    public Timestamp getRequestTime() {
        return requestTime;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageCode() {
        return messageCode;
    }
}
