/*
 * Contract between the account-binding screen and its presenter: the screen shows the SMS send
 * outcome and messages, and the presenter binds by password or by SMS code.
 */
package com.renvora.mpos.ui.bindaccount;

public interface BindAccountContact {
    public interface View {
        void showSendSmsResult(boolean isSucc);

        void showMsg(String msg);
    }

    public interface Presenter {
        void bindWithPwd(String phone, String password);

        void bindWithSms(String phone, String smscode);

        void sendSms(String phone);

    }
}
