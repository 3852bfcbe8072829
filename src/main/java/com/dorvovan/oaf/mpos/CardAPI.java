/*
 * Turns card-payment requests into commands for a connected card terminal: most methods pack their
 * arguments into a byte payload and post it on the EventBus as a RequestData. PBOC start, second
 * authorization and terminal attributes can instead run in the in-process EmvL2 kernel, picked per
 * call from the session's PBOC type, or from the machine model when that type is 0. During a local
 * run EmvL2 calls CardDataFetcher, which posts an APDU or track request and blocks on a latch
 * until the matching reply event, and emvListener, which answers most prompts itself and passes
 * card-number and PIN prompts to the caller.
 */
package com.dorvovan.oaf.mpos;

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
import com.dorvovan.oaf.apiv2.CallBackCardInterface;
import com.dorvovan.oaf.apiv2.RequestCardInterface;
import com.dorvovan.oaf.card.ApduResult;
import com.dorvovan.oaf.card.IcTrackInfo;
import com.dorvovan.oaf.card.PbocQPBOCProcessAttribute;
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

public class CardAPI implements RequestCardInterface {
    /**
     * Static and shared by every CardAPI: created once, registered on the EventBus, and given the
     * caller's callback in setCallback.
     */
    private static CardEventSubscriber subscriber;
    private EmvL2 emvL2;
    private CallBackCardInterface callback;

    /**
     * Used to deliver card-number and PIN prompts from emvListener to the caller on the Android
     * main thread.
     */
    private final Handler mainHandler;
    private final Handler workHandler;
    /**
     * Static, so only the first CardAPI starts the EmvThread HandlerThread at priority -10; later
     * instances reuse its looper for their workHandler.
     */
    private static HandlerThread workThread;

    private CardDataFetcher fetchHandler = new CardDataFetcher();

    public CardAPI() {
        if (null == emvL2) {
            emvL2 = EmvL2.getInstance();
        }
        if (null == subscriber) {
            subscriber = new CardEventSubscriber();
        }

        LogUtils.debug("connect to machine type: {}", ConnSession.getInstance().getConnectMachine());

        // EventBus throws if the same subscriber is registered twice, so the check lets several
        // instances share it.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }

        mainHandler = new Handler(Looper.getMainLooper());
        if (null == workThread) {
            workThread = new HandlerThread("EmvThread", -10);
            workThread.start();
        }
        workHandler = new Handler(workThread.getLooper());
    }

    public static void unRegister() {
        EventBus.getDefault().unregister(subscriber);
    }

    public void setCallback(CallBackCardInterface cb) {
        // A null callback only unregisters the subscriber; this.callback keeps its earlier value,
        // so local-path results still go to it.
        if (null == cb) {
            unRegister();
        } else {
            this.callback = cb;
            subscriber.setCallback(cb);
            if (!EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().register(subscriber);
            }
        }
    }


    /**
     * All remote requests funnel through here; the post returns at once and nothing waits for a
     * reply except CardDataFetcher.
     */
    private void sendCommand(byte[] cmd, byte[] data) {
        EventBus.getDefault().post(new RequestData(cmd, data));
    }

    @Override
    public void requestIccState() {
        sendCommand(PackageUtils.CMD_ICC_GET_STATE, new byte[0]);
    }

    @Override
    public void requestPowerOnIcc(int slot, int cardType, int voltage) {
        byte[] cmd = PackageUtils.CMD_ICC_POWER_ON;
        // The decimal digits are padded to eight characters and read as hex, so voltage 5 gives
        // 00000005 and the four bytes 00 00 00 05; the four-byte copy expects voltage to stay
        // within 0 to 99.
        String hexvoltage = String.format("%02d", voltage);
        hexvoltage = "000000" + hexvoltage;
        byte[] voltagebyte = ByteUtils.hexString2ByteArray(hexvoltage);
        byte[] data = new byte[6];
        data[0] = (byte) slot;
        data[1] = (byte) cardType;
        System.arraycopy(voltagebyte, 0, data, 2, 4);
        sendCommand(cmd, data);
    }

    @Override
    public void requestPowerOffIcc(int slot) {
        sendCommand(PackageUtils.CMD_ICC_POWER_OFF, new byte[]{(byte) slot});
    }

