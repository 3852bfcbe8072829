/*
 * Downloads a file through a Retrofit DownloadService, writes the response body to disk with
 * FileWriter, and reports either the saved path or an error code and message to a
 * DownloadCallback. The two-argument download passes a null path, which makes FileWriter generate
 * the file name. download builds a new service on every call and binds that call's callback into
 * the interceptor. downloadWithoutProgress builds one service with a null callback, caches it in
 * the static field and reuses it on later calls. Every failure is turned into a JLException by
 * ExceptionHandle before onError is called.
 */
package com.renvora.mpos.http.download;

import com.renvora.mpos.common.AppConfig;
import com.renvora.mpos.http.api.DownloadService;
import com.renvora.mpos.http.compose.RxSchedulers;
import com.renvora.mpos.http.error.ExceptionHandle;
import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.http.interceptor.DownloadInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 下载管理器
 */
public class DownLoadManager {
    /**
     * Used only by downloadWithoutProgress; download never reads it and builds its own service
     * each time.
     */
    private static DownloadService downloadService;

    public DownLoadManager() {
    }

    public static void download(String fileUrl, DownloadCallback downloadCallback) {
        download(fileUrl, null, downloadCallback);
    }

    public static void download(String fileUrl, String filePath, final DownloadCallback downloadCallback) {
        // A fresh service is built here rather than reusing the cached one, because the cached one
        // was created with a null callback in its interceptor.
        getDownloadService(downloadCallback).download(fileUrl)
                .compose(RxSchedulers.applyObservableHttp())
                .map(responseBody -> FileWriter.writeResponseBodyToDisk(responseBody, filePath))
                .subscribe(
                        s -> {

                            if (downloadCallback != null) {
                                downloadCallback.onSucess(s);
                            }

                        },
                        throwable -> {
                            // Catches failures from the request and also the Exception thrown by
                            // FileWriter inside map, turning them into a code and message.
                            JLException JLException = ExceptionHandle.handleException(throwable);

                            if (downloadCallback != null) {
                                downloadCallback.onError(JLException.errorCode, JLException.message);
                            }
                        }
                );


    }

    /**
     * Builds an OkHttp client whose DownloadInterceptor holds the given callback (null is
     * accepted), then a Retrofit instance on AppConfig.baseUrl(), with Gson conversion and the
     * RxJava2 adapter that lets download return an Rx type.
     */
    private static DownloadService getDownloadService(DownloadCallback downloadCallback) {
        DownloadInterceptor downloadInterceptor = new DownloadInterceptor(downloadCallback);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(downloadInterceptor);


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.baseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(builder.build())
                .build();

        DownloadService downloadService = retrofit.create(DownloadService.class);
        return downloadService;
    }

    public static void downloadWithoutProgress(String fileUrl, String filePath, DownloadCallback downloadCallback) {
        // The first call creates the shared service with no callback; later calls reuse it.
        if (downloadService == null) {
            downloadService = getDownloadService(null);
        }

        downloadService.download(fileUrl)
                .compose(RxSchedulers.applyObservableHttp())
                .map(responseBody -> FileWriter.writeResponseBodyToDisk(responseBody, filePath))
                .subscribe(
                        (String s) -> {

                            if (downloadCallback != null) {
                                downloadCallback.onSucess(s);
                            }
                        },
                        throwable -> {
                            JLException JLException = ExceptionHandle.handleException(throwable);

                            if (downloadCallback != null) {
                                downloadCallback.onError(JLException.errorCode, JLException.message);
                            }
                        }
                );
    }
}
