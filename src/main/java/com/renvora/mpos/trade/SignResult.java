package com.renvora.mpos.trade;

/**
 * What the reader computed over a pay form: its MAC, its signature and the certificate that signed it.
 */
public class SignResult {
    private String mac;
    private String sign;
    private String cert_no;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getCert_no() {
        return cert_no;
    }

    public void setCert_no(String cert_no) {
        this.cert_no = cert_no;
    }
}