    @Override
    public void requestSendApdu(int slot, byte[] apduData, int apduLen) {
        byte[] cmd = PackageUtils.CMD_ICC_SEND_APDU;
        // Layout is slot, two length bytes from int2BCDByteArray, then the APDU; apduLen 5 gives
        // an 8-byte payload. apduLen must not exceed apduData.length or the copy throws.
        byte[] data = new byte[apduLen + 3];
        byte[] lengthByte = ByteUtils.int2BCDByteArray(apduLen);
        data[0] = (byte) slot;
        data[1] = lengthByte[0];
        data[2] = lengthByte[1];
        System.arraycopy(apduData, 0, data, 3, apduLen);
        sendCommand(cmd, data);
    }

    @Override
    public void requestCheckCard(int slotType, int timeout, int tone, int cardOption) {
        byte[] cmd = PackageUtils.CMD_CARD_CHECK;
        // The timeout is cast to short first, so values above 32767 wrap; its two bytes go to
        // offsets 1 and 2.
        byte[] timeOutByte = ByteUtils.short2ByteArrayHigh((short) timeout);
        byte[] data = new byte[5];
        data[0] = (byte) slotType;
        data[1] = timeOutByte[0];
        data[2] = timeOutByte[1];
        data[3] = (byte) tone;
        data[4] = (byte) cardOption;
        sendCommand(cmd, data);
    }

    @Override
    public void requestCheckCard(int slotType, int timeout, int tone, int cardOption, byte[] keyAuthData) {
        // Same five leading fields as the shorter overload, then one key-length byte and the key
        // data; a 16-byte key gives a 22-byte payload. keyAuthData must not be null.
        int length = 6 + keyAuthData.length;
        byte[] cmd = PackageUtils.CMD_CARD_CHECK;
        byte[] timeoutByte = ByteUtils.short2ByteArrayHigh((short) timeout);
        byte[] dataField = new byte[length];
        dataField[0] = (byte) slotType;
        dataField[1] = timeoutByte[0];
        dataField[2] = timeoutByte[1];
        dataField[3] = (byte) tone;
        dataField[4] = (byte) cardOption;
        // Only the second byte of the int2BCDByteArray result is sent, so the key length has to
        // fit that single byte.
        dataField[5] = ByteUtils.int2BCDByteArray(keyAuthData.length)[1];
        System.arraycopy(keyAuthData, 0, dataField, 6, keyAuthData.length);
        sendCommand(cmd, dataField);
    }

    @Override
    public void requestCloseCheckCard(int slotType) {
        byte[] cmd = PackageUtils.CMD_CARD_CLOSE;
        sendCommand(cmd, new byte[]{(byte) slotType});
    }

    @Override
    public void requestPbocStartOption(StartPbocOptionAttribute attribute) {
        // A non-zero PBOC type decides: 1 runs the EMV kernel locally and any other value sends
        // the command to the device; type 0 falls back to the machine model, where only K100 and
        // K100S run locally.
        if (ConnSession.getInstance().getPbocType() != 0) {
            if (1 == ConnSession.getInstance().getPbocType()) {
                startPbocLocal(attribute);
            } else {
                startPbocRemote(attribute);
            }
        } else {
            if (ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100
                    || ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100S) {
                startPbocLocal(attribute);
            } else {
                startPbocRemote(attribute);
            }
        }
    }

    private void startPbocLocal(StartPbocOptionAttribute attribute) {
        // startEmv gets the raw TLV and its length together with fetchHandler and emvListener, and
        // its returned bytes go straight to the callback with no bus command posted.
        byte[] ret = emvL2.startEmv(attribute.getTlv(), attribute.getTlv().length,
                attribute.isRf(), attribute.getTEK2_TEXT(), fetchHandler, emvListener);
        if (null != callback) {
            callback.onReceivePbocStartOption(ret);
        }
    }

    private void startPbocRemote(StartPbocOptionAttribute attribute) {
        byte[] cmd = PackageUtils.CMD_PBOC_START_PBOC_OPTION;
        byte[] tlv = attribute.getTlv();
        // Payload is two length bytes then the TLV; a 40-byte TLV gives 42 bytes.
        byte[] data = new byte[tlv.length + 2];
        byte[] length = ByteUtils.int2BCDByteArray(tlv.length);
        data[0] = length[0];
        data[1] = length[1];
        System.arraycopy(tlv, 0, data, 2, tlv.length);
        sendCommand(cmd, data);
    }

