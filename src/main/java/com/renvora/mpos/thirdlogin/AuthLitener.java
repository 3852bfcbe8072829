/*
 * Callback that receives the AuthResult of one authorization attempt.
 */
package com.renvora.mpos.thirdlogin;

public interface AuthLitener {
    void onResult(AuthResult result);
}
