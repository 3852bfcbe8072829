/*
 * Common base of the business answers, carrying the return code and message.
 */
package com.renvora.mpos.bean.response;

/**
 * Business answer inside the gateway's biz_context: ret_code "00" is success.
 */
public class BaseResponse {
    private String ret_code;
    private String ret_msg;

    public String getRet_code() {
        return ret_code;
    }

    public void setRet_code(String ret_code) {
        this.ret_code = ret_code;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    public void setRet_msg(String ret_msg) {
        this.ret_msg = ret_msg;
    }

    /**
     * Null-safe: a missing ret_code gives false, because the literal is the receiver of equals.
     */
    public boolean isOk() {
        return "00".equals(ret_code);
    }
}
