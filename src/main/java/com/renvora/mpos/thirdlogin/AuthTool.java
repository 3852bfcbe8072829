/*
 * Common entry point for one platform's authorization; results reach the listener.
 */
package com.renvora.mpos.thirdlogin;

public interface AuthTool {
    public  void startAuth(AuthLitener listener);
}
