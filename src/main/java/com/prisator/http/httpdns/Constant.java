/*
 * Holds the account ID and secret key that OkHttpDns passes to the HttpDns service.
 */
package com.prisator.http.httpdns;

public class Constant {
    public static final String ALI_ACCOUNT_ID = "YOUR_ALI_ACCOUNT_ID";
    public static final String ALI_SECRET_KEY = "YOUR_ALI_SECRET_KEY";
}
