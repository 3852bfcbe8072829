package com.dorvovan.oaf.apiv2;

import com.dorvovan.oaf.key.WorkingKeys;

/**
 * Key requests. Answers arrive on CallBackKeyInterface.
 */
public interface RequestKeyInterface {

    /** Loads an encrypted master key with its check value into slot item. */
    void requestUpdateEncMasterKey(int item, int keyIndex, int keyType, int encryptType, byte[] encKey, byte[] checkValue);

    void requestUpdateMasterKey(int keyIndex, int keyType, byte[] masterKey);

    void requestUpdateWorkingKey(int masterKeyIndex, int count, WorkingKeys.WorkingKey[] keys);

    /** Operation 1 reads the reader's certificate request, 0 writes the server's public key. */
    void requestSetPKCertificate(int operation, byte[] data);
}
