/*
 * Maps any request failure to a JLException by testing the failure's type in a fixed order. An
 * HTTP status becomes its code; parse, timeout and connection failures get one of three negative
 * codes. A JLException passes through unchanged, and anything else is wrapped.
 */
package com.renvora.mpos.http.error;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * Turns any failure of a request into a JLException with a code and a message for the user.
 */
public class ExceptionHandle {
    public static final String PARSE_ERROR = "-1001";
    public static final String NETWORK_ERROR = "-1002";
    public static final String TIMEOUT_ERROR = "-1003";

    public static JLException handleException(Throwable e) {
        if (e instanceof JLException) {
            return (JLException) e;
        }
        if (e instanceof HttpException) {
            // The status code doubles as the error code, e.g. a 404 gives code "404" with 404
            // inside the message.
            return new JLException(String.valueOf(((HttpException) e).code()), "网络错误(" + ((HttpException) e).code() + ")");
        }
        if (e instanceof JSONException || e instanceof JsonParseException) {
            return new JLException(PARSE_ERROR, "数据解析错误");
        }
        // SocketTimeoutException is itself an IOException, so this test must stay above the
        // IOException one or timeouts would be reported as connection failures.
        if (e instanceof SocketTimeoutException) {
            return new JLException(TIMEOUT_ERROR, "网络连接超时");
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException || e instanceof IOException) {
            return new JLException(NETWORK_ERROR, "网络连接失败");
        }
        // Unrecognised failures keep their original cause inside the JLException.
        return new JLException(e);
    }
}
