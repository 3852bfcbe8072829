package com.prisator.share.login.result;

/**
 * The code of a WeChat sign-in, which the server exchanges for the account.
 */
public class WxToken {
    private final String code;

    public WxToken(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
