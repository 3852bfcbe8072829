/*
 * Maps a response body to its full text, with no envelope parsing or return-code checks.
 */
package com.renvora.mpos.http.consumer;

import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

public class HttpStringFunction implements Function<ResponseBody, String> {
    @Override
    public String apply(ResponseBody responseBody) throws Exception {
        return responseBody.string();
    }
}
