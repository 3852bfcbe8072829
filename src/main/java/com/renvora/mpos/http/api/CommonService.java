/*
 * Retrofit calls that take the full URL per call: a GET, and a POST with a caller-built body; both
 * return the raw response body.
 */
package com.renvora.mpos.http.api;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface CommonService {
    @GET("")
    Observable<ResponseBody> get(@Url String url);
    @POST("")
    Observable<ResponseBody> request(@Url String url, @Body RequestBody body);
}
