/*
 * Endpoint constants for each backend, grouped by service with release, debug and pre-release
 * variants. Base URLs end in a slash so NetApi paths append straight on, while the upload URLs are
 * complete endpoints instead. Nothing here chooses a variant, and the version-check and JLCard
 * fields are not final, so other code can reassign them at run time.
 */
package com.renvora.mpos.http.config;

public class NetConfig {
    /**
     * The scheme-less domain constants below match the hosts of the pay release and debug base
     * URLs.
     */
    public static final String URL_PAY_RELEASE = "https://trans-api.paysvc.example/";
    public static final String URL_PAY_DEBUG = "https://trans-api-dev.paysvc.example/";
    public static final String URL_PAY_PRE = "https://trans-api-pre.paysvc.example/";

    public static final String URL_PLUS_RELEASE = "https://marketing-api.paysvc.example/";
    public static final String URL_PLUS_DEBUG = "https://marketing-api-dev.paysvc.example/";
    public static final String URL_PLUS_PRE = "https://marketing-api-pre.paysvc.example/";

    public static final String URL_BILL_RELEASE = "https://finance-api.paysvc.example/";
    public static final String URL_BILL_DEBUG = "https://finance-api-dev.paysvc.example/";
    public static final String URL_BILL_PRE = "https://finance-api-pre.paysvc.example/";

    public static final String URL_USER_RELEASE = "https://login-api.paysvc.example/";
    public static final String URL_USER_DEBUG = "https://login-api-dev.paysvc.example/";
    public static final String URL_USER_PRE = "https://login-api-pre.paysvc.example/";

    public static final String URL_AUTH_RELEASE = "https://setting-api.paysvc.example/";
    public static final String URL_AUTH_DEBUG = "https://setting-api-dev.paysvc.example/";
    public static final String URL_AUTH_PRE = "https://setting-api-pre.paysvc.example/";

    /**
     * Complete endpoint rather than a base URL to join with an API path.
     */
    public static final String UPLOAD_PIC_URL_RELEASE = "https://upload.paysvc.example/open/file/upload";
    public static final String UPLOAD_PIC_URL_DEBUG = "http://172.20.6.23:8999/open/file/upload";

    /**
     * Bare IP addresses and hostnames with no scheme or path, kept alongside the pay ports below.
     */
    public static final String IP_PAY_RELEASE = "203.0.113.152";
    public static final String IP_PAY_DEBUG = "203.0.113.48";

    public static final String DOMIAIN_PAY_RELEASE = "trans-api.paysvc.example";
    public static final String DOMIAIN_PAY_DEBUG = "trans-api-dev.paysvc.example";

    /**
     * Both pay variants use the standard HTTPS port.
     */
    public static final int PORT_PAY_RELEASE = 443;
    public static final int PORT_PAY_DEBUG = 443;

    /**
     * Non-standard ports are written into these URLs, so no separate port field applies to them.
     */
    public static  String CHECK_VERSION_URL = "https://openapi.paysvc.example/access/basedata/BDA001/";
    public static  String CHECK_VERSION_URL_DEBUG = "https://postest.paysvc.example:8899/access/basedata/BDA001/";



    public static String JLCARD_BASE_URL_RELEASE = "https://loan-api.paysvc.example:3980/loan/";
    public static String JLCARD_BASE_URL_DEBUG = "http://172.20.8.15:50001/loan/";
    public static String JLCARD_BASE_URL_PRE = "https://loan-api-pre.paysvc.example:3981/loan/";

    public static String JLCARD_UPLOAD_PIC_URL_RELEASE = "http://file.paysvc.example:8067/uploadMerchantPhoto.php";
    public static String JLCARD_UPLOAD_PIC_URL_DEBUG = "http://172.20.5.155:80/uploadFile.php";

}
