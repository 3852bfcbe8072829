/*
 * Declares card-reader operations: start and stop a card read, read the POS certificate, import
 * master and work keys, and compute a MAC signature through listeners.
 */
package com.renvora.mpos.trade.device;

import com.renvora.mpos.trade.SignResult;

public interface CardReader {

    void startReadcard(OnReadCardListener payListener);

    void stopReadcard();

    //读取POS证书
    void readPosCert(PayListener<String> listener);

    //导入主密钥
    void importMainKey(String mainKey, PayListener payListener);

    //导入工作密钥
    void importWorkKey(String workKey, PayListener payListener);

    //mac计算 签名
    void calMacAndSign(String data, PayListener<SignResult> listener);

}
