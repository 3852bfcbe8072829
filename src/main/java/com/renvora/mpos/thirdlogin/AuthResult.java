/*
 * Carries the outcome of one third-party authorization: a status code from the constants below,
 * the code or token string, a message, and a platform label such as "qq", "weixin" or "alipay".
 */
package com.renvora.mpos.thirdlogin;

public class AuthResult {

    public static final int  SUCC = 0;
    public static final int ERROR_CANCLE = 1;
    public static final int ERROR_REFUSE =2;
    public static final int ERROR_FAIL = 3;
    /**
     * Defaults to ERROR_FAIL, so a result built with the no-arg constructor reads as a failure
     * until setErrorCode is called.
     */
    private int errorCode = ERROR_FAIL;
//    0代表授权成功
//            1代表授权取消
//            2代表授权拒绝
//            该字段为数字型
    private String authcode;
    private String msg;//:错误描述
    private String platform;//: 授权的平台

    public AuthResult(){

    }

    public AuthResult(int errorCode, String authcode, String msg, String platform) {
        this.errorCode = errorCode;
        this.authcode = authcode;
        this.msg = msg;
        this.platform = platform;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getAuthcode() {
        return authcode;
    }

    public void setAuthcode(String authcode) {
        this.authcode = authcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    public String toString() {
        return "AuthResult{" +
                "errorCode=" + errorCode +
                ", authcode='" + authcode + '\'' +
                ", msg='" + msg + '\'' +
                ", platform='" + platform + '\'' +
                '}';
    }
}
