/*
 * Contract between the login screen and its presenter: the presenter takes the user's raw input,
 * and the view shows the results.
 */
package com.renvora.mpos.ui.login;

import com.renvora.mpos.thirdlogin.ThirdPlatform;

public interface LoginContact {

  interface View {

    void showMsg(String msg);


    void showSendSmsResult(boolean isSuccess);

    void showPrivaceDialog();
  }

  interface Presenter {

    void start();

    void regist();

    void login(String name, String pwd);

    void sendSms(String name);

    void loginSms(String name, String sms);

    void startThirdLogin(ThirdPlatform platform);

    void changeEnvironment();

  }
}
