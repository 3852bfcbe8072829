/*
 * Implements the card callback interface with every method left empty, so card responses delivered
 * to it are discarded. The Bluetooth service uses an instance when requesting a reader reset after
 * connecting to a terminal in the K2002 serial ranges, then clears the callback.
 */
package com.renvora.mpos.moduleimpl.pay.bluetooth.xgd;

import com.dorvovan.oaf.apiv2.CallBackCardInterface;
import com.dorvovan.oaf.card.ApduResult;
import com.dorvovan.oaf.card.MagCardInfo;
import com.dorvovan.oaf.card.PowerOnICCardBean;
import com.dorvovan.oaf.card.ResultCalculationMAC;

import java.util.List;

/**
 * Holds no state, so a fresh instance per request behaves the same as a reused one.
 */
public class XgdCallBackCard implements CallBackCardInterface {
    @Override
    public void onReceiveSetPosTerminal(int iResult) {
    }

    @Override
    public void onReceivePower(PowerOnICCardBean powerOnICCardBean) {
    }

    @Override
    public void onReceiveSendApdu(ApduResult apduResult) {
    }

    @Override
    public void onReceiveCalculationMAC(ResultCalculationMAC resultCalculationMAC) {
    }

    @Override
    public void onSelApp(List<String> list, boolean isFirstSelect) {
    }

    @Override
    public void onInputKey(byte bt) {
    }

    @Override
    public void onCardHolderInputPin(boolean isOnLineOK, int iResult) {
    }

    @Override
    public void onCertVerify(String certNo, String certInfo) {
    }

    @Override
    public void onConfirmCardNo(String cardno) {
    }

    /**
     * The reset result requested by the Bluetooth service arrives here, but nothing acts on it, so
     * completion is not observed.
     */
    @Override
    public void onReceiveReset() {
    }

    @Override
    public void onReceiveIccState(byte[] bytes) {
    }

    @Override
    public void onReceiveCheckCard(MagCardInfo magCardInfo) {
    }

    @Override
    public void onReceiveCloseCheckCard(int iResult) {
    }

    @Override
    public void onReceivePbocStartOption(byte[] bytes) {
    }

    @Override
    public void onReceivePbocStartQPBOCOption(byte[] bytes) {
    }

    @Override
    public void onReceivePbocSecondAuthorize(byte[] bytes) {
    }
}
