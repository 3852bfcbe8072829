/*
 * Stand-in for com.cylalix.tymposapi.DeviceController, the FA reader's device controller behind
 * DeviceApi, backed by the shared test reader. Calls block and return at once, as the real calls
 * return when the reader has answered. Card reads, PIN entry, MACs and key loads come from the test
 * reader's configured card and keys; transcommand answers the reader's own APDUs (F0EE/F0EB
 * certificate request and keys, F066 trade log, FE01 identity, F08A parameters, F0B1/F0B2/F0C2
 * channels) with data and status word 9000, or 6D00 for an unknown command.
 */
package com.cylalix.tymposapi;

import android.content.Context;
import android.util.Base64;

import com.cylalix.device.delegate.UpgradeListener;
import com.cylalix.device.facade.SalesSlip;
import com.cylalix.device.facade.TYDeviceType;
import com.cylalix.device.inter.AndroidDeviceApi;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;

import testreader.TestReader;

public class DeviceController implements AndroidDeviceApi {
    private static DeviceController instance;
    private final TestReader reader = TestReader.get();
    private final SecureRandom random = new SecureRandom();
    private TYDeviceType deviceType;
    private String deviceParams;
    private String batchFlowNum = "000000";
    private String merTerNum = "";

    public static synchronized DeviceController getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceController();
        }
        return instance;
    }

    public void setDebugLevel(boolean log, boolean trace, boolean file) {
    }

    public AndroidDeviceApi getAndroidDeviceApi() {
        return this;
    }

    public boolean initDevice(TYDeviceType type) {
        deviceType = type;
        return type == TYDeviceType.BT_DEVICE;
    }

    public boolean connectDevice(String address, boolean autoConnect) {
        return deviceType != null && reader.connect(address) == TestReader.Family.FA;
    }

    public boolean disconnectDevice() {
        boolean was = isDeviceConnected();
        reader.disconnect(TestReader.Family.FA);
        return was;
    }

    public boolean isDeviceConnected() {
        return reader.isConnected(TestReader.Family.FA);
    }

    public int queryPower() {
        return isDeviceConnected() ? 1 : 0;
    }

    public void setDeviceParams(String params) {
        deviceParams = params;
    }

    public String getDeviceSubApplicationParams() {
        return deviceParams;
    }

    /** The reader has a PIN keypad. */
    public HashMap getDeviceInfo() {
        if (!isDeviceConnected()) return null;
        HashMap<String, String> info = new HashMap<>();
        info.put("isKeyboard", "1");
        return info;
    }

    public String getDeviceSN() {
        return isDeviceConnected() ? reader.serial(TestReader.Family.FA) : null;
    }

    public String getDeviceCSN() {
        return getDeviceSN();
    }

    /** The product number as hex of its ASCII text. */
    public String getDevicePN() {
        return isDeviceConnected() ? TestReader.hex(("TY" + reader.serial(TestReader.Family.FA)).getBytes()) : null;
    }

    /** "00": the SDK builds the KSN from the serial. */
    public String getDeviceKSN() {
        return isDeviceConnected() ? "00" : null;
    }

    public String getDeviceVersion() {
        return isDeviceConnected() ? reader.firmwareVersion(TestReader.Family.FA) : null;
    }

    public String getDeviceSubversion() {
        return isDeviceConnected() ? reader.firmwareVersion(TestReader.Family.FA) + "R1" : null;
    }

    public HashMap getDeviceIdentifyInfo() {
        if (!isDeviceConnected()) return null;
        HashMap<String, String> info = new HashMap<>();
        info.put("ksn", "3030303032343033" + TestReader.hex(reader.serial(TestReader.Family.FA).getBytes()));
        info.put("factor", TestReader.hex(reader.serial(TestReader.Family.FA).getBytes()));
        info.put("cipher", "");
        return info;
    }

    public String getBatchFlowNum() {
        return batchFlowNum;
    }

    public boolean updateBatchFlowNum(String value) {
        batchFlowNum = value;
        return true;
    }

    public HashMap getMerTerNum() {
        HashMap<String, String> map = new HashMap<>();
        map.put("merTerNum", merTerNum);
        return map;
    }

    public boolean updateMerTerNum(String value) {
        merTerNum = value;
        return true;
    }

    /**
     * Reads the configured card: swipe (card type 00, with service code), IC (01) or contactless
     * (02) with the IC data of the transaction. Error 0012 when the reader has no PIN key.
     */
    public HashMap<String, String> swipeCard(String amount, String date, byte transType, byte timeout, Object... options) {
        HashMap<String, String> map = new HashMap<>();
        if (!isDeviceConnected() || reader.pinKey() == null) {
            map.put("errorCode", "0012");
            return map;
        }
        TestReader.Card card = reader.card();
        map.put("errorCode", "9000");
        map.put("cardNumber", card.pan);
        map.put("expiryDate", card.expiry);
        map.put("encTrack2Ex", reader.track2());
        map.put("randomNum", TestReader.hex(randomBytes(4)));
        map.put("batchFlowNum", batchFlowNum);
        if (card.kind == TestReader.Kind.SWIPE) {
            map.put("cardType", "00");
            map.put("serviceCode", card.serviceCode());
            map.put("encTrack3Ex", reader.track3());
        } else {
            map.put("cardType", card.kind == TestReader.Kind.IC ? "01" : "02");
            map.put("cardSeqNum", card.sequence);
            map.put("icData", TestReader.hex(reader.icData(amount, 0, TestReader.Family.FA)));
        }
        return map;
    }

    public HashMap<String, String> swipeCardWithQR(String amount, String date, byte transType, byte timeout,
                                                   String qrCodeData, Object... options) {
        return swipeCard(amount, date, transType, timeout, options);
    }

    /**
     * PIN on the keypad: the PIN block under the PIN key for the card read, "" without PIN; error
     * 0022 without PIN key. A PIN given in pinMode is encrypted the same way.
     */
    public HashMap getEncPinblock(String pinMode, byte serviceType, Object... options) {
        HashMap<String, String> map = new HashMap<>();
        byte[] block = reader.pinBlock(reader.card().pan);
        if (reader.card().hasPin() && block == null) {
            map.put("pinErrorCode", "0022");
            return map;
        }
        map.put("pinErrorCode", "9000");
        map.put("encPinblock", block == null ? "" : TestReader.hex(block));
        map.put("generalRandom", "");
        return map;
    }

    /** The MAC of the data under the MAC key and a random from the reader; null without MAC key. */
    public HashMap<String, String> calculateMac(byte[] data, byte mode) {
        byte[] mac = isDeviceConnected() ? reader.mac(data) : null;
        if (mac == null) return null;
        HashMap<String, String> map = new HashMap<>();
        map.put("resultMac", TestReader.hex(mac));
        map.put("generalRandom", TestReader.hex(randomBytes(8)));
        return map;
    }

    /** Work keys: 32 hex characters of key and 8 of check value each. */
    public boolean[] updateWorkKeys(String pinKey, String trackKey, String macKey) {
        return new boolean[]{workKey(TestReader.KeyType.PIN, pinKey), workKey(TestReader.KeyType.TDK, trackKey),
                workKey(TestReader.KeyType.MAC, macKey)};
    }

    private boolean workKey(TestReader.KeyType type, String key) {
        return isDeviceConnected() && key != null && key.length() == 40
                && reader.loadWorkKey(type, TestReader.unhex(key.substring(0, 32)), TestReader.unhex(key.substring(32)));
    }

    /** The master key in hex: 32 characters of key, optionally followed by its check value. */
    public boolean updateMainKey(String keyHex) {
        if (!isDeviceConnected() || keyHex == null || keyHex.length() < 32) return false;
        return reader.loadMasterKey(TestReader.unhex(keyHex.substring(0, 32)),
                keyHex.length() > 32 ? TestReader.unhex(keyHex.substring(32, keyHex.length() & ~1)) : null);
    }

    public boolean queryMainKeyUpdated() {
        return reader.masterKey() != null;
    }

    public boolean[] queryWorkKeysUpdated() {
        return new boolean[]{reader.pinKey() != null, reader.trackKey() != null, reader.macKey() != null};
    }

    public void cancel() {
    }

    public boolean confirmTransaction() {
        return isDeviceConnected();
    }

    public boolean confirmTransaction(String tc) {
        return isDeviceConnected();
    }

    /** Issuer response to the card: the card accepts it. */
    public String tradeResponse(String command) {
        return isDeviceConnected() ? "9000" : null;
    }

    /** The reader shows no QR codes. */
    public boolean requestQRcodePayResult(byte mode, String data, int timeout) {
        return false;
    }

    /** The reader has no printer. */
    public boolean printSalesSlip(SalesSlip slip, HashMap info, byte type) {
        return false;
    }

    public boolean printCustomSalesSlip(byte commandTag, Object command) {
        return false;
    }

    public boolean upgradeDevice(byte[] image, UpgradeListener listener) {
        return isDeviceConnected() && reader.updateFirmware(TestReader.Family.FA, image);
    }

    public boolean updateAID(String aid) {
        return isDeviceConnected();
    }

    public boolean updateRID(String rid) {
        return isDeviceConnected();
    }

    public int transcommand(byte[] command, int length, byte[] response, int timeout) {
        return transCommand(command, length, response, timeout);
    }

    @Override
    public int transCommand(byte[] command, int length, byte[] response, int timeout) {
        if (!isDeviceConnected() || command == null || length < 5) return -1;
        byte[] answer = answer(Arrays.copyOf(command, length));
        int n = Math.min(answer.length, response.length);
        System.arraycopy(answer, 0, response, 0, n);
        return n;
    }

    private byte[] answer(byte[] apdu) {
        String head = TestReader.hex(Arrays.copyOf(apdu, 4));
        byte[] data = Arrays.copyOfRange(apdu, 5, apdu.length);
        if (data.length >= 258 && ((data[0] & 0xFF) << 8 | (data[1] & 0xFF)) == data.length - 2) {
            data = Arrays.copyOfRange(data, 2, data.length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String serial = reader.serial(TestReader.Family.FA);
        if ("F0EE0000".equals(head)) {
            String der = Base64.encodeToString(reader.certificateRequest(TestReader.Family.FA), Base64.DEFAULT);
            byte[] pem = ("-----BEGIN CERTIFICATE REQUEST-----\n" + der + "-----END CERTIFICATE REQUEST-----\n").getBytes();
            out.write(pem, 0, pem.length);
        } else if ("F0EE0001".equals(head)) {
            reader.setServerPublicKey(data);
        } else if ("F0EB0001".equals(head)) {
            if (!reader.loadMasterKey(data, null)) return TestReader.unhex("6985");
        } else if (head.startsWith("F0660200")) {
            out.write(0xFF);
        } else if (head.startsWith("F066")) {
            // open or close the trade log
        } else if (head.startsWith("FE0101")) {
            String tag = head.substring(6);
            String value = "06".equals(tag) ? serial : "03".equals(tag) ? "TY" + serial
                    : "04".equals(tag) ? reader.firmwareVersion(TestReader.Family.FA) : "07".equals(tag) ? "0100" : null;
            if (value == null) return TestReader.unhex("6A88");
            TestReader.tlv(out, tag, value.getBytes());
        } else if ("F08A0100".equals(head)) {
            byte[] params = TestReader.unhex(deviceParams != null ? deviceParams : "F0F1A6EB0007");
            out.write(params, 0, params.length);
        } else if (!head.startsWith("F0B1") && !head.startsWith("F0B2") && !head.startsWith("F0C2")) {
            return TestReader.unhex("6D00");
        }
        byte[] r = out.toByteArray();
        return TestReader.concat(r, TestReader.unhex("9000"));
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }
}
