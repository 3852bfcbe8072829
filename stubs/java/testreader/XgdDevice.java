/*
 * Stand-in for the K100/K200 (dorvovan, "XGD") reader at the far end of the link. The scf4a connect
 * mains attach it when the app connects to the test reader's K100 or K200 address. It answers the
 * SDK's requests (RequestData posted by CardAPI and the connect handshake, and the calls of the
 * APIProxy request stand-ins) the way the SDK's subscribers expect: result beans posted on the
 * de.greenrobot EventBus from the main looper.
 */
package testreader;

import com.dorvovan.libpboc.EmvL2;
import com.dorvovan.libpboc.Status;
import com.dorvovan.libpboc.callback.InputPwdInfo;
import com.dorvovan.libpboc.callback.InputPwdResult;
import com.dorvovan.oaf.card.ApduResult;
import com.dorvovan.oaf.card.CheckCardError;
import com.dorvovan.oaf.card.IcTrackInfo;
import com.dorvovan.oaf.card.MagCardInfo;
import com.dorvovan.oaf.card.PowerOnICCardBean;
import com.dorvovan.oaf.card.Result0LLVar;
import com.dorvovan.oaf.card.ResultCalculationMAC;
import com.dorvovan.oaf.card.ResultVar;
import com.dorvovan.oaf.device.BatteryInfo;
import com.dorvovan.oaf.device.DeviceInfo;
import com.dorvovan.oaf.device.ShowMultiLineResult;
import com.dorvovan.oaf.key.Result1LLVar;
import com.dorvovan.oaf.key.WorkingKeys;
import com.dorvovan.oaf.peripheral.ResultInputPIN;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import oaf.datahub.protocol.OtaEvent;
import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

public final class XgdDevice {
    /** Card check answer when the card is not presented as the slots allow (timeout). */
    static final int CHECK_TIMEOUT = 3;
    static final int KEY_MISSING = 33;
    static final int FALLBACK_REFUSED = 65;
    /** How long a chip session waits for the cardholder's PIN on the phone, as the K100 kernel does. */
    private static final long PIN_TIMEOUT_MS = 60000;

    private static final XgdDevice instance = new XgdDevice();

    private TestReader.Family family;
    private final TestReader reader = TestReader.get();
    /** The card check carried key data (as the K100's does): a chip session asks the phone for the PIN. */
    private boolean phonePin;
    /** The start option of a chip session waiting for the PIN from the phone, else null. */
    private byte[] waitingPin;

    public static XgdDevice get() {
        return instance;
    }

