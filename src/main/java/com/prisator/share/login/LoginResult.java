package com.prisator.share.login;

/**
 * A finished sign-in: the platform (LoginUtil.QQ, WEIXIN, ALIPAY) and its token, of that
 * platform's type.
 */
public class LoginResult {
    private final int platform;
    private final Object token;

    public LoginResult(int platform, Object token) {
        this.platform = platform;
        this.token = token;
    }

    public Object getToken() {
        return token;
    }
}
