package com.renvora.mpos.bean.response;

/**
 * Answer of h/user-srv/captcha: the token the code is checked against, and a text for the user.
 */
public class SmsCodeResponse extends BaseResponse {
    private String token_id;
    private String message;

    public String getToken_id() {
        return token_id;
    }

    public String getMessage() {
        return message;
    }
}
