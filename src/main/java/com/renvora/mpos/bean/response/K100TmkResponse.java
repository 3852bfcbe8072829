/*
 * Holds key material from a key download: two key ciphertexts, their two check values and a CA
 * string. Unlike most response classes here, it does not extend BaseResponse. Every field starts
 * as an empty string, so a getter returns "" rather than null when a value was never set. A caller
 * testing for a missing value must therefore check for emptiness, not null.
 */
package com.renvora.mpos.bean.response;

public class K100TmkResponse {
    /**
     * 密钥密文1（OPT=002不返回）
     */
    private String tek1 = "";
    /**
     * 密钥密文2（OPT=002不返回）
     */
    private String tek2 = "";
    /**
     * 密钥校验值1（OPT=002不返回）
     */
    private String cv_tek1 = "";
    /**
     * 密钥校验值2（OPT=002不返回）
     */
    private String cv_tek2 = "";
    /**
     * CA信息， 由X.509公钥证书转换得到可读字符串，
     */
    private String camsg = "";

    public String getTek1() {
        return tek1;
    }

    public void setTek1(String tek1) {
        this.tek1 = tek1;
    }

    public String getTek2() {
        return tek2;
    }

    public void setTek2(String tek2) {
        this.tek2 = tek2;
    }

    public String getCv_tek1() {
        return cv_tek1;
    }

    public void setCv_tek1(String cv_tek1) {
        this.cv_tek1 = cv_tek1;
    }

    public String getCv_tek2() {
        return cv_tek2;
    }

    public void setCv_tek2(String cv_tek2) {
        this.cv_tek2 = cv_tek2;
    }

    public String getCamsg() {
        return camsg;
    }

    public void setCamsg(String camsg) {
        this.camsg = camsg;
    }
}
