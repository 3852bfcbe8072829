/*
 * Wraps another ResponseBody, passing through its content type and length, and counts bytes as
 * they are read so a DownloadCallback receives whole-percent progress. source() wraps the inner
 * source only once, so every reader shares one counting stream. Each read adds its chunk to a
 * running total, and onProgress is posted to the main thread only when the integer percent rises
 * above the last one reported, which mProgress keeps between reads.
 */
package com.renvora.mpos.http.download;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * <p>
 * Body for download
 */
public class DownloadResponseBody extends ResponseBody {
    private ResponseBody responseBody;
    private DownloadCallback downloadCallback;
    private BufferedSource bufferedSource;
    /**
     * Last percent reported; it starts at 0, so the first report comes at 1%.
     */
    private int mProgress;

    public DownloadResponseBody(ResponseBody responseBody, DownloadCallback downloadCallback) {
        this.responseBody = responseBody;
        this.downloadCallback = downloadCallback;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Cached after the first call, so repeated calls return the same stream and bytes are
        // counted only once.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }

        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);

                //read returns -1 at the end of the stream
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;

                if (bytesRead != -1) {
                    // Integer division truncates: 250,000 of 1,000,000 bytes gives 25,000,000 /
                    // 1,000,000 = 25.
                    final int progress = (int) ((totalBytesRead * 100) / responseBody.contentLength());
                    // Only a strictly higher percent is reported, so many small reads within one
                    // percent trigger a single callback.
                    if (progress > mProgress) {
                        mProgress = progress;
                        notiProgress(mProgress, totalBytesRead);
                    }
                }

                return bytesRead;
            }
        };
    }

    private void notiProgress(int progress, long finalFileSizeDownloaded) {
        // read runs on whatever thread consumes the stream; posting through a main-looper Handler
        // delivers onProgress on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadCallback != null) {
                    downloadCallback.onProgress(progress, finalFileSizeDownloaded);
                }
            }
        });
    }
}