    /** Links the reader of a family; it answers requests from now on. */
    public synchronized void attach(TestReader.Family family) {
        this.family = family;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public synchronized void detach() {
        family = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public synchronized TestReader.Family family() {
        return family;
    }

    private void answer(final Object bean) {
        reader.post(new Runnable() {
            @Override
            public void run() {
                if (family() != null) {
                    EventBus.getDefault().post(bean);
                }
            }
        });
    }

    // ---------------------------------------------------------------- requests over the link

    /** A request frame's instruction and parameters, as the SDK posts them. */
    public void onEvent(RequestData request) {
        byte[] ins = request.getInstruction();
        byte[] p = request.getParams();
        if (is(ins, PackageUtils.CMD_DEVICE_GET_INFO)) {
            answer(deviceInfo());
        } else if (is(ins, PackageUtils.CMD_CARD_CHECK)) {
            phonePin = p.length > 5;
            checkCard(p[0]);
        } else if (is(ins, PackageUtils.CMD_ICC_POWER_ON)) {
            answer(new PowerOnICCardBean(reader.card().kind == TestReader.Kind.IC ? 0 : 3));
        } else if (is(ins, PackageUtils.CMD_ICC_SEND_APDU)) {
            int len = bcd(p[1], p[2]);
            answer(new ApduResult(TestCard.get().transceive(Arrays.copyOfRange(p, 3, 3 + len))));
        } else if (is(ins, PackageUtils.CMD_CARD_IC_TRACK)) {
            answer(new IcTrackInfo(true, reader.track2()));
        } else if (is(ins, PackageUtils.CMD_PBOC_START_PBOC_OPTION)
                || is(ins, PackageUtils.CMD_PBOC_START_QPBOC_OPTION)) {
            byte[] tlv = Arrays.copyOfRange(p, 2, 2 + bcd(p[0], p[1]));
            if (phonePin) {
                askPin(tlv);
            } else {
                answer(new ResultVar(pbocResult(tlv, true)));
            }
        } else if (is(ins, PackageUtils.CMD_PBOC_SECOND_AUTHORIZE)) {
            answer(new Result0LLVar(secondAuthorize()));
        } else if (is(ins, PackageUtils.CMD_TERMINAL_SET_ATTRIBUTE)) {
            answer(new Result1LLVar(Result1LLVar.Instruction.TERMINAL_SET_ATTRIBUTE, 0, new byte[0]));
        } else if (is(ins, PackageUtils.CMD_DEVICE_CALCULATION_MAC)) {
            byte[] text = Arrays.copyOfRange(p, 5, 5 + bcd(p[3], p[4]));
            byte[] mac = reader.mac(text);
            answer(mac == null ? new ResultCalculationMAC(1, null, null)
                    : new ResultCalculationMAC(0, reader.sign(TestReader.concat(text, mac)), mac));
        } else if (is(ins, PackageUtils.CMD_DEVICE_RESET_MPOS)) {
            // the trade on the reader ends: a kernel session waiting for the PIN gets none
            EmvL2.getInstance().onSetPinInputResponse(false, false);
            synchronized (this) {
                waitingPin = null;
            }
        }
        // close card check, end of PBOC, time setting: nothing to answer
    }

    /**
     * The chip session asks the phone for the cardholder's PIN (the SDK's InputPwdInfo event) and
     * answers the start option when the app's InputPwdResult comes: the result without a PIN block,
     * as the PIN is the phone's; a cancel or no answer in time ends the session with no result.
     */
    private void askPin(final byte[] tlv) {
        synchronized (this) {
            waitingPin = tlv;
        }
        answer(new InputPwdInfo(0, 3));
        reader.post(new Runnable() {
            @Override
            public void run() {
                pinAnswered(tlv, false);
            }
        }, PIN_TIMEOUT_MS);
    }

    public void onEvent(InputPwdResult result) {
        pinAnswered(null, result.getStatus() == Status.OK);
    }

    /** Ends the session waiting for the PIN (the one given, or any when null). */
    private synchronized void pinAnswered(byte[] session, boolean entered) {
        if (waitingPin != null && (session == null || session == waitingPin)) {
            answer(new ResultVar(entered ? pbocResult(waitingPin, false) : null));
            waitingPin = null;
        }
    }

    private static boolean is(byte[] ins, byte[] cmd) {
        return ins != null && ins.length == 2 && ins[0] == cmd[0] && ins[1] == cmd[1];
    }

    private static int bcd(byte high, byte low) {
        return ((high >> 4) & 0xF) * 1000 + (high & 0xF) * 100 + ((low >> 4) & 0xF) * 10 + (low & 0xF);
    }

    private static byte[] bcd(int n) {
        return TestReader.unhex(String.format("%04d", n));
    }

    DeviceInfo deviceInfo() {
        TestReader.Family f = family();
        return new DeviceInfo(reader.serial(f), reader.appVersion(), reader.firmwareVersion(f), "V1.0");
    }

    /**
     * Card check over the slots allowed (bit 1 stripe, 2 IC, 4 contactless). A reader without work
     * keys (track or PIN key) answers 33; a swiped chip card 65.
     */
    private void checkCard(int slots) {
        TestReader.Card card = reader.card();
        boolean keys = reader.trackKey() != null || reader.pinKey() != null;
        int kind = card.kind == TestReader.Kind.SWIPE ? 1 : card.kind == TestReader.Kind.IC ? 2 : 4;
        if (!keys) {
            answer(new CheckCardError(KEY_MISSING));
        } else if ((slots & kind) == 0) {
            answer(new CheckCardError(CHECK_TIMEOUT));
        } else if (card.swipedChipCard()) {
            answer(new CheckCardError(FALLBACK_REFUSED));
        } else if (kind == 1) {
            answer(new MagCardInfo(1, card.pan, reader.track2(), reader.track3()));
        } else {
            answer(new MagCardInfo(kind, null, null, null));
        }
    }

    /**
     * The PBOC result: BCD length and track 2, BCD length and the TLV data (card data, the
     * transaction's IC data, DF75 = 03 online; with devicePin DF36 = the PIN block entered on the
     * reader's keypad, all F without PIN).
     */
    public byte[] pbocResult(byte[] request, boolean devicePin) {
        String amount = TestReader.tlvValue(request, "9F02");
        String type = TestReader.tlvValue(request, "9C");
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        byte[] card = reader.cardData();
        tlv.write(card, 0, card.length);
        byte[] ic = reader.icData(amount, type == null || type.isEmpty() ? 0 : Integer.parseInt(type, 16), family());
        tlv.write(ic, 0, ic.length);
        TestReader.tlv(tlv, "DF75", new byte[]{3});
        if (devicePin) {
            byte[] pin = reader.pinBlock(reader.card().pan);
            TestReader.tlv(tlv, "DF36", pin == null ? TestReader.unhex("FFFFFFFFFFFFFFFF") : pin);
        }
        byte[] track = reader.track2Bytes();
        byte[] data = tlv.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(bcd(track.length), 0, 2);
        out.write(track, 0, track.length);
        out.write(bcd(data.length), 0, 2);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    /** The card's answer to the issuer data: a transaction certificate (9F27 = 40, 9F26). */
    public byte[] secondAuthorize() {
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        TestReader.tlv(tlv, "9F27", new byte[]{0x40});
        byte[] last = reader.lastIcData() == null ? new byte[0] : reader.lastIcData();
        TestReader.tlv(tlv, "9F26", TestReader.cbcMac(reader.cardKey(), last));
        TestReader.tlv(tlv, "DF75", new byte[]{1});
        return tlv.toByteArray();
    }

    // ---------------------------------------------------------------- the APIProxy request side

    public void requestDeviceInfo() {
        EventBus.getDefault().post(new RequestData(PackageUtils.CMD_DEVICE_GET_INFO, new byte[0]));
    }

    public void batteryState() {
        answer(new BatteryInfo(0));
    }

    public void showLines() {
        answer(new ShowMultiLineResult(true));
    }

    /** A firmware image from a file: progress in steps of 25 %, then done or the error. */
    public void updateFirmware(String path) {
        File file = new File(path == null ? "" : path);
        if (!file.isFile()) {
            answer(new OtaEvent.OtaResult(OtaEvent.ResultCode.ERR_FILE_NOT_EXIST, null));
            return;
        }
        byte[] image = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            int n;
            while (off < image.length && (n = in.read(image, off, image.length - off)) > 0) off += n;
        } catch (Exception e) {
            image = null;
        }
        if (!reader.updateFirmware(family(), image)) {
            answer(new OtaEvent.OtaResult(OtaEvent.ResultCode.ERR_OTHER, null));
            return;
        }
        for (int percent = 25; percent <= 100; percent += 25) {
            answer(new OtaEvent.OtaResult(OtaEvent.ResultCode.RESULT_UPDATING,
                    new OtaEvent.ProgressInfo(percent, image.length, percent / 25)));
        }
        answer(new OtaEvent.OtaResult(OtaEvent.ResultCode.RESULT_SUCCESS, new OtaEvent.ProgressInfo(100, image.length, 4)));
    }

    /**
     * Slot 1 takes the master key (TEK1) under the transport key, slot 2 a key under the master
     * key that replaces it (TEK2).
     */
    public void updateEncMasterKey(int item, byte[] key, byte[] checkValue) {
        boolean ok = item == 1 ? reader.loadTransportedMasterKey(key, checkValue) : reader.loadEncryptedMasterKey(key, checkValue);
        answer(new Result1LLVar(Result1LLVar.Instruction.UPDATE_MASTER_KEY, ok ? 0 : 1, new byte[0]));
    }

    public void updateMasterKey(byte[] key) {
        boolean ok = reader.loadMasterKey(key, null);
        answer(new Result1LLVar(Result1LLVar.Instruction.UPDATE_MASTER_KEY, ok ? 0 : 1, new byte[0]));
    }

    /** Work keys by index: 1 PIN, 2 MAC, 3 track data. All must load. */
    public void updateWorkingKeys(WorkingKeys.WorkingKey[] keys) {
        boolean ok = keys != null;
        for (WorkingKeys.WorkingKey k : keys == null ? new WorkingKeys.WorkingKey[0] : keys) {
            TestReader.KeyType type = k == null ? null : k.getIndex() == 1 ? TestReader.KeyType.PIN
                    : k.getIndex() == 2 ? TestReader.KeyType.MAC : k.getIndex() == 3 ? TestReader.KeyType.TDK : null;
            ok &= type != null && reader.loadWorkKey(type, k.getKey(), k.getCheckValue());
        }
        answer(new Result1LLVar(Result1LLVar.Instruction.UPDATE_WORKING_KEY, ok ? 0 : 1, new byte[0]));
    }

    /** Operation 1 answers the certificate request; 0 keeps the server's key and answers no data. */
    public void setPkCertificate(int operation, byte[] data) {
        byte[] var = new byte[0];
        if (operation == 1) {
            var = reader.certificateRequest(family());
        } else {
            reader.setServerPublicKey(data);
        }
        answer(new Result1LLVar(Result1LLVar.Instruction.SET_PK_CERTIFICATE, 0, var));
    }

    /** PIN entry on the keypad for the card number given (ASCII digits). */
    public void inputPin(byte[] pan) {
        byte[] block = reader.pinBlock(new String(pan).trim());
        answer(block == null ? new ResultInputPIN(-1, null) : new ResultInputPIN(0, block));
    }
}
