package com.renvora.mpos.http.download;

/**
 * Only onSucess and onError must be overridden. onProgress and onStart do nothing unless a
 * subclass overrides them.
 */
public abstract class DownloadCallback {

    /**
     * success callback
     *
     * @param path   download file path
     */
    public abstract void onSucess(String path);

    /**
     * progress callback
     *
     * @param progress
     * @param downloadedByte
     */
    public void onProgress(int progress, long downloadedByte) {

    }

    /**
     * error callback
     *
     * @param errorCode error code
     * @param errorHint error message
     */
    public abstract void onError(String errorCode, String errorHint);

    /**
     * download started
     */
    public void onStart() {

    }

}