    @Override
    public void requestPbocSecondAuthorize(byte[] info) {
        // Same dispatch rule as requestPbocStartOption, applied to the TLV that PbocAttribute
        // builds from info.
        PbocAttribute attribute = new PbocAttribute(info);
        if (ConnSession.getInstance().getPbocType() != 0) {
            if (1 == ConnSession.getInstance().getPbocType()) {
                secondAuthorizeLocal(attribute);
            } else {
                secondAuthorizeRemote(attribute);
            }
        } else {
            if (ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100
                    || ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100S) {
                secondAuthorizeLocal(attribute);
            } else {
                secondAuthorizeRemote(attribute);
            }
        }
    }

    private void secondAuthorizeLocal(PbocAttribute attribute) {

        byte[] tlv = attribute.getTlv();
        // Unlike startPbocLocal, the kernel here receives the TLV with the same two-byte length
        // prefix the remote command carries.
        byte[] vTlv = new byte[tlv.length + 2];
        byte[] lengthTmp = ByteUtils.int2BCDByteArray(tlv.length);
        vTlv[0] = lengthTmp[0];
        vTlv[1] = lengthTmp[1];
        System.arraycopy(tlv, 0, vTlv, 2, tlv.length);
        byte[] ret = emvL2.secondAuthorize(vTlv, vTlv.length);
        String secondAuthData = ByteUtils.byteArray2HexString(ret);
        LogUtils.debug("secondAuthData: {}", secondAuthData);
        if (null != callback) {
            LogUtils.debug("send secondAuthData to Caller by CallBack!");
            callback.onReceivePbocSecondAuthorize(ret);
        }
    }

    private void secondAuthorizeRemote(PbocAttribute attribute) {

        byte[] cmd = PackageUtils.CMD_PBOC_SECOND_AUTHORIZE;
        byte[] tlv = attribute.getTlv();
        byte[] data = new byte[tlv.length + 2];
        byte[] length = ByteUtils.int2BCDByteArray(tlv.length);
        data[0] = length[0];
        data[1] = length[1];
        System.arraycopy(tlv, 0, data, 2, tlv.length);
        sendCommand(cmd, data);
    }

    @Override
    public void requestPbocEndOption(int state) {
        byte[] cmd = PackageUtils.CMD_PBOC_END_PBOC_OPTION;
        sendCommand(cmd, new byte[]{(byte) state});
    }

    @Override
    public void requestPbocStartQPBOCOption(PbocQPBOCProcessAttribute attribute) {
        byte[] cmd = PackageUtils.CMD_PBOC_START_QPBOC_OPTION;
        byte[] tlv = attribute.getTlv();
        // qPBOC always goes to the device: the caller's TLV is copied first, then tags 9A and 9F21
        // with the phone's current date and time, each six-digit string packed into three bytes,
        // before the usual length framing.
        AutoIncreaseBuffer buffer = new AutoIncreaseBuffer();
        buffer.write(tlv);
        //日期（需要拷贝规则为 2 位年、2 位月、2 位日）
        TlvUtils.getTLVData(buffer, "9a", ByteUtils.hexString2ByteArray(new SimpleDateFormat("yyMMdd", Locale.getDefault()).format(new Date())));
        //时分秒(需要拷贝规则为 2 位时、 2 位分、 2 位秒，24h)
        TlvUtils.getTLVData(buffer, "9f21", ByteUtils.hexString2ByteArray(new SimpleDateFormat("HHmmss", Locale.getDefault()).format(new Date())));
        tlv = buffer.toByteArray();
        byte[] data = new byte[tlv.length + 2];
        byte[] length = ByteUtils.int2BCDByteArray(tlv.length);
        data[0] = length[0];
        data[1] = length[1];
        System.arraycopy(tlv, 0, data, 2, tlv.length);
        sendCommand(cmd, data);
    }

