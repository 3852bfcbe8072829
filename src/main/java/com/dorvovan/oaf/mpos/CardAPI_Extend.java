/*
 * Bridges a card-reader API onto an event bus and an in-process EMV kernel. Most request methods
 * pack their arguments into a byte payload, often a leading byte, two length bytes from
 * int2BCDByteArray and then the data, and post it as a RequestData event. Starting PBOC, second
 * authorization and setting terminal attributes are instead routed by the session's PBOC type and
 * connected machine, either to the device as a command or to the EmvL2 instance in this process. A
 * local start runs on a dedicated handler thread, where EmvL2 calls into the listener and into
 * EmvDataFetcher, which turns the kernel's blocking data requests into bus commands and waits on a
 * latch for the event that answers them. Replies to device commands reach the caller through the
 * shared static EventReceiver, while local results go straight to the stored callback.
 */
package com.dorvovan.oaf.mpos;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dorvovan.common.AutoIncreaseBuffer;
import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.common.TlvUtils;
import com.dorvovan.libpboc.EmvL2;
import com.dorvovan.libpboc.callback.AppInfo;
import com.dorvovan.libpboc.callback.CerInfo;
import com.dorvovan.libpboc.callback.ConfirmCardNoInfo;
import com.dorvovan.libpboc.callback.InputPwdInfo;
import com.dorvovan.libpboc.callback.ReadCardAgainInfo;
import com.dorvovan.oaf.apiv2_extend.CallBackCardInterface_Extend;
import com.dorvovan.oaf.apiv2_extend.RequestCardInterface_Extend;
import com.dorvovan.oaf.card.ApduResult;
import com.dorvovan.oaf.card.ICCardInfo;
import com.dorvovan.oaf.card.IcTrackInfo;
import com.dorvovan.oaf.card.PbocQPBOCProcessAttribute;
import com.dorvovan.oaf.card.SecondAuthResult;
import com.dorvovan.oaf.card.StartPbocOptionAttribute;
import com.dorvovan.oaf.key.CalculationMAC;
import com.dorvovan.oaf.key.PbocAttribute;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

import org.scf4a.ConnSession;
import org.scf4a.Event;

public class CardAPI_Extend implements RequestCardInterface_Extend {

    /**
     * Static, so one receiver is shared by every instance: the first constructor creates it, and
     * unRegister or a null setCallback removes it from the bus for all of them.
     */
    private static EventReceiver receiver = null;

