package com.renvora.mpos.moduleimpl.pay.cert;

/**
 * A signature over trade data and the number of the certificate whose key made it.
 */
public class CertBean {
    private final String sign;
    private final String DATA_CERTNO;

    public CertBean(String sign, String certNo) {
        this.sign = sign;
        this.DATA_CERTNO = certNo;
    }

    public String getSign() {
        return sign;
    }

    public String getDATA_CERTNO() {
        return DATA_CERTNO;
    }
}
