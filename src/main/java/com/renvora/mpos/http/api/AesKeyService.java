/*
 * Retrofit service posting a JSON body to the cypher download path, returning the reply as a
 * wrapped string.
 */
package com.renvora.mpos.http.api;

import com.renvora.mpos.bean.response.RouterResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AesKeyService {

    @POST("h/user-srv/downCypher")
    Observable<RouterResponse<String>> requestAesKey(@Body RequestBody json);


}
