package com.dorvovan.oaf.apiv2;

/**
 * Answer to a file download to the reader.
 */
public interface CallBackOtherInterface {

    void onReceiveDownloadFile(int status);
}
