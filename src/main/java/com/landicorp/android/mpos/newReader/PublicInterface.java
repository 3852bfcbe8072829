package com.landicorp.android.mpos.newReader;

/**
 * Types and listeners of the reader's public API.
 */
public class PublicInterface {

    public enum TradeType {
        GOODS_AND_SERVER
    }

    public enum KeyType {
        PIN_KEY, MAC_KEY, TDK_KEY, MASTER_KEY
    }

    public interface ConnectDeviceListener {
        void connectSuccess();

        void connectFailed(String error);

        void deviceDisconnect();
    }

    /** Progress and outcome of a card read; it ends with readCardSuccess or a failure call. */
    public interface ReadCardListener {
        void cancelInputPin();

        void cancelReadCard();

        void failReadCard();

        void failReadPin();

        void notifyInputPin();

        void notifyInsertCard();

        void notifyReadCard();

        void notifyReadCardAndLowPower();

        void operaTimeOut();

        void readCardSuccess(MposCardInfo cardInfo);

        void requestInputPin(MposCardInfo cardInfo);

        void reswipeCard();

        void emvSecondIssuanceFail(MposCardInfo cardInfo);

        void emvSecondIssuanceSuccess(MposCardInfo cardInfo);

        void insertICcard();
    }
}
