/*
 * Downloads a file from an http URL into the app's external files directory and reports to a
 * DownloadListener. with(context).url(...).start(listener) builds a manager and runs one RxJava
 * chain. The chain validates the URL and looks for a file already saved under the URL's hash. It
 * then either returns that path or downloads through a new Retrofit service and writes the body
 * with DownloadFileUtil. The download and write run on the io scheduler, and the success and error
 * callbacks arrive on the main thread.
 */
package com.prisator.http.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.prisator.http.download.utils.DownloadFileUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class DownloadManager {
    private static final String TAG = "DownloadManager";
    private String url;
    private Context context;
    private DownloadListener downloadProgressListener;

    private DownloadManager(Build build) {
        context = build.context;
        url = build.url;
        downloadProgressListener = build.downloadListener;
    }

    public static Build with(Context context) {
        return new Build(context);
    }

    private static DownLoadService getDownloadService(String url, DownloadListener listener) {
        HttpUrl httpUrl = HttpUrl.get(url);
        String scheme = httpUrl.scheme();
        String host = httpUrl.host();
        String baseUrl = scheme + "://" + host + "/";

        Retrofit retrofit = new Retrofit.Builder()
                .client(new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).addInterceptor(new DownloadInterceptor(listener)).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
        DownLoadService service = retrofit.create(DownLoadService.class);
        return service;
    }

    private void start() {
        // Emits one pair: true with a local path when the file exists, or false with the URL to
        // download; an empty or non-http URL ends the chain with an error instead.
        Observable.create(new ObservableOnSubscribe<Pair<Boolean, String>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<Boolean, String>> emitter) throws Exception {
                // 是否要下载
                // 下载链接为空，不继续向下运行
                if (TextUtils.isEmpty(url)) {
                    emitter.onError(new Exception("下载链接不能为空"));
                    return;
                }
                // 下载链接格式不正确，不继续向下运行
                if (!url.startsWith("http")) {
                    emitter.onError(new Exception("下载链接格式不正确"));
                    return;
                }
                // 判断是文件是否存在
                String absolutePath = DownloadFileUtil.checkIsExists(context, url);
                if (!TextUtils.isEmpty(absolutePath)) {
                    emitter.onNext(Pair.create(true, absolutePath));
                } else {
                    emitter.onNext(Pair.create(false, url));
                }
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // onStart fires at subscription, before the URL checks run.
                        if (downloadProgressListener != null) {
                            downloadProgressListener.onStart();
                        }
                    }
                })
                .flatMap(new Function<Pair<Boolean, String>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(final Pair<Boolean, String> destPath) throws Exception {
                        // Only the false case goes to the network; the request and the write run
                        // on the io scheduler because writeCache blocks on stream reads.
                        if (!destPath.first) {
                            return getDownloadService(destPath.second, downloadProgressListener)
                                    .download(destPath.second)
                                    .map(new Function<ResponseBody, String>() {
                                        @Override
                                        public String apply(ResponseBody responseBody) throws Exception {
                                            // writeCache returns the saved file's absolute path;
                                            // RxJava 2 does not accept a null from map, so a null
                                            // return reaches the error consumer.
                                            return DownloadFileUtil.writeCache(context, responseBody, destPath.second);
                                        }
                                    }).subscribeOn(Schedulers.io());
                        }
                        Log.d(TAG, "apply: 文件已经存在");
                        // An existing file skips the network and reaches the listener as its path.
                        return Observable.just(destPath.second);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String s) throws Exception {
                                   if (downloadProgressListener != null) {
                                       // An empty path is reported as a write failure with code
                                       // -1.
                                       if (!TextUtils.isEmpty(s)) {
                                           downloadProgressListener.onSuccess(s);
                                       } else {
                                           downloadProgressListener.onError("-1", "写入失败");
                                       }
                                   }

                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.d(TAG, "accept: ");
                                throwable.printStackTrace();
                                // Every error, from the URL checks, the request or the write,
                                // reaches the listener as code -1 with a fixed message; the
                                // throwable itself is only printed.
                                if (downloadProgressListener != null) {
                                    downloadProgressListener.onError("-1", "下载失败");
                                }
                            }
                        });

    }

    public static class Build {
        private Context context;
        private String url;
        private DownloadListener downloadListener;

        private Build(Context context) {
            // Keeps the application context, so a long download does not hold on to an Activity.
            this.context = context.getApplicationContext();
        }

        public Build url(String url){
            this.url = url;
            return this;
        }
        /**
         * Stores the listener and starts one download; it must come last, since the manager copies
         * the url set before it.
         */
        public void start(DownloadListener downloadListener) {
            this.downloadListener = downloadListener;
            new DownloadManager(this).start();
        }
    }
}
