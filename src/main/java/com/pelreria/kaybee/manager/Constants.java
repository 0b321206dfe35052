package com.pelreria.kaybee.manager;

/**
 * Date patterns shared by Gson, Joda-Time and SimpleDateFormat.
 */
public class Constants {
    /**
     * Timestamps as the server sends them.
     */
    public static final String IN_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Date shown in a news row.
     */
    public static final String OUT_DATE_FORMAT = "dd MMM yyyy";
    /**
     * What DateHelper.strToDateTime parses once the "T" is replaced by a space.
     */
    public static final String COMMON_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
}
