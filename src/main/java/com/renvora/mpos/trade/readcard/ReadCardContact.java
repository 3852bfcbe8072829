/*
 * Presenter starts and stops card reading, and View receives progress text, PIN prompts, errors
 * and the final trade JSON.
 */
package com.renvora.mpos.trade.readcard;

public interface ReadCardContact {
    interface View {
        void showInputPin(String s);

        void showMsg(String s);

        void showReadCardError(String s);

        void showReadCardSucc(String s);

        void showReadCard(String possn);
    }


    interface Presenter {

        void startReadcard();

        void stop();
    }
}