    @Override
    public void requestPbocSetPosTerminal(byte[] info) {
        byte[] cmd = PackageUtils.CMD_TERMINAL_SET_ATTRIBUTE;
        PbocAttribute attribute = new PbocAttribute(info);
        byte[] tlv = attribute.getTlv();
        // The frame is built once before dispatch, so the local call and the device command
        // receive identical length-prefixed bytes.
        byte[] data = new byte[tlv.length + 2];
        byte[] length = ByteUtils.int2BCDByteArray(tlv.length);
        data[0] = length[0];
        data[1] = length[1];
        System.arraycopy(tlv, 0, data, 2, tlv.length);

        // Same local-or-remote rule as the PBOC methods; only the local path reports back here,
        // through onReceiveSetPosTerminal with the kernel's int result.
        if (ConnSession.getInstance().getPbocType() != 0) {
            if (1 == ConnSession.getInstance().getPbocType()) {
                setPosTerminalLocal(data);
            } else {
                sendCommand(cmd, data);
            }
        } else {
            if (ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100
                    || ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100S) {
                setPosTerminalLocal(data);
            } else {

                sendCommand(cmd, data);
            }
        }
    }

    private void setPosTerminalLocal(byte[] data) {
        int ret = emvL2.setTerminalAttribute(data, data.length);
        LogUtils.debug("K100 requestPbocSetPosTerminal() result：{}", ret);
        if (null != callback) {
            callback.onReceiveSetPosTerminal(ret);
        }
    }

    @Override
    public void requestCalculationMAC(int calType, int encodeOption, int cardOption, byte[] dataSource) {
        byte[] cmd = PackageUtils.CMD_DEVICE_CALCULATION_MAC;
        CalculationMAC calculationMAC = new CalculationMAC(calType, encodeOption, cardOption, dataSource);
        // Three header bytes taken from CalculationMAC, two length bytes, then its text; a 16-byte
        // text gives a 21-byte payload.
        byte[] data = new byte[3 + 2 + calculationMAC.getText().length];
        data[0] = (byte) calculationMAC.getKeyOwner();
        data[1] = (byte) calculationMAC.getMacType();
        data[2] = (byte) calculationMAC.getCertificateFormat();
        byte[] lengthByte = ByteUtils.int2BCDByteArray(calculationMAC.getText().length);
        data[3] = lengthByte[0];
        data[4] = lengthByte[1];
        System.arraycopy(calculationMAC.getText(), 0, data, 5, calculationMAC.getText().length);
        sendCommand(cmd, data);
    }

    @Override
    public void requestReset() {
        sendCommand(PackageUtils.CMD_DEVICE_RESET_MPOS, new byte[0]);
    }

    /**
     * This and the next three methods pass the caller's answers to prompts raised during a local
     * PBOC run back into the kernel.
     */
    @Override
    public void onSetConfirmCardNoResponse(boolean result) {
        emvL2.onSetConfirmCardNoResponse(result);
    }

    @Override
    public void onSetSelAppResponse(int index) {
        emvL2.onSetSelAppResponse(index);
    }

    @Override
    public void onCardHolderInputPinResult(boolean result, boolean bypass) {
        emvL2.onSetPinInputResponse(result, bypass);
    }

    @Override
    public void onSetCertVerifyResponse(boolean result) {
        emvL2.onSetCertVerifyResponse(result);
    }

    public void requestIcTrack() {
        sendCommand(PackageUtils.CMD_CARD_IC_TRACK, new byte[0]);
    }

    //透传APDU指令，附带响应数据
    public void requestSendApduEx(int slot, byte[] apduData, int apduLen, byte[] responseCode, int responseLen) {
        byte[] cmd = PackageUtils.CMD_ICC_SEND_APDU;
        // Layout is slot, two length bytes, the APDU, two more length bytes, then the expected
        // response bytes; apduLen 5 with responseLen 2 gives 12 bytes, the second length at
        // offsets 8 and 9.
        byte[] data = new byte[apduLen + 3 + 2 + responseLen];
        data[0] = (byte) slot;

        byte[] lengthByte = ByteUtils.int2BCDByteArray(apduLen);
        data[1] = lengthByte[0];
        data[2] = lengthByte[1];
        System.arraycopy(apduData, 0, data, 3, apduLen);

        int index = 3 + apduLen;
        byte[] responseByte = ByteUtils.int2BCDByteArray(responseLen);
        data[index++] = responseByte[0];
        data[index++] = responseByte[1];
        System.arraycopy(responseCode, 0, data, index, responseLen);
        sendCommand(cmd, data);
    }

