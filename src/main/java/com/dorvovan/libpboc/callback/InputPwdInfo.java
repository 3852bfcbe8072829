package com.dorvovan.libpboc.callback;

/**
 * The kernel asks for the cardholder's PIN: how it is enciphered (1 = offline plain) and how many
 * tries are left.
 */
public class InputPwdInfo {
    private final int iccEncryptWay;
    private final int pinTryCount;

    public InputPwdInfo(int iccEncryptWay, int pinTryCount) {
        this.iccEncryptWay = iccEncryptWay;
        this.pinTryCount = pinTryCount;
    }

    public int getIccEncryptWay() {
        return iccEncryptWay;
    }

    public int getPinTryCount() {
        return pinTryCount;
    }
}
