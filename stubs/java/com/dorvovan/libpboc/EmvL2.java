/*
 * Stand-in for com.dorvovan.libpboc.EmvL2, the native EMV level-2 kernel the K100 runs on the
 * phone. It asks the cardholder for the PIN through the listener, waits for the answer (through
 * onSetPinInputResponse, or an InputPwdResult posted on the EventBus as the older app does) and
 * returns the test reader's result for the card in the slot.
 */
package com.dorvovan.libpboc;

import com.dorvovan.libpboc.callback.AppInfo;
import com.dorvovan.libpboc.callback.CerInfo;
import com.dorvovan.libpboc.callback.ConfirmCardNoInfo;
import com.dorvovan.libpboc.callback.InputPwdInfo;
import com.dorvovan.libpboc.callback.InputPwdResult;
import com.dorvovan.libpboc.callback.ReadCardAgainInfo;

import de.greenrobot.event.EventBus;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import testreader.XgdDevice;

public class EmvL2 {
    /** How long the kernel waits for the cardholder. */
    private static final int PIN_TIMEOUT_SECONDS = 60;
    private static EmvL2 instance;

    private CountDownLatch pinLatch;
    private boolean pinEntered;

    public static synchronized EmvL2 getInstance() {
        if (instance == null) {
            instance = new EmvL2();
        }
        return instance;
    }

    public void init() {
    }

    public void uninit() {
    }

    /**
     * Runs the transaction with the card: PIN prompt, then the result in the layout of
     * onReceivePbocStartOption; null when the cardholder gives no PIN in time or cancels.
     */
    public byte[] startEmv(byte[] tlv, int length, boolean isRf, byte[] tek2Text,
                           EmvFetchDataHandler fetcher, OnEmvL2Listener listener) {
        pinLatch = new CountDownLatch(1);
        pinEntered = false;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        listener.onCardHolderInputPin(new InputPwdInfo(0, 3));
        boolean answered;
        try {
            answered = pinLatch.await(PIN_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            answered = false;
        }
        EventBus.getDefault().unregister(this);
        if (!answered || !pinEntered) {
            return null;
        }
        return XgdDevice.get().pbocResult(tlv, false);
    }

    public byte[] secondAuthorize(byte[] data, int length) {
        return XgdDevice.get().secondAuthorize();
    }

    public int setTerminalAttribute(byte[] data, int length) {
        return 0;
    }

    public void setAppId(String appId) {
    }

    public void onSetPinInputResponse(boolean result, boolean bypass) {
        pinEntered = result;
        if (pinLatch != null) pinLatch.countDown();
    }

    /** The older app answers the PIN prompt with an event. */
    public void onEvent(InputPwdResult result) {
        onSetPinInputResponse(result.getStatus() == Status.OK, result.isBypass());
    }

    public void onSetRequestAmountResponse(String amount) {
    }

    public void onSetSelAppResponse(int index) {
    }

    public void onSetConfirmEcSwitchResponse(boolean result) {
    }

    public void onSetConfirmCardNoResponse(boolean result) {
    }

    public void onSetCertVerifyResponse(boolean result) {
    }

    public void onSetReadCardAgainResponse(boolean result) {
    }

    public void onSetAfterFinalSelectedAppResponse(boolean result) {
    }

    public void onSetPromptResponse(boolean result) {
    }

    public void onSetRemoveCardResponse() {
    }

    /** The kernel's way to the card: APDUs and the IC track. */
    public interface EmvFetchDataHandler {
        byte[] sendApdu(byte[] data);

        byte[] fetchIcTrackInfo();
    }

    /** The kernel's questions. */
    public interface OnEmvL2Listener {
        void onRequestAmount();

        void onSelApp(AppInfo appInfo);

        void onConfirmEcSwitch();

        void onConfirmCardNo(ConfirmCardNoInfo info);

        void onCardHolderInputPin(InputPwdInfo info);

        void onCertVerify(CerInfo info);

        void onReadCardAgain(ReadCardAgainInfo info);

        void onAfterFinalSelectedApp();

        void onPrompt(int prompt);

        void onRemoveCard();
    }
}
