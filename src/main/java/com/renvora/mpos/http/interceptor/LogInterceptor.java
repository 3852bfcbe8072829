/*
 * Logs every request, and for POST calls also the reply, without changing either one. A POST body
 * is copied into a buffer and formatted as JSON when it looks like text. Multipart uploads log
 * only the URL and headers. The reply is read through peekBody, so the caller still receives the
 * full stream. The log line also gives the time spent in chain.proceed.
 */
package com.renvora.mpos.http.interceptor;

import com.renvora.mpos.util.JsonUtil;
import com.renvora.mpos.util.LogUtil;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class LogInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        long t1 = System.nanoTime();
        String method = request.method();
        if ("POST".equals(method)) {
            // instanceof is false for a null body, so a POST without a body logs nothing before it
            // is sent.
            if (request.body() instanceof RequestBody) {
                RequestBody requestBody = request.body();
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                Charset charset = UTF8;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(UTF8);
                }
                // The clone is read so the original buffer keeps its bytes for isPlaintext.
                String requestBodyMessage = buffer.clone().readString(charset);
                if (isPlaintext(buffer)) {
                    if (requestBody instanceof MultipartBody) {
                        LogUtil.d(String.format("上传文件: %s %n\n %n%s",
                                request.url(),request.headers()));
                    } else {
                        String jsonLog = JsonUtil.jsonFormat(requestBodyMessage);
                        LogUtil.d(String.format("请求数据: %s %n:\n%s\n %n%s",
                                request.url(), jsonLog, request.headers()));
                    }
                }
            }
        } else {
            LogUtil.d(String.format("发送请求 %s %n%s",
                    request.url(),  request.headers()));
        }
        Response response = chain.proceed(request);
        long t2 = System.nanoTime();
        // peekBody copies at most 1 MiB (1,048,576 bytes). Longer replies are logged cut short,
        // while the real body stays unread for the caller.
        ResponseBody responseBody = response.peekBody(1024 * 1024);
        if ("POST".equals(method)) {
            String jsonLog = JsonUtil.jsonFormat(responseBody.string());
            // Nanoseconds are divided by 1e6 to give milliseconds. For example, 12,345,678 ns is
            // printed as 12.3ms.
            LogUtil.d(String.format("接收响应: %s %n\n%s\n %.1fms %n%s",
                    response.request().url(),
                    jsonLog,
                    (t2 - t1) / 1e6d,
                    response.headers()));
        }

        return response;
    }

    /**
     * Looks at up to 16 code points within the first 64 bytes. Any control character that is not
     * whitespace, such as NUL, marks the body as binary, while "{\n" passes because a newline
     * counts as whitespace.
     */
    boolean isPlaintext(Buffer buffer) throws EOFException {
        try {
            Buffer prefix = new Buffer();
            buffer.copyTo(prefix, 0L, buffer.size() < 64L ? buffer.size() : 64L);
            for (int i = 0; i < 16 && !prefix.exhausted(); ++i) {
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }
}
