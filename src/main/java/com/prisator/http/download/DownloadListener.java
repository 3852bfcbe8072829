/*
 * Download callbacks: onStart and onProgress default to no-ops, while onSuccess and onError must
 * be implemented.
 */
package com.prisator.http.download;

public abstract class DownloadListener {
    public void onStart() {

    }

    public void onProgress(int progress, long total, long downloaded) {

    }

    public abstract void onSuccess(String absolutePath);

    public abstract void onError(String code, String msg);
}
