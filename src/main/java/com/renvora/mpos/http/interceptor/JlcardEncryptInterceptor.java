/*
 * Encrypts the whole JSON body of POST requests under the jlcard root URL with the AES key from
 * AppConfig.jlcardAesKey(). The ciphertext is sent as raw bytes rather than Base64. Replies with
 * status 200 are decrypted the same way. Replies from the key-fetch URL are RSA-decrypted with
 * AppConfig.jlcardPrivateKey() instead, so the caller receives the AES key as plain text. A
 * decrypted reply that is not a JSON object clears the stored AES key.
 */
package com.renvora.mpos.http.interceptor;

import android.text.TextUtils;

import com.prisator.connect.utils.AESUtils;
import com.renvora.mpos.common.AppConfig;
import com.renvora.mpos.util.PrisatorRsaUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONObject;

public class JlcardEncryptInterceptor implements Interceptor {
    /**
     * A single media type is used for both rebuilt bodies.
     */
    MediaType mediaType = MediaType.parse("application/json;charset=UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String content;
        if (chain.request().body() != null) {
            Buffer buffer = new Buffer();
            RequestBody requestBody = chain.request().body();
            requestBody.writeTo(buffer);
            content = buffer.readUtf8();
            buffer.close();

        } else {
            content = "";
        }
        if (isNeedEncrypt(request)) {
            byte[] data = getEncryptBizContext(content);
            RequestBody requestBody = RequestBody.create(mediaType, data);
            // The Content-Length header is reset to the length of the ciphertext.
            request = request.newBuilder()
                    .header("Content-Type", requestBody.contentType().toString())
                    .header("Content-Length", String.valueOf(requestBody.contentLength()))
                    .method(request.method(), requestBody).build();
        }
        Response response = chain.proceed(request);
        ResponseBody responseBody = response.body();
        if (response.code() == 200) {
            if (isNeedEncrypt(request)) {
                // bytes() is used because the reply is binary ciphertext, and decoding it as a
                // string first would corrupt it.
                String result = getDecryptBizContext(responseBody.bytes());
                responseBody = ResponseBody.create(mediaType, result);
                response = response.newBuilder().body(responseBody).build();
            }
        }
        // This runs whatever the status code is. The key URL is excluded in isNeedEncrypt, so
        // responseBody here is still the untouched server body.
        if(isJlcardAesKeyResponse(request)){
            String aesKey = PrisatorRsaUtils.decryptPri(responseBody.string(),AppConfig.jlcardPrivateKey());
            responseBody = ResponseBody.create(mediaType, aesKey);
            response = response.newBuilder().body(responseBody).build();
        }
        return response;
    }

    private boolean isJlcardAesKeyResponse(Request request) {
        // Any exception while reading or matching the URL gives false.
        try {
            String url = request.url().toString();
            if (url.contains(AppConfig.jlCardAesKeyUrl())) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Encrypts the whole request JSON.
     *
     * @param content {"key1"："1","key2":"2"}
     */
    private byte[] getEncryptBizContext(String content) {
        byte[] data = null;
        try {
            // The body is parsed and serialised again before encryption, so key order and spacing
            // may differ from what the caller built. Text that is not a JSON object leaves data
            // null.
            JSONObject jsonObject = new JSONObject(content);
            data = AESUtils.encrypt(AppConfig.jlcardAesKey().getBytes(), jsonObject.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Decrypts the raw response body; a body that is already plain JSON is returned as is.
     */
    private String getDecryptBizContext(byte[] data) {
        String biz_content = "";
        try {
            biz_content = new String(data);
            // A reply that already looks like a JSON object is returned without decryption, so
            // plain replies pass straight through.
            if (biz_content.startsWith("{") && biz_content.endsWith("}")) {
                return biz_content;
            }
            data = AESUtils.decrypt(AppConfig.jlcardAesKey().getBytes(), data);
            biz_content = new String(data, "utf-8").trim();
            // As in the gateway interceptor, non-JSON output is taken as a sign of a wrong key,
            // and the key is cleared for later calls.
            if (!biz_content.startsWith("{") || !biz_content.endsWith("}")) {
                AppConfig.setjlcardAesKey("");
            }
            return biz_content;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure leaves the caller with an empty reply body.
            biz_content = "";
        }
        return biz_content;
    }

    /**
     * The key-fetch and upload URLs are excluded before the root test, because both would
     * otherwise match the root. Matching is by substring.
     */
    private boolean isNeedEncrypt(Request request) {
        if (request == null) {
            return false;
        }
        if (!"POST".equals(request.method())) {
            return false;
        }
        String url = request.url().toString();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains(AppConfig.jlCardAesKeyUrl())) {
            return false;
        }
        if (url.contains(AppConfig.jlCardUploadPicUrl())) {
            return false;
        }
        if (url.contains(AppConfig.jlcardRootUrl(""))) {
            return true;
        }
        return false;
    }


}
