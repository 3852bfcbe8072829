/*
 * Holds the result of a QQ sign-in: openid, access token and expires_in. All three are fixed in
 * the constructor, and expires_in is returned as stored, with no conversion.
 */
package com.prisator.share.login.result;

public class QQToken {
    private final String openid;
    private final String accessToken;
    private final long expires_in;

    public QQToken(String openid, String accessToken, long expires_in) {
        this.openid = openid;
        this.accessToken = accessToken;
        this.expires_in = expires_in;
    }

    public String getOpenid() {
        return openid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpires_in() {
        return expires_in;
    }
}
