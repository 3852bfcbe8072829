/*
 * Encrypts the "biz_content" field of POST bodies sent to the gateway service URLs, and on a 200
 * reply replaces the encrypted "biz_context" field with its plaintext. intercept reads the whole
 * request body as UTF-8 and asks isNeedEncrypt whether to handle the call. It then swaps the body
 * using getEncryptBizContext, proceeds, and runs getDecryptBizContext on the reply. Both
 * directions use the key from AppConfig.aesKey(), and a decrypted reply that is not a JSON object
 * clears that key. Replies with any other status are logged and passed on unchanged.
 */
package com.renvora.mpos.http.interceptor;

import android.text.TextUtils;
import android.util.Base64;

import com.prisator.connect.utils.AESUtils;
import com.renvora.mpos.common.AppConfig;
import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.weex.constant.WxConstants;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class DataEncryptInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String content;
        // The body is read into memory so it can be parsed as JSON. A request with no body becomes
        // empty text, which fails to parse in getEncryptBizContext and is therefore sent as an
        // empty body.
        if (chain.request().body() != null) {
            Buffer buffer = new Buffer();
            RequestBody requestBody = chain.request().body();
            requestBody.writeTo(buffer);
            content = buffer.readUtf8();
            buffer.close();

        } else {
            content = "";
        }
        MediaType mediaType = MediaType.parse("application/json;charset=UTF-8");

        if (isNeedEncrypt(request)) {
            String encryptBizContext = getEncryptBizContext(content);
            // Null means either no AES key is set or encryption threw. Throwing here ends the call
            // before anything is sent.
            if (encryptBizContext == null) {
                throw new IOException("Request body could not be encrypted");
            }
            RequestBody requestBody = RequestBody.create(mediaType, encryptBizContext);
            // Content-Type and Content-Length are taken from the new body because the ciphertext
            // length differs from the original body's length.
            request = request.newBuilder()
                    .header("Content-Type", requestBody.contentType().toString())
                    .header("Content-Length", String.valueOf(requestBody.contentLength()))
                    .method(request.method(), requestBody).build();
        }
        Response response = chain.proceed(request);
        ResponseBody responseBody = response.body();
        if (response.code() == 200) {
            // The check runs on the rewritten request, which keeps the original method and URL, so
            // it gives the same answer as the check made before sending.
            if (isNeedEncrypt(request)) {
                // string() consumes the original body, so the response has to be rebuilt around
                // the new one.
                responseBody = ResponseBody.create(mediaType, getDecryptBizContext(responseBody.string()));
                response = response.newBuilder().body(responseBody).build();
            }
        } else {
            LogUtil.e("response code： " + response.code() + "url--->" + request.url());
        }
        return response;
    }

    /**
     * Encrypts the "biz_content" field of the request JSON.
     *
     * @param bizContext { biz_content:""}
     */
    private String getEncryptBizContext(String bizContext) {
        try {
            // Example: {"biz_content":"abc","n":1} becomes {"biz_content":"<Base64 of the AES
            // ciphertext of abc>","n":1}. Other fields are kept, and NO_WRAP keeps line breaks out
            // of the Base64 text. A body without the field makes getString throw JSONException.
            JSONObject jsonObject = new JSONObject(bizContext);
            String biz_content = jsonObject.getString("biz_content");
            if (TextUtils.isEmpty(AppConfig.aesKey())) {
                return null;
            }
            byte[] data = AESUtils.encrypt(AppConfig.aesKey().getBytes(), biz_content.getBytes());
            Base64.encodeToString(data, Base64.NO_WRAP);
            biz_content = Base64.encodeToString(data, Base64.NO_WRAP);
            jsonObject.put("biz_content", biz_content);
            return jsonObject.toString();
        } catch (JSONException e) {
            // No gateway envelope (a plain post, a jlcard request or upload): sent as it is.
            return bizContext;
        } catch (Exception e) {
            // Failures other than JSON parsing, such as an error inside AESUtils, fall through to
            // return null, which intercept turns into an IOException.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decrypts the "biz_context" field of the response JSON.
     *
     * @param bizContext {biz_context:""}
     */
    private String getDecryptBizContext(String bizContext) {
        try {
            // Any failure, including a missing "biz_context" field or bad Base64, returns the
            // reply text unchanged.
            JSONObject jsonObject = new JSONObject(bizContext);
            String biz_context = jsonObject.getString("biz_context");
            byte[] data = AESUtils.decrypt(AppConfig.aesKey().getBytes(), Base64.decode(biz_context, Base64.NO_WRAP));
            biz_context = new String(data).trim();
            // Text not wrapped in braces is treated as a sign of a wrong key, so the key is
            // cleared. Later encrypted requests then fail in intercept until a key is set again,
            // but this reply still carries the decrypted text.
            if (!biz_context.startsWith("{") || !biz_context.endsWith("}")) {
                AppConfig.setAesKey("");
            }
            jsonObject.put("biz_context", biz_context);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bizContext;
    }

    /**
     * The exclusions are tested before the service roots, so a URL that contains both an excluded
     * path and a service root is not encrypted. Every test is a substring match on the full URL.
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
        if (url.contains("h/user-srv/downCypher")) {
            return false;
        }
        if (url.contains(AppConfig.uploadPicUrl())) {
            return false;
        }
        if (url.contains(WxConstants.WEEX_UPDATE_URL)) {
            return false;
        }
        if (url.contains(AppConfig.authUrl())) {
            return true;
        }
        if (url.contains(AppConfig.userUrl())) {
            return true;
        }
        if (url.contains(AppConfig.plusUrl())) {
            return true;
        }
        if (url.contains(AppConfig.billUrl())) {
            return true;
        }
        if (url.contains(AppConfig.payUrl())) {
            return true;
        }

        return false;
    }


}
