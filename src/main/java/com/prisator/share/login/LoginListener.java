/*
 * Receives the result of a sign-in: success with a LoginResult, failure, or cancel.
 */
package com.prisator.share.login;

public interface LoginListener {
    void loginSuccess(LoginResult result);

    void loginFailure(Exception e);

    void loginCancel();
}
