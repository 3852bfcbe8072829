package com.renvora.mpos.bean.response;

/**
 * The gateway envelope: ret_code "00" when the gateway passed the request on, and the business
 * answer (biz_context) as T, e.g. the key text for h/user-srv/downCypher.
 */
public class RouterResponse<T> {
    private String ret_code;
    private String ret_msg;
    private T biz_context;

    public String getRet_code() {
        return ret_code;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    public T getBiz_context() {
        return biz_context;
    }

    public boolean isOk() {
        return "00".equals(ret_code);
    }
}
