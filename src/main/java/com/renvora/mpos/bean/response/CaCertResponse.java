/*
 * Holds three string values from a certificate-related reply on top of BaseResponse: camsg,
 * cert_sn and csr. They are exposed through plain getters and setters with no checks.
 */
package com.renvora.mpos.bean.response;

public class CaCertResponse extends BaseResponse {
    private String camsg;
    private String cert_sn;
    private String csr;

    public String getCert_sn() {
        return cert_sn;
    }

    public void setCert_sn(String cert_sn) {
        this.cert_sn = cert_sn;
    }

    public String getCamsg() {
        return camsg;
    }

    public void setCamsg(String camsg) {
        this.camsg = camsg;
    }

    public String getCsr() {
        return csr;
    }

    public void setCsr(String csr) {
        this.csr = csr;
    }
}