    /*************************************************
     * 功能描述: 处理PBOC过程中相关数据请求的接口
     *************************************************/
    private class CardDataFetcher implements EmvL2.EmvFetchDataHandler {
        /**
         * Written by the background event handlers and read by the thread waiting in sendApdu or
         * fetchIcTrackInfo once the latch opens.
         */
        private byte[] response = null;
        /**
         * Non-null only while one request is waiting; the handlers drop any reply that arrives
         * while it is null.
         */
        private CountDownLatch latch;

        @Override
        public byte[] sendApdu(byte[] data) {

            // The kernel's buffer starts with two bytes forwarded as the expected response, and
            // the rest is the APDU; a 7-byte buffer gives 2 response bytes and a 5-byte APDU on
            // slot 0.
            int retLen = 2;
            byte[] responseByte = Arrays.copyOf(data, retLen);
            byte[] apduData = Arrays.copyOfRange(data, 2, data.length);

            // Registered only for one exchange, so its onEventBackgroundThread methods see the
            // reply.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            // The latch must exist before the request is posted, otherwise a fast reply would find
            // it null, be dropped, and leave await stuck.
            latch = new CountDownLatch(1);

            requestSendApduEx(0, apduData, apduData.length, responseByte, responseByte.length);
            try {
                // Waits with no timeout on the kernel's calling thread; if interrupted, the stack
                // trace is printed and the current response is returned.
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
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // Reset so that a failed read or a 0000 track returns null to the kernel.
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
         * EventBus calls this on a background thread, not the waiting one, which is what lets
         * countDown release the blocked request.
         */
        public void onEventBackgroundThread(ApduResult result) {

            LogUtils.debug("mController:{}", latch);
            if (null == latch) {
                return;
            }
            response = result.getRespondData();
            latch.countDown();

        }

        public void onEventBackgroundThread(IcTrackInfo result) {
            LogUtils.debug("mController:{}", latch);
            if (null == latch) {
                return;
            }
            // The track is kept only on success and when it is not 0000; the latch is released
            // either way so the waiter does not hang on a failed read.
            if (result.hasSuccess() && !result.getTrack().equals("0000")) {
                response = ByteUtils.hexString2ByteArray(result.getTrack());
            }
            latch.countDown();
        }

    }


    /*************************************************
     * 功能描述: 处理PBOC相关回调信息
     *************************************************/

    private EmvL2.OnEmvL2Listener emvListener = new EmvL2.OnEmvL2Listener() {
        // Answers the amount prompt at once with twelve zero digits instead of asking the caller.
        @Override
        public void onRequestAmount() {
            emvL2.onSetRequestAmountResponse("000000000000");
        }

        // Always picks application index 1 without asking the caller.
        @Override
        public void onSelApp(AppInfo appInfo) {
            emvL2.onSetSelAppResponse(1);
        }

        @Override
        public void onConfirmEcSwitch() {
            emvL2.onSetConfirmEcSwitchResponse(false);
        }

        @Override
        public void onConfirmCardNo(final ConfirmCardNoInfo confirmCardNoInfo) {
            // Runs on the main thread; the caller's answer returns through
            // onSetConfirmCardNoResponse. The callback must already be set, or this throws on the
            // main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    callback.onConfirmCardNo(confirmCardNoInfo.getCardNo());
                }
            });

        }

        @Override
        public void onCardHolderInputPin(final InputPwdInfo pwdInfo) {

            // Reports true and the kernel's remaining PIN tries to the caller; the answer returns
            // through onCardHolderInputPinResult.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCardHolderInputPin(true, pwdInfo.getPinTryCount());
                }
            });
        }

        // This and the remaining prompts are answered at once with fixed responses, without
        // involving the caller.
        @Override
        public void onCertVerify(CerInfo cerInfo) {
            emvL2.onSetCertVerifyResponse(true);
        }

        @Override
        public void onReadCardAgain(ReadCardAgainInfo readCardAgainInfo) {
            emvL2.onSetReadCardAgainResponse(true);
        }

        @Override
        public void onAfterFinalSelectedApp() {
            emvL2.onSetAfterFinalSelectedAppResponse(true);
        }

        @Override
        public void onPrompt(int promptStr) {
            emvL2.onSetPromptResponse(true);
        }

        @Override
        public void onRemoveCard() {
            emvL2.onSetRemoveCardResponse();
        }
    };

}
