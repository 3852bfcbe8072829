/*
 * Module keys accepted by ApiRouter, each mapped there to its own base URL.
 */
package com.renvora.mpos.http.config;

public class ApiModule {
    public static final String USER = "user";
    public static final String AUTH = "auth";
    public static final String PAY = "pay";
    public static final String BILL = "bill";
    public static final String PLUS = "plus";
}