    private CallBackCardInterface_Extend callback;
    /**
     * Handed to startEmv so the kernel can ask for APDU exchanges and IC track data, which this
     * class sends as bus commands.
     */
    private EmvDataFetcher fetcher = new EmvDataFetcher();
    private EmvL2 emv = null;
    /**
     * Prompts that need no user answer are settled at once with fixed values: a zero amount,
     * application index 1, the EC switch declined, and certificate, read-again, final-selection
     * and prompt steps accepted. Card-number confirmation and PIN entry go to the callback, and
     * their answers come back through onSetConfirmCardNoResponse and onCardHolderInputPinResult.
     */
    private EmvL2.OnEmvL2Listener emvListener = new EmvL2.OnEmvL2Listener() {
        @Override
        public void onRequestAmount() {
            emv.onSetRequestAmountResponse("000000000000");
        }

        @Override
        public void onSelApp(AppInfo appInfo) {
            emv.onSetSelAppResponse(1);
        }

        @Override
        public void onConfirmEcSwitch() {
            emv.onSetConfirmEcSwitchResponse(false);
        }

        @Override
        public void onConfirmCardNo(final ConfirmCardNoInfo confirmCardNoInfo) {
            // Posted to the main looper so the callback runs on the main thread rather than on the
            // EMV thread that startEmv is holding.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onConfirmCardNo(confirmCardNoInfo.getCardNo());
                }
            });
        }

        @Override
        public void onCardHolderInputPin(final InputPwdInfo inputPwdInfo) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The first argument is always true here; only the remaining try count comes
                    // from the kernel.
                    callback.onCardHolderInputPin(true, inputPwdInfo.getPinTryCount());
                }
            });
        }

        @Override
        public void onCertVerify(CerInfo certInfo) {
            emv.onSetCertVerifyResponse(true);
        }

        @Override
        public void onReadCardAgain(ReadCardAgainInfo readCardAgainInfo) {
            emv.onSetReadCardAgainResponse(true);
        }

        @Override
        public void onAfterFinalSelectedApp() {
            emv.onSetAfterFinalSelectedAppResponse(true);
        }

        @Override
        public void onPrompt(int i) {
            emv.onSetPromptResponse(true);
        }

        @Override
        public void onRemoveCard() {
            emv.onSetRemoveCardResponse();
        }
    };

    /**
     * Callbacks raised by the EMV listener are delivered on the main thread through this handler.
     */
    private final Handler mainHandler;
    /**
     * Local EMV starts are queued on this handler's thread, so the blocking kernel run and the
     * fetcher's latch waits never hold the caller's thread.
     */
    private final Handler emvHandler;

    public CardAPI_Extend() {
        if (emv == null) {
            emv = EmvL2.getInstance();
        }
        if (receiver == null) {
            receiver = new EventReceiver();
        }
        LogUtils.debug("connect to machine type: {}", ConnSession.getInstance().getConnectMachine());

        // Checked first because the receiver is static and an earlier instance may already have
        // registered it; greenrobot EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(receiver)) {
            EventBus.getDefault().register(receiver);
        }

        mainHandler = new Handler(Looper.getMainLooper());
        // Each construction starts its own thread, with priority -10 on Android's scale, where
        // lower numbers are more urgent.
        HandlerThread handlerThread = new HandlerThread("EmvThread", -10);
        handlerThread.start();
        emvHandler = new Handler(handlerThread.getLooper());
    }

    public static void unRegister() {
        EventBus.getDefault().unregister(receiver);
    }

    /**
     * A non-null callback is stored both here and on the shared receiver, and the receiver is
     * registered again if unRegister had removed it. A null callback only unregisters the
     * receiver; the stored field keeps its previous value.
     */
    public void setCallback(CallBackCardInterface_Extend callback) {
        if (callback == null) {
            unRegister();
        } else {
            this.callback = callback;
            receiver.setCallback(callback);
            if (!EventBus.getDefault().isRegistered(receiver)) {
                EventBus.getDefault().register(receiver);
            }
        }
    }

    private void sendCommand(byte[] command, byte[] content) {
        EventBus.getDefault().post(new RequestData(command, content));
    }

    @Override
    public void requestIccState() {
        byte[] content = new byte[0];
        sendCommand(PackageUtils.CMD_ICC_GET_STATE, content);
    }

    @Override
    public void requestPowerOnIcc(int cardSlot, int version, int timeout) {
        byte[] command = PackageUtils.CMD_ICC_POWER_ON;
        // The timeout's decimal digits are written as hex digits, so a timeout of 30 gives
        // "00000030" and the four bytes 00 00 00 30; this holds for timeouts of 0 to 99.
        byte[] time = ByteUtils.hexString2ByteArray(String.format("000000%02d", timeout));

        byte[] content = new byte[6];
        content[0] = (byte) cardSlot;
        content[1] = (byte) version;
        System.arraycopy(time, 0, content, 2, 4);

        sendCommand(command, content);
    }

    @Override
    public void requestPowerOffIcc(int cardSlot) {
        byte[] command = PackageUtils.CMD_ICC_POWER_OFF;
        byte[] content = new byte[1];
        content[0] = (byte) cardSlot;
        sendCommand(command, content);
    }

    @Override
    public void requestSendApdu(int cardSlot, byte[] sendApdu, int sendApduLen) {
        byte[] command = PackageUtils.CMD_ICC_SEND_APDU;
        // Layout is slot, two length bytes, then the APDU; for a 5-byte APDU the array is 8 bytes.
        byte[] content = new byte[3 + sendApduLen];
        byte[] bts = ByteUtils.int2BCDByteArray(sendApduLen);
        content[0] = (byte) cardSlot;
        content[1] = bts[0];
        content[2] = bts[1];
        System.arraycopy(sendApdu, 0, content, 3, sendApduLen);
        sendCommand(command, content);
    }

    @Override
    public void requestCheckCard(int cardType, int timeout, int sleEnable, int rfMode) {
        int length = 5;
        byte[] command = PackageUtils.CMD_CARD_CHECK;
        // Only the low 16 bits of timeout survive the short cast.
        byte[] timeBuf = ByteUtils.short2ByteArrayHigh((short) timeout);
        byte[] content = new byte[length];
        content[0] = (byte) cardType;
        content[1] = timeBuf[0];
        content[2] = timeBuf[1];
        content[3] = (byte) sleEnable;
        content[4] = (byte) rfMode;
        sendCommand(command, content);
    }

    @Override
    public void requestCheckCard(int cardType, int timeout, int sleEnable, int rfMode, byte[] extras) {
        int length = 6 + extras.length;
        byte[] command = PackageUtils.CMD_CARD_CHECK;
        byte[] timeBuf = ByteUtils.short2ByteArrayHigh((short) timeout);
        byte[] content = new byte[length];
        content[0] = (byte) cardType;
        content[1] = timeBuf[0];
        content[2] = timeBuf[1];
        content[3] = (byte) sleEnable;
        content[4] = (byte) rfMode;
        // Only the second length byte is sent, so this layout carries a single length byte at
        // index 5 ahead of the extras.
        content[5] = ByteUtils.int2BCDByteArray(extras.length)[1];
        System.arraycopy(extras, 0, content, 6, extras.length);

        sendCommand(command, content);
    }

    @Override
    public void requestCloseCheckCard(int cardType) {
        byte[] command = PackageUtils.CMD_CARD_CLOSE;
        byte[] content = new byte[1];
        content[0] = (byte) cardType;
        sendCommand(command, content);
    }

    @Override
    public void requestPbocStartOption(StartPbocOptionAttribute options) {
        // PBOC Type
        int pbocType = ConnSession.getInstance().getPbocType();
        // Type 0 lets the machine decide (K100 and K100S run the kernel locally, others get a
        // device command), type 1 always runs locally, and any other value always sends the
        // command.
        if (pbocType == 0) {
            // machine decide
            if (ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100 || ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100S) {
                startPbocOnThread(options);
            } else {
                sendStartPbocOption(options);
            }
        } else if (1 == pbocType) {
            // ===== device do
            startPbocOnThread(options);
        } else {
            // ===== more machine -> device do
            sendStartPbocOption(options);
        }
    }

    /**
     * Runs the in-process kernel on the EMV thread: it sets the parameter directory, then calls
     * startEmv with the options' TLV, RF flag and text plus this class's fetcher and listener. The
     * bytes startEmv returns are wrapped in ICCardInfo and passed to the callback on the EMV
     * thread, not the main thread, and nothing is reported when no callback is set.
     */
    private void startPbocOnThread(final StartPbocOptionAttribute options) {
        emvHandler.post(new Runnable() {
            @Override
            public void run() {
                // K100需要设置EMV参数文件
                String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                // The parameter directory is set again before every start, under external storage
                // at emv/k100.
                String emvFilePath = rootPath + "/emv/k100";
                LogUtils.debug("path:{}", emvFilePath);
                emv.setAppId(emvFilePath);

                // startEmv holds this thread while it drives the card through the fetcher and
                // listener, so other queued starts wait behind it.
                byte[] result = emv.startEmv(options.getTlv(), options.getTlv().length, options.isRf(), options.getTEK2_TEXT(), fetcher, emvListener);
                if (callback != null) {
                    callback.onReceivePbocStartOption(new ICCardInfo(result));
                }
            }
        });
    }

    /**
     * The device receives two length bytes followed by the options' TLV, the same framing the
     * local path hands to the kernel.
     */
    private void sendStartPbocOption(StartPbocOptionAttribute options) {
        byte[] command = PackageUtils.CMD_PBOC_START_PBOC_OPTION;
        byte[] tlv = options.getTlv();
        byte[] content = new byte[2 + tlv.length];
        byte[] bts = ByteUtils.int2BCDByteArray(tlv.length);
        content[0] = bts[0];
        content[1] = bts[1];
        System.arraycopy(tlv, 0, content, 2, tlv.length);
        sendCommand(command, content);
    }

    @Override
    public void requestPbocSecondAuthorize(byte[] tlvData) {
        PbocAttribute pbocAttribute = new PbocAttribute(tlvData);
        // PBOC Type
        int pbocType = ConnSession.getInstance().getPbocType();
        if (pbocType == 0) {
            // machine decide
            if (ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100 || ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100S) {
                secondAuthorizeLocal(pbocAttribute);
            } else {
                sendSecondAuthorize(pbocAttribute);
            }
        } else if (1 == pbocType) {
            // ===== device do
            secondAuthorizeLocal(pbocAttribute);
        } else {
            // ===== more machine -> device do
            sendSecondAuthorize(pbocAttribute);
        }
    }

    /**
     * Unlike the start, this runs synchronously on the caller's thread; the kernel is given the
     * length-prefixed TLV and its reply is wrapped in SecondAuthResult.
     */
    private void secondAuthorizeLocal(PbocAttribute pbocAttribute) {
        byte[] tlv = pbocAttribute.getTlv();
        byte[] content = new byte[tlv.length + 2];
        byte[] bts = ByteUtils.int2BCDByteArray(tlv.length);
        content[0] = bts[0];
        content[1] = bts[1];
        System.arraycopy(tlv, 0, content, 2, tlv.length);
        byte[] secondAuthData = emv.secondAuthorize(content, content.length);
        LogUtils.debug("secondAuthData: {}", ByteUtils.byteArray2HexString(secondAuthData));
        if (callback != null) {
            LogUtils.debug("send secondAuthData to Caller by CallBack!");
            callback.onReceivePbocSecondAuthorize(new SecondAuthResult(secondAuthData));
        }
    }

    private void sendSecondAuthorize(PbocAttribute pbocAttribute) {
        byte[] command = PackageUtils.CMD_PBOC_SECOND_AUTHORIZE;
        byte[] tlv = pbocAttribute.getTlv();
        byte[] content = new byte[2 + tlv.length];
        byte[] bts = ByteUtils.int2BCDByteArray(tlv.length);
        content[0] = bts[0];
        content[1] = bts[1];
        System.arraycopy(tlv, 0, content, 2, tlv.length);
        sendCommand(command, content);
    }

    @Override
    public void requestPbocEndOption(int isSucc) {
        byte[] command = PackageUtils.CMD_PBOC_END_PBOC_OPTION;
        byte[] content = new byte[1];
        content[0] = (byte) isSucc;
        sendCommand(command, content);
    }

    @Override
    public void requestPbocStartQPBOCOption(PbocQPBOCProcessAttribute options) {
        byte[] command = PackageUtils.CMD_PBOC_START_QPBOC_OPTION;
        byte[] tlv = options.getTlv();

        AutoIncreaseBuffer buffer = new AutoIncreaseBuffer();
        buffer.write(tlv);

        // ======= add 9A and 9f21
        String tag = "9a";
        // Pairs of decimal digits are packed as hex bytes, so a time of 14:05:09 becomes "140509"
        // and the bytes 14 05 09; the date under tag 9A is packed the same way from yyMMdd.
        SimpleDateFormat localDateFormat = new SimpleDateFormat("yyMMdd", Locale.getDefault());
        String dateStr = localDateFormat.format(new Date());
        byte[] dateBt = ByteUtils.hexString2ByteArray(dateStr);
        // The date and time tags are written after the caller's TLV in the same buffer, and the
        // length prefix below covers all of it.
        TlvUtils.getTLVData(buffer, tag, dateBt);

        tag = "9f21";
        SimpleDateFormat localTimeFormat = new SimpleDateFormat("HHmmss", Locale.getDefault());
        String timeStr = localTimeFormat.format(new Date());
        byte[] timeBt = ByteUtils.hexString2ByteArray(timeStr);
        TlvUtils.getTLVData(buffer, tag, timeBt);

        tlv = buffer.toByteArray();
        // ======= add end

        byte[] content = new byte[2 + tlv.length];
        byte[] bts = ByteUtils.int2BCDByteArray(tlv.length);
        content[0] = bts[0];
        content[1] = bts[1];
        System.arraycopy(tlv, 0, content, 2, tlv.length);
        sendCommand(command, content);
    }

    @Override
    public void requestPbocSetPosTerminal(byte[] tlvData) {
        byte[] command = PackageUtils.CMD_TERMINAL_SET_ATTRIBUTE;
        PbocAttribute attribute = new PbocAttribute(tlvData);
        byte[] tlv = attribute.getTlv();
        byte[] content = new byte[2 + tlv.length];
        byte[] bts = ByteUtils.int2BCDByteArray(tlv.length);
        content[0] = bts[0];
        content[1] = bts[1];
        System.arraycopy(tlv, 0, content, 2, tlv.length);
        // PBOC Type
        int pbocType = ConnSession.getInstance().getPbocType();
        // The content is framed before the routing decision, so both the device command and the
        // local kernel receive the same length-prefixed TLV.
        if (pbocType == 0) {
            // machine decide
            if (ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100 || ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100S) {
                setPosTerminalLocal(content);
            } else {
                sendCommand(command, content);
            }
        } else if (1 == pbocType) {
            // ===== device do
            setPosTerminalLocal(content);
        } else {
            // ===== more machine -> device do
            sendCommand(command, content);
        }

    }

    /**
     * The argument is the whole length-prefixed TLV. The callback is read once into
     * a local so a concurrent setCallback cannot change it between the null check and the call.
     */
    private void setPosTerminalLocal(byte[] data) {
        // The kernel's integer result is passed to the callback unchanged.
        int result = emv.setTerminalAttribute(data, data.length);
        LogUtils.debug("K100 requestPbocSetPosTerminal() result：{}", result);
        CallBackCardInterface_Extend currentCallback = callback;
        if (currentCallback != null) {
            currentCallback.onReceiveSetPosTerminal(result);
        }
    }

    @Override
    public void requestCalculationMAC(int certificateType, int keyIndex, int macType, byte[] macText) {
        byte[] command = PackageUtils.CMD_DEVICE_CALCULATION_MAC;
        CalculationMAC macAttribute = new CalculationMAC(certificateType, keyIndex, macType, macText);
        // Three attribute bytes, two length bytes, then the MAC text; the bytes come from
        // CalculationMAC's getters rather than straight from the parameters.
        byte[] content = new byte[3 + macAttribute.getText().length + 2];
        content[0] = (byte) macAttribute.getKeyOwner();
        content[1] = (byte) macAttribute.getMacType();
        content[2] = (byte) macAttribute.getCertificateFormat();
        byte[] bts = ByteUtils.int2BCDByteArray(macAttribute.getText().length);
        content[3] = bts[0];
        content[4] = bts[1];
        System.arraycopy(macAttribute.getText(), 0, content, 5, macAttribute.getText().length);
        sendCommand(command, content);
    }

    @Override
    public void requestReset() {
        byte[] command = PackageUtils.CMD_DEVICE_RESET_MPOS;
        byte[] content = new byte[0];
        sendCommand(command, content);
    }

    /**
     * These forward the caller's answers to prompts into the kernel, which the listener above
     * raised through the callback.
     */
    @Override
    public void onSetConfirmCardNoResponse(boolean isAgree) {
        emv.onSetConfirmCardNoResponse(isAgree);
    }

    @Override
    public void onSetSelAppResponse(int selIndex) {
        emv.onSetSelAppResponse(selIndex);
    }

    @Override
    public void onCardHolderInputPinResult(boolean isOk, boolean isBypass) {
        emv.onSetPinInputResponse(isOk, isBypass);
    }

    @Override
    public void onSetCertVerifyResponse(boolean isAgree) {
        emv.onSetCertVerifyResponse(isAgree);
    }

    public void requestIcTrack() {
        byte[] command = PackageUtils.CMD_CARD_IC_TRACK;
        sendCommand(command, new byte[0]);
    }

    public void requestSendApduEx(int cardSlot, byte[] sendApdu, int sendApduLen, byte[] extData, int extDataLen) {
        byte[] command = PackageUtils.CMD_ICC_SEND_APDU;
        // For a 5-byte APDU and 2 bytes of extra data the array is 3+5+2+2 = 12 bytes, with the
        // extra length at indexes 8 and 9 and the data from index 10.
        byte[] content = new byte[3 + sendApduLen + 2 + extDataLen];
        content[0] = (byte) cardSlot;
        byte[] bts = ByteUtils.int2BCDByteArray(sendApduLen);
        content[1] = bts[0];
        content[2] = bts[1];
        System.arraycopy(sendApdu, 0, content, 3, sendApduLen);
        int offset = 3 + sendApduLen;
        byte[] extLengBts = ByteUtils.int2BCDByteArray(extDataLen);
        content[offset++] = extLengBts[0];
        content[offset++] = extLengBts[1];
        System.arraycopy(extData, 0, content, offset, extDataLen);
        sendCommand(command, content);
    }

    /**
     * Answers the kernel's blocking data requests by sending a command, then parking the kernel's
     * thread on a fresh CountDownLatch until a matching bus event stores the response and counts
     * it down.
     */
    private class EmvDataFetcher implements EmvL2.EmvFetchDataHandler {

        private CountDownLatch latch;
        private byte[] response = null;

        @Override
        public byte[] sendApdu(byte[] command) {
            // the first two bytes are sent as extra data after the APDU
            byte[] sw12 = Arrays.copyOf(command, 2);
            // The rest of the kernel's command is sent as the APDU itself.
            byte[] sendApdu = Arrays.copyOfRange(command, 2, command.length);
            // Registered and given a latch before the command goes out, so a quick reply finds a
            // non-null latch and is not dropped.
            EventBus.getDefault().register(this);
            latch = new CountDownLatch(1);

            requestSendApduEx(0, sendApdu, sendApdu.length, sw12, sw12.length);
            try {
                // There is no timeout: the thread waits until a reply arrives, and on interruption
                // whatever response holds is returned.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            latch = null;
            EventBus.getDefault().unregister(this);
            return response;

        }

        @Override
        public byte[] fetchIcTrackInfo() {
            EventBus.getDefault().register(this);
            // Cleared so that a failed or empty track read returns null.
            response = null;
            latch = new CountDownLatch(1);

            requestIcTrack();
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            latch = null;
            EventBus.getDefault().unregister(this);
            return response;
        }

        /**
         * greenrobot EventBus delivers onEventBackgroundThread methods on a background thread, so
         * this can count down while the EMV thread is waiting.
         */
        public void onEventBackgroundThread(ApduResult apduResult) {
            LogUtils.debug("mController:{}", latch);
            // A null latch means no request is waiting, and the event is ignored.
            if (latch == null) {
                return;
            }
            response = apduResult.getRespondData();
            latch.countDown();
        }

        public void onEventBackgroundThread(IcTrackInfo icTrackInfo) {
            LogUtils.debug("mController:{}", latch);
            if (latch == null) {
                return;
            }
            // A failed read or a track of "0000" leaves response null, which is what
            // fetchIcTrackInfo then returns.
            if (icTrackInfo.hasSuccess() && !icTrackInfo.getTrack().equals("0000")) {
                response = ByteUtils.hexString2ByteArray(icTrackInfo.getTrack());
            }
            latch.countDown();
        }

    }

}
