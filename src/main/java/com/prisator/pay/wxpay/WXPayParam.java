/*
 * Holds a WeChat payment request as the server prepared it. Its own seven values are all text; the
 * caller sets them and reads them back unchanged, and nothing here checks or signs them.
 */
package com.prisator.pay.wxpay;

import com.prisator.pay.AbsPayParam;

/**
 * A WeChat payment as the server prepared it.
 */
public class WXPayParam extends AbsPayParam {
    private String appid;
    private String partnerid;
    private String prepayId;
    private String packageValue;
    private String nonceStr;
    /**
     * Kept as text as the server sent it, not as a number.
     */
    private String timestamp;
    /**
     * The signature the server made over the request; the other values must go out exactly as
     * received for it to match.
     */
    private String sign;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
