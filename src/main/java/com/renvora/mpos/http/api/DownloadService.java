/*
 * Retrofit GET of any full URL, returning the raw body for the caller to read.
 */
package com.renvora.mpos.http.api;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface DownloadService {
    @GET
    Observable<ResponseBody> download(@Url String url);
}
