/*
 * Platforms ThirdAuthHelper can log in with; lowercased names label results.
 */
package com.renvora.mpos.thirdlogin;

public enum ThirdPlatform {
    QQ,
    WEIXIN,
    ALIPAY;
}
