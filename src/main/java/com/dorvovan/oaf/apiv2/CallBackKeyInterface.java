package com.dorvovan.oaf.apiv2;

import com.dorvovan.oaf.key.CheckKeyResult;
import com.dorvovan.oaf.key.DeviceTwentyOne;
import com.dorvovan.oaf.key.Result1LLVar;

/**
 * Answers to RequestKeyInterface.
 */
public interface CallBackKeyInterface {

    void onReceiveCheckKeyResult(CheckKeyResult checkKeyResult);

    void onReceivePbocSetPublicKey(Result1LLVar result);

    void onReceivePbocSetAID(Result1LLVar result);

    void onReceiveUpdateMasterKey(int result);

    void onReceiveUpdateWorkingKey(int result);

    void onReceiveCheckMAC(int result);

    void onReceiveSetPKCertificate(Result1LLVar result);

    void onReceiveDesByTmsKey(byte[] data);

    void onReceiveLoadEncryptMKey(int result);

    void onReceiveUpdatePrivateKey(int result);

    void onReceiveDataEncryptionAndDecrypt(Result1LLVar result);

    void onReceiveSetMac(byte[] mac);

    /** Not every implementer handles this one, so it does nothing unless overridden. */
    default void onReceiveTwentyOneInfo(DeviceTwentyOne deviceTwentyOne) {
    }
}
