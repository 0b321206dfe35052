/*
 * Generic envelope for a JSON service response, mapped by Gson through @SerializedName keys. It
 * holds a typed result payload, three counters, a request time, message strings and an exception
 * text. scanType carries no annotation, so Gson would match it by its field name.
 */
package com.pelreria.kaybee.model;

import com.google.gson.annotations.SerializedName;

import java.sql.Timestamp;

public class ResultDto<T> {
    /**
     * Three scan variants. Nothing in this class assigns one except setScanType.
     */
    public enum ScanType{
        CODE14, CODE16, CODE18
    }
    private ScanType scanType;
    public ScanType getScanType() {
        return scanType;
    }

    public void setScanType(ScanType scanType) {
        this.scanType = scanType;
    }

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

    /**
     * These counters are primitives, so they stay 0 when their key is missing from the JSON.
     */
    @SerializedName("total")
    private int total;

    @SerializedName("totalAll")
    private int totalAll;

    @SerializedName("totalAdminAll")
    private int totalAdminAll;

    /**
     * Gson needs a TypeToken that names the concrete T to build this payload; without one, JSON
     * objects arrive as generic maps.
     */
    @SerializedName("result")
    private T result;

    /**
     * The JSON key is spelled requstTime, unlike the field name. This annotation string decides
     * which key is read, so changing it changes the binding.
     */
    @SerializedName("requstTime")
    private Timestamp requestTime;

    /**
     * Each of these strings stays null when its key is absent.
     */
    @SerializedName("message")
    private String message;

    @SerializedName("messageCode")
    private String messageCode;

    @SerializedName("referData")
    private String referData;

    @SerializedName("messageData")
    private String messageData;

    /**
     * The server's exception arrives as plain text, not as a Throwable.
     */
    @SerializedName("exception")
    private String exception;

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public Timestamp getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(Timestamp requestTime) {
        this.requestTime = requestTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageCode() {
        return messageCode;
    }

    public void setMessageCode(String messageCode) {
        this.messageCode = messageCode;
    }

    public String getReferData() {
        return referData;
    }

    public void setReferData(String referData) {
        this.referData = referData;
    }

    public String getMessageData() {
        return messageData;
    }

    public void setMessageData(String messageData) {
        this.messageData = messageData;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }
}
