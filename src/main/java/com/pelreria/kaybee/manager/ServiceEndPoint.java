package com.pelreria.kaybee.manager;

/**
 * Full URLs of the server's endpoints. HOST is the one server-address setting.
 */
public class ServiceEndPoint {
    /**
     * Every endpoint below is built from this when the class loads. It ends with a slash because
     * the paths have none at the front.
     */
    public static final String HOST = "http://localhost:8089/";

    public static final String GET_PROFILE = HOST + "api/profile";
    public static final String GET_REVIEWS = HOST + "api/reviews";
    public static final String GET_NEWS = HOST + "api/news";
    public static final String GET_AGENTS = HOST + "api/agents";

    public static final String REGISTER = HOST + "api/device/register";
    public static final String UNREGISTER = HOST + "api/device/unregister";
    public static final String NOTIFICATION_READ = HOST + "api/notification/read";

    /**
     * Scan checks: dealer (ResultDto.ScanType.CODE14), agent location update (CODE16) and
     * product (CODE18).
     */
    public static final String CHECK_DEALER = HOST + "api/scan/dealer";
    public static final String CHECK_LOCATION = HOST + "api/scan/location";
    public static final String CHECK_PRODUCT = HOST + "api/scan/product";
}
