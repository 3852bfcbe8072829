/*
 * Lets the request run, then swaps the response body for a DownloadResponseBody wrapping the
 * original. Progress therefore reaches the callback as the caller reads the body, not when the
 * response headers arrive.
 */
package com.renvora.mpos.http.interceptor;

import com.renvora.mpos.http.download.DownloadCallback;
import com.renvora.mpos.http.download.DownloadResponseBody;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Reports the progress of a download to its callback while the body is read.
 */
public class DownloadInterceptor implements Interceptor {
    private final DownloadCallback downloadCallback;

    public DownloadInterceptor(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // Status and headers are kept; only the body object is replaced.
        return response.newBuilder()
                .body(new DownloadResponseBody(response.body(), downloadCallback))
                .build();
    }
}
