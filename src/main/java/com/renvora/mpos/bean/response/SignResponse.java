/*
 * Holds a signing result from the server: the signature data, the context it belongs to and the
 * signing method. They are stored as plain strings on top of BaseResponse, with no checks on
 * content or format.
 */
package com.renvora.mpos.bean.response;

public class SignResponse extends BaseResponse {

    /**
     * sign_data
     */
    private String sign_data;
    /**
     * context
     */
    private String context;
    /**
     * sign_method
     */
    private String sign_method;

    public String getSign_data() {
        return sign_data;
    }

    public void setSign_data(String sign_data) {
        this.sign_data = sign_data;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getSign_method() {
        return sign_method;
    }

    public void setSign_method(String sign_method) {
        this.sign_method = sign_method;
    }
}
