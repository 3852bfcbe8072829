package com.renvora.mpos.http;

import android.text.TextUtils;

import com.renvora.mpos.bean.response.RouterResponse;
import com.renvora.mpos.common.AppConfig;
import com.renvora.mpos.http.api.AesKeyService;
import com.renvora.mpos.http.api.CommonService;
import com.renvora.mpos.http.api.UploadService;
import com.renvora.mpos.http.compose.HttpResponseFunc;
import com.renvora.mpos.http.compose.RequestFactory;
import com.renvora.mpos.http.compose.RxSchedulers;
import com.renvora.mpos.http.error.AesKeyError;
import com.renvora.mpos.http.interceptor.DataEncryptInterceptor;
import com.renvora.mpos.http.interceptor.HeaderInterceptor;
import com.renvora.mpos.http.interceptor.JlcardEncryptInterceptor;
import com.renvora.mpos.http.interceptor.LogInterceptor;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's network calls. Each call builds its client, so the session cookie that
 * HeaderInterceptor reads when it is made is the current one. Gateway calls first make sure the
 * AES key is there (downloading it from h/user-srv/downCypher), jlcard calls their own key.
 * Answers arrive on the main thread; failures as a JLException (ExceptionHandle).
 */
public class HttpClient {
    private static final int TIMEOUT_SECONDS = 30;

    private static <T> T service(Class<T> type) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new LogInterceptor())
                .addInterceptor(new DataEncryptInterceptor())
                .addInterceptor(new JlcardEncryptInterceptor())
                .build();
        return new Retrofit.Builder()
                .baseUrl(AppConfig.baseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(type);
    }

    private static Observable<ResponseBody> onHttp(Observable<ResponseBody> call) {
        return call.onErrorResumeNext(new HttpResponseFunc()).compose(RxSchedulers.applyObservableHttp());
    }

    /**
     * A gateway call: bizJson goes into biz_content of the envelope, encrypted with the AES key.
     */
    public static Observable<ResponseBody> request(String url, String bizJson) {
        return onHttp(aesKey().flatMap(key -> service(CommonService.class)
                .request(url, RequestFactory.createJsonBody(bizJson))));
    }

    /**
     * The stored AES key, or the key downloaded now when none is stored.
     */
    public static Observable<String> aesKey() {
        return Observable.defer(() -> {
            if (!TextUtils.isEmpty(AppConfig.aesKey())) {
                return Observable.just(AppConfig.aesKey());
            }
            return service(AesKeyService.class)
                    .requestAesKey(RequestFactory.createJsonBody("{}"))
                    .map((RouterResponse<String> response) -> {
                        String key = response.getBiz_context();
                        if (!response.isOk() || TextUtils.isEmpty(key)) {
                            AesKeyError error = new AesKeyError();
                            error.setErrorCode(response.getRet_code());
                            error.setMessage(response.getRet_msg());
                            throw error;
                        }
                        AppConfig.setAesKey(key);
                        return key;
                    });
        });
    }

    public static Observable<ResponseBody> get(String url) {
        return onHttp(service(CommonService.class).get(url));
    }

    /**
     * A plain JSON post, without the gateway envelope.
     */
    public static Observable<ResponseBody> originalRequest(String url, String json) {
        return onHttp(service(CommonService.class).request(url, RequestFactory.createOriginalJsonBody(json)));
    }

    /**
     * Uploads a picture to the app's upload address; picType as the server files it.
     */
    public static Observable<ResponseBody> upload(String filePath, String picType) {
        return onHttp(service(UploadService.class)
                .uploadFile(AppConfig.uploadPicUrl(), RequestFactory.createUploadBody(filePath, picType)));
    }

    /**
     * Uploads the file a page gives, {"url","file_name","file_base64","params","headers"}, to its
     * url.
     */
    public static Observable<ResponseBody> upload(String jsJson) {
        return onHttp(Observable.defer(() -> service(UploadService.class)
                .uploadFile(new JSONObject(jsJson).optString("url"), RequestFactory.createUploadBody(jsJson))));
    }

    public static Observable<ResponseBody> jlcardRequest(String url, String bodyJson) {
        return onHttp(jlcardAesKey().flatMap(key -> service(CommonService.class)
                .request(url, RequestFactory.createJlcardJsonBody(bodyJson))));
    }

    public static Observable<ResponseBody> jlcardUpload(String filePath) {
        return onHttp(service(UploadService.class)
                .uploadFile(AppConfig.jlCardUploadPicUrl(), RequestFactory.createJlCardUploadBody(filePath)));
    }

    /**
     * The jlcard key: JlcardEncryptInterceptor decrypts the downloaded one with the app's RSA key.
     */
    private static Observable<String> jlcardAesKey() {
        return Observable.defer(() -> {
            if (!TextUtils.isEmpty(AppConfig.jlcardAesKey())) {
                return Observable.just(AppConfig.jlcardAesKey());
            }
            return service(CommonService.class)
                    .request(AppConfig.jlCardAesKeyUrl(), RequestFactory.createJlcardJsonBody("{}"))
                    .map(body -> {
                        String key = body.string().trim();
                        if (TextUtils.isEmpty(key)) {
                            throw new AesKeyError();
                        }
                        AppConfig.setjlcardAesKey(key);
                        return key;
                    });
        });
    }
}
