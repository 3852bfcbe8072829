package com.prisator.share.login.result;

/**
 * The auth code of an Alipay sign-in, which the server exchanges for the account.
 */
public class AliPayToken {
    private final String auth_code;

    public AliPayToken(String auth_code) {
        this.auth_code = auth_code;
    }

    public String getAuth_code() {
        return auth_code;
    }
}
