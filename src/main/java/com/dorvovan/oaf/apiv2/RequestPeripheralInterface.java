package com.dorvovan.oaf.apiv2;

/**
 * Requests to the reader's PIN pad. Answers arrive on CallBackPeripheralInterface.
 */
public interface RequestPeripheralInterface {

    /** PIN entry on the reader's keypad for the card number pan (ASCII digits). */
    void requestAppointInputPIN(int timeout, int keyIndex, int minLength, int maxLength, int mode, byte[] pan);
}
