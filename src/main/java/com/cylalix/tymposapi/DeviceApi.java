/*
 * Adapts a card terminal to the IDeviceApi interface. Every public method either forwards to the
 * singleton DeviceController or wraps it with hex-string packing, status-word checks and delegate
 * callbacks. connectDevice pushes parameters derived from the device's sub-application data.
 * readCard and readCardWithQRCode swipe a card, optionally collect a PIN and pass the outcome to
 * the trade logger. The raw-command helpers that judge a reply accept it only when it ends in the
 * bytes 0x90 0x00. State shared across calls includes the delegate, the no-PIN limit amount, the
 * QR cancellation flag, the last trade log and a 10-byte buffer kept between two identity-card
 * commands.
 */
package com.cylalix.tymposapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.cylalix.bluetoothsdk.util.Utils;
import com.cylalix.collectlog.trade.CollectTradeLog;
import com.cylalix.device.delegate.UpgradeListener;
import com.cylalix.device.facade.SalesSlip;
import com.cylalix.device.facade.TYDeviceType;
import com.cylalix.device.inter.AndroidDeviceApi;
import com.cylalix.device.utils.GPMethods;
import com.cylalix.device.utils.LogManager;
import com.cylalix.device.utils.TLV;
import com.cylalix.device.utils.TLVParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Normally obtained through getInstance; each direct construction registers another error receiver
 * and creates another trade logger on the same controller singleton.
 */
public class DeviceApi implements IDeviceApi {
    private String defaultVersion = "03";
    private DeviceController controller;
    private Context context;
    private SharedPreferences preferences;
    /**
     * Package-visible; every callback site checks it for null, so leaving it unset silences
     * notifications without changing return values.
     */
    IDeviceDelegate delegate;
    private BroadcastReceiver errorReceiver = null;
    /**
     * Holds the 24-character string most recently produced by buildDeviceParams.
     */
    private String lastDeviceParams = "";
    private AndroidDeviceApi androidDeviceApi;

    // 日志追踪tag
    private String logTag = DeviceApi.class.getSimpleName();

    /**
     * Decimal string compared against the trade amount in readCard; with the default "0" the
     * no-PIN shortcut can never apply, because that shortcut also needs amount > 0.
     */
    private String limitAmount = "0";
    /**
     * Handed to ErrorReceiver in the constructor, which is the only place it is passed on here.
     */
    private Handler handler = new ApiMessageHandler(this);
    private CollectTradeLog tradeLog;
    /**
     * Set at the end of each readCard and readCardWithQRCode call that returns normally;
     * getLastTradeLog returns it unchanged.
     */
    private String lastTradeLog = null;

    public DeviceApi(Context context) {
        this.context = context;
        // The controller is itself a singleton, so every DeviceApi instance drives the same device
        // state.
        controller = DeviceController.getInstance(this.context);
        controller.setDebugLevel(true, false, false);
        androidDeviceApi = controller.getAndroidDeviceApi();
        errorReceiver = new ErrorReceiver(handler);
        IntentFilter filter = new IntentFilter("INTENT_ERROR");
        // Priority -1000 places this receiver late in the delivery order when the broadcast is
        // sent as an ordered broadcast.
        filter.setPriority(-1000);
        // Registering on the application context ties the receiver to the application rather than
        // to the component whose context was passed in.
        this.context.getApplicationContext().registerReceiver(errorReceiver, filter);
        // tradeLog is opened before each swipe, and the outcome code is passed to it afterwards
        // through getTradeLog.
        tradeLog = new CollectTradeLog(context, androidDeviceApi, true);
        preferences = context.getSharedPreferences("kuaiqian_param",
                Context.MODE_PRIVATE);
    }

    private static DeviceApi instance;

    /**
     * Set once the controller's initDevice succeeds; later initDevice calls skip the controller
     * entirely.
     */
    private boolean deviceInitialized = false;

    /**
     * Cleared at the start of readCardWithQRCode and set by requestQRcodePayResult(String, int).
     * This lets an 8005 PIN status caused by that cancellation be told apart from an ordinary
     * cancelled PIN.
     */
    private boolean qrCodeCancelled = false;

    /**
     * 单例化DeviceApi对象
     */
    public static DeviceApi getInstance(Context context) {
        // Only the first caller's context is kept; contexts passed in later calls are ignored.
        if (instance == null) {
            instance = new DeviceApi(context);
        }
        return instance;
    }

    /**
     * 根据设备子应用参数拼接下发给设备的参数
     */
    private String buildDeviceParams(final int cardFeature) {
        // Defaults used when the device returns no sub-application data. With all defaults and
        // cardFeature 0 the result is "F0F1A6EB" + "000000000000" + "0701".
        String pgNum = "F0F1A6EB";
        String terExt = "07";
        String qqIsPin = "01";
        String getCardType = "00";
        // cardFeature only picks the work type: any positive value gives "80", and zero or a
        // negative value gives "00".
        String workType = cardFeature > 0 ? "80" : "00";
        String capuk = "00";
        String keyNum = "00";
        String _digestScheme = "00";
        try {
            String subApplicationInfo = controller.getDeviceSubApplicationParams();
            Log.d(logTag, "subApplicationInfo:" + subApplicationInfo);
            if (subApplicationInfo != null && subApplicationInfo.length() > 0) {
                // index is the length minus 4, so the check further down reads terExt only when
                // the string has at least 226 characters.
                int index = subApplicationInfo.length() - 4;
                // Offsets are hex-character positions: pgNum is characters 8–15, capukIndex is
                // 18–19, and sixteen two-character entries sit in 22–53.
                pgNum = subApplicationInfo.substring(8, 16);
                String capukIndex = subApplicationInfo.substring(18, 20);
                String capukIndexS = subApplicationInfo.substring(22, 54);
                // 统计与capukIndex相同的索引个数
                int capuikSum = 0;
                // Counts how many of the 16 entries equal capukIndex; e.g. 3 matches give "03" and
                // all 16 give "10".
                for (int m = 0; m < 16; m++) {
                    String keyNext = capukIndexS.substring(m * 2, (m + 1) * 2);
                    if (capukIndex.equals(keyNext)) {
                        capuikSum++;
                    }
                }
                // The count is at most 16, so below 16 it is a single hex digit and needs a
                // leading zero to stay two characters.
                if (capuikSum < 16) {
                    capuk = "0" + Integer.toHexString(capuikSum);
                } else {
                    capuk = Integer.toHexString(capuikSum);

                }
                // keyNum repeats the same count, and it appears twice in the final string.
                keyNum = capuk;
                _digestScheme = subApplicationInfo.substring(54, 56);
                getCardType = subApplicationInfo.substring(58, 60);
                qqIsPin = subApplicationInfo.substring(62, 64);
                if (222 <= index) {
                    terExt = subApplicationInfo.substring(220, 222);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fixed layout, always 24 characters: pgNum(8), workType, capuk, digest scheme, card type,
        // keyNum twice, terExt and qqIsPin (2 each).
        String deviceParams = pgNum + workType + capuk + _digestScheme + getCardType + keyNum
                + keyNum + terExt + qqIsPin;
        Log.d(logTag, "deviceParams:" + deviceParams);
        lastDeviceParams = deviceParams;
        return deviceParams;
    }

    /**
     * 密码方式 ksn拼接方式 报文生成
     */
    private String buildTlvPacket(HashMap deviceParam) {
        try {
            // Each of the five fields becomes tag + one length byte + value, where the length is
            // the hex string length halved; e.g. a deviceType of "0123" gives "04020123".
            String deviceType = (String) deviceParam.get("deviceType");
            String tlvDeviceType = "04" + GPMethods.bytesToHexString(new byte[]{(byte) (deviceType
                    .length() / 2)}) + deviceType;
            String ksn = (String) deviceParam.get("ksn");
            String tlvKsn = "05" + GPMethods.bytesToHexString(new byte[]{(byte) (ksn
                    .length() / 2)}) + ksn;

            String factor = (String) deviceParam.get("factor");
            String tlvfactor = "06" + GPMethods.bytesToHexString(new byte[]{(byte) (factor
                    .length() / 2)}) + factor;

            String cipher = (String) deviceParam.get("cipher");
            String tlvcipher = "07" + GPMethods.bytesToHexString(new byte[]{(byte) (cipher
                    .length() / 2)}) + cipher;

            String subVersion = (String) deviceParam.get("subVersion");
            String tlvsubVersion = "08" + GPMethods.bytesToHexString(new byte[]{(byte) (subVersion
                    .length() / 2)}) + subVersion;
            String body = tlvDeviceType + tlvKsn + tlvfactor + tlvcipher + tlvsubVersion;
            // The outer length is the body's byte count as a decimal string padded to three digits
            // (37 bytes gives "037"). It is converted with str2HexStr and placed after the "5049"
            // tag.
            String tlvlen = GPMethods.str2HexStr(padLeftZeros3(String.valueOf(body.length() / 2)));
            return ("5049" + tlvlen + body);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * tag模式报文生成
     */
    private String buildTagLengthPacket(HashMap deviceParam) {
        // Unlike buildTlvPacket, each field length here is a three-digit decimal count converted
        // with str2HexStr, and each tag is a two-byte hex string.
        try {
            String deviceType = (String) deviceParam.get("deviceType");
            String deviceTypeLen = GPMethods.str2HexStr(padLeftZeros3(String.valueOf(deviceType
                    .length() / 2)));
            String tlvDeviceType = "3031" + deviceTypeLen + deviceType;

            String ksn = (String) deviceParam.get("ksn");
            String ksnLen = GPMethods.str2HexStr(padLeftZeros3(String.valueOf(ksn.length() / 2)));
            String tlvKsn = "3032" + ksnLen + ksn;

            String factor = (String) deviceParam.get("factor");
            String factorLen = GPMethods.str2HexStr(padLeftZeros3(String.valueOf(factor
                    .length() / 2)));
            String tlvfactor = "3033" + factorLen + factor;

            String cipher = (String) deviceParam.get("cipher");
            String cipherLen = GPMethods.str2HexStr(padLeftZeros3(String.valueOf(cipher
                    .length() / 2)));
            String tlvcipher = "3034" + cipherLen + cipher;

            String subVersion = (String) deviceParam.get("subVersion");
            String subVersionLen = GPMethods.str2HexStr(padLeftZeros3(String.valueOf(subVersion.length() / 2)));
            String tlvsubVersion = "3035" + subVersionLen + subVersion;

            String body = tlvDeviceType + tlvKsn + tlvfactor + tlvcipher + tlvsubVersion;
            String tlvlen = GPMethods.str2HexStr(padLeftZeros3(String.valueOf(body.length() / 2)));
            // The head tag wraps all five fields, with a length computed the same way as the field
            // lengths.
            String head = "4132" + tlvlen;
            String iso59Info = head + body;
            // The final prefix is the byte count of head plus body in decimal, left-padded to four
            // characters: 85 bytes gives "0085".
            String iso59Len = String.valueOf(iso59Info.length() / 2);
            iso59Len = leftPadZeros(iso59Len, 2);
            return iso59Len + iso59Info;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Pads with spaces up to the next multiple of 8 characters: "6820" gets four trailing spaces,
     * while an empty, 8- or 16-character string is returned as is.
     */
    private String padRightSpaces8(String s) {
        int len = s.length();
        int i = len % 8;
        int num = 8 - i;
        String tempStr = "";
        if (num != 8) {
            for (int j = 0; j < num; j++) {
                tempStr = tempStr + " ";
            }
            s += tempStr;
        }
        return s;
    }

    /**
     * Left-pads with zeros to a multiple of three characters: "5" gives "005", "123" stays as it
     * is, and "1234" gives "001234".
     */
    private String padLeftZeros3(String s) {
        String str = "";
        int len = s.length();
        int i = len % 3;
        int num = 3 - i;
        String tempStr = "";
        if (num != 3) {
            for (int j = 0; j < num; j++) {
                tempStr = tempStr + "0";
            }
            str = tempStr + s;
        } else {
            str = s;
        }
        return str;
    }

    /**
     * length counts bytes, so the target width is 2*length characters: leftPadZeros("25", 2) gives
     * "0025". A longer src is returned unchanged because the loop does not run.
     */
    public static String leftPadZeros(String src, int length) {
        int offset = length * 2 - src.length();
        String tempStr = "";
        for (int i = 0; i < offset; i++) {
            tempStr = tempStr + "0";
        }
        String result = tempStr + src;
        return result;
    }

    @Override
    public String ICTradeResponse(String resultCode, String icData) {
        // Only an exact "00" is converted with str2HexStr; any other code is used as given.
        // Anything that is not "3030" after this step returns null without contacting the device.
        String code = resultCode;
        if ("00".equals(resultCode)) {
            code = GPMethods.str2HexStr(resultCode);
        }
        if (!"3030".equals(code)) {
            return null;
        }
        // Only tags 91, 71 and 72 are copied into the reply; the other listed tags are recognised
        // by the parser but dropped.
        TLVParser parser = new TLVParser(new String[]{"84", "9f26", "9f27", "9f10", "9f37", "9f36", "95", "9a", "9c",
                "9f02", "5f2a", "5f34", "82", "9f1a", "9f03", "9f33", "9f34", "9f35", "9f1e", "9f09", "9f41", "9b",
                "50", "91", "71", "72"});
        // Default reply when icData is null, empty, of odd length or carries no tag 91: tag 91
        // with ten zero bytes.
        String responseData = "910a00000000000000000000";
        if (icData != null && icData.length() > 0 && icData.length() % 2 == 0) {
            TLV[] tlvs = parser.getTLVs(GPMethods.str2bytes(icData));
            String tag91 = "";
            String tag71 = "";
            String tag72 = "";
            // If a tag occurs more than once, the last occurrence wins, because each match
            // overwrites the previous value.
            for (int i = 0; i < tlvs.length; i++) {
                if ("91".equalsIgnoreCase(tlvs[i].getTag())) {
                    // 91域固定为10字节，不足补0，超出截断
                    String value = GPMethods.bytesToHexString(tlvs[i].getData());
                    while (value.length() < 20) {
                        value = value + "0";
                    }
                    if (value.length() > 20) {
                        value = value.substring(0, 20);
                    }
                    tag91 = "910a" + value;
                }
                if ("71".equalsIgnoreCase(tlvs[i].getTag())) {
                    String value = GPMethods.bytesToHexString(tlvs[i].getData());
                    // Tags 71 and 72 keep their original data, re-encoded with a one-byte length
                    // taken from getLen.
                    tag71 = "71" + GPMethods.bytesToHexString(new byte[]{(byte) tlvs[i].getLen()}) + value;
                }
                if ("72".equalsIgnoreCase(tlvs[i].getTag())) {
                    String value = GPMethods.bytesToHexString(tlvs[i].getData());
                    tag72 = "72" + GPMethods.bytesToHexString(new byte[]{(byte) tlvs[i].getLen()}) + value;
                }
            }
            if (tag91.length() != 0) {
                responseData = tag91;
            }
            // Tags 71 and 72 are appended after tag 91 in that fixed order, whatever order they
            // had in icData.
            responseData = responseData + tag71 + tag72;
        }
        // The device receives the result code followed by the assembled TLV data, and the
        // controller's reply string is returned.
        String command = code + responseData;
        return controller.tradeResponse(command);
    }

    @Override
    public boolean initDevice(String type) {
        // A null or empty type fails before the controller is touched.
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        TYDeviceType deviceType = null;
        // An unrecognised type string leaves deviceType null, and that null is still passed to the
        // controller on the first call.
        if ("AudioDevice".equals(type)) {
            deviceType = TYDeviceType.AUDIO_DEVICE;
        } else if ("BlueToothDevice".equals(type)) {
            deviceType = TYDeviceType.BT_DEVICE;
        } else if ("USBDevice".equals(type)) {
            deviceType = TYDeviceType.USB_DEVICE;
        }
        // After one success, any later call returns true even for a different type, because
        // nothing here resets deviceInitialized.
        if (!deviceInitialized) {
            boolean result = controller.initDevice(deviceType);
            if (result) {
                deviceInitialized = true;
            } else {
                return false;

            }
        }
        return true;
    }

    @Override
    public boolean connectDevice(String deviceModel) {
        // Device parameters are pushed only after a successful connection and always with
        // cardFeature 0, so their work type is "00".
        boolean ret = controller.connectDevice(deviceModel, true);
        if (ret) {
            String curDeviceParams = buildDeviceParams(0);
            controller.setDeviceParams(curDeviceParams);
        }
        // The delegate is told about failures as well as successes.
        if (delegate != null) {
            delegate.onConnectedDevice(ret);
        }
        return ret;
    }

    @Override
    public HashMap readCard(String index, String timeout,
                            byte cardFeatures, byte cardType, Object... serviceType) {
        // index is the amount as a decimal string of at most 12 characters; it must also parse as
        // a long further down.
        if (index == null || index.length() > 12) {
            Log.d(this.logTag,
                    "amount is not consistent with format");
            return null;
        }
        // A missing PN aborts before any delegate callback or trade log.
        String pnNum = getDevicePn();
        if (pnNum == null) {
            Log.d(this.logTag, "pn number is null");
            return null;
        }
        Log.d(this.logTag, "pnNum:" + pnNum);
        // A null device-info map selects the PN-based branch below; a non-null map decides PIN
        // entry by its isKeyboard value.
        HashMap keyboardMap = controller.getDeviceInfo();
        if (this.delegate != null)
            this.delegate.onWaitingcard();
        // The log is opened before the swipe, and every normal return path hands the final
        // errorCode to getTradeLog.
        String tLog = tradeLog.openTradeLog();
        HashMap<String, String> rm = controller.swipeCard(index, timeout, cardFeatures,
                cardType, serviceType);
        // Service codes starting with 2 or 6 raise onDownGradeTransaction, only for a successful
        // swipe and before any PIN entry.
        if (this.delegate != null && rm != null
                && "9000".equals(rm.get("errorCode"))
                && (rm.get("serviceCode") != null)) {
            if (rm.get("serviceCode").startsWith("2") || rm.get("serviceCode").startsWith("6")) {
                this.delegate.onDownGradeTransaction(rm);
            }
        }
        // limitAmount and index are parsed after the swipe; e.g. limit "30000" with amount "20000"
        // lets a cardType "02" read skip the PIN.
        long limit = Long.valueOf(limitAmount);
        long amount = Long.valueOf(index);
        if (keyboardMap == null) {
            // For a PN ending in "63250" with no device info, the swipe result is returned as is,
            // with no card-data callback and no PIN step.
            if (!pnNum.endsWith("63250")) {
                if (rm != null && "9000".equals(rm.get("errorCode"))) {
                    if (this.delegate != null) {
                        Log.d(this.logTag, "onReadCardData");
                        delegate.onReadCardData(rm);
                    }
                    // No-PIN shortcut: cardType "02" with 0 < amount <= limit marks the read "01",
                    // records the trade log and returns early.
                    if (rm.get("cardType").equals("02") && (limit >= amount && amount > 0)) {
                        rm.put("isNoPinAndNoSign", "01");
                        lastTradeLog = tradeLog.getTradeLog(
                                getVersion(),
                                rm.get("errorCode"), tLog);
                        if (delegate != null)
                            delegate.onReadCard(rm);
                        return rm;
                    }
                    rm.put("isNoPinAndNoSign", "00");
                    // PIN entry on the device; a failure overwrites the swipe's "9000" errorCode
                    // with a local code.
                    HashMap pin = controller.getEncPinblock(null, (byte) 0);
                    if (pin == null) {
                        Log.d(this.logTag, "get pin failed!");
                        rm.put("errorCode", "0013");
                    } else {
                        Log.d(this.logTag, "pinErrorCode:" + String.valueOf(pin.get("pinErrorCode")));
                        if ("9000".equals(pin.get("pinErrorCode"))) {
                            rm.put("pin", (String) pin.get("encPinblock"));
                            String random = (String) pin.get("generalRandom");
                            // pinRandom is added only when the random value is non-empty.
                            if (random.length() != 0) {
                                Log.d(this.logTag, "有随机数");
                                rm.put("pinRandom", random);
                            }
                        } else {
                            // PIN status mapping: 8005 becomes 0015, 0021 becomes 0016, 0020
                            // becomes 0010, and anything else becomes 0014; a null PIN map gives
                            // 0013.
                            String code = "0014";
                            if ("8005".equals(pin.get("pinErrorCode"))) {
                                code = "0015";
                            } else if ("0021".equals(pin.get("pinErrorCode"))) {
                                code = "0016";
                            } else if ("0020".equals(pin.get("pinErrorCode"))) {
                                code = "0010";
                            }
                            rm.put("errorCode", code);
                        }
                    }
                } else {
                    Log.d(this.logTag, "get card infomation failed!");
                }
            }
        } else {
            // When isKeyboard is anything other than "1", the swipe result is returned without PIN
            // entry.
            if ("1".equals(keyboardMap.get("isKeyboard"))) {
                if (rm != null && "9000".equals(rm.get("errorCode"))) {
                    if (delegate != null)
                        delegate.onReadCardData(rm);

                    // Same no-PIN shortcut and PIN handling as in the branch above.
                    if (rm.get("cardType").equals("02") && (limit >= amount && amount > 0)) {
                        rm.put("isNoPinAndNoSign", "01");
                        lastTradeLog = tradeLog.getTradeLog(
                                getVersion(),
                                rm.get("errorCode"), tLog);
                        if (delegate != null)
                            delegate.onReadCard(rm);
                        return rm;
                    }
                    rm.put("isNoPinAndNoSign", "00");
                    HashMap pin = controller.getEncPinblock(null, (byte) 0);
                    if (pin == null) {
                        Log.d(this.logTag, "get pin failed!");
                        rm.put("errorCode", "0013");
                    } else {
                        Log.d(this.logTag, "pinErrorCode:" + String.valueOf(pin.get("pinErrorCode")));
                        if ("9000".equals(pin.get("pinErrorCode"))) {
                            rm.put("pin", (String) pin.get("encPinblock"));
                            String random = (String) pin.get("generalRandom");
                            if (random.length() != 0) {
                                Log.d(this.logTag, "有随机数");
                                rm.put("pinRandom", random);
                            }
                        } else {
                            String code = "0014";
                            if ("8005".equals(pin.get("pinErrorCode"))) {
                                code = "0015";
                            } else if ("0021".equals(pin.get("pinErrorCode"))) {
                                code = "0016";
                            } else if ("0020".equals(pin.get("pinErrorCode"))) {
                                code = "0010";
                            }
                            rm.put("errorCode", code);
                        }
                    }
                } else {
                    Log.d(this.logTag, "get card infomation failed!");
                }
            }
        }
        // rm may be null here; the log then records an empty code and the delegate receives null.
        lastTradeLog = tradeLog.getTradeLog(getVersion(), rm == null ? "" : rm.get("errorCode"), tLog);
        if (delegate != null)
            delegate.onReadCard(rm);
        return rm;
    }

    @Override
    public HashMap onlyReadCard(String index, String timeout,
                                byte cardFeatures, byte cardType, Object... serviceType) {
        // Swipes without PIN entry, trade log or limit check; the delegate gets onReadCardData
        // even when rm is null or reports a failure.
        if (index != null && index.length() <= 12) {
            if (delegate != null) {
                delegate.onWaitingcard();
            }
            HashMap<String, String> rm = controller.swipeCard(index, timeout, cardFeatures,
                    cardType, serviceType);
            if (this.delegate != null && rm != null
                    && "9000".equals(rm.get("errorCode"))
                    && rm.get("serviceCode") != null
                    && (rm.get("serviceCode").startsWith("2") || rm.get("serviceCode").startsWith("6"))) {
                this.delegate.onDownGradeTransaction(rm);
            }
            if (delegate != null) {
                delegate.onReadCardData(rm);
            }
            return rm;
        }
        Log.d(this.logTag, "amount is not consistent with format");
        return null;
    }

    @Override
    public HashMap readCardWithQRCode(String index, String timeout, byte cardFeatures, byte cardType,
                                      String qrCodeType, String qrCodeContent, Object... serviceType) {
        String qrCodeData;
        // Mode 2 is sent first; if the controller refuses it, the swipe runs with no QR data.
        if (!controller.requestQRcodePayResult((byte) 2, null, 0)) {
            qrCodeData = null;
        } else {
            String contentHex = GPMethods.str2HexStr(qrCodeContent);
            // The leading byte is one more than the converted content's byte count, and it is
            // followed by qrCodeType and then the content.
            qrCodeData = GPMethods.bytesToHexString(new byte[]{(byte) (contentHex.length() / 2 + 1)})
                    + qrCodeType + contentHex;
        }
        // Reset before validation, so even a call rejected for its amount clears an earlier
        // cancellation.
        qrCodeCancelled = false;
        if (index == null || index.length() > 12) {
            Log.d(this.logTag, "amount is not consistent with format");
            return null;
        }
        String pnNum = getDevicePn();
        if (pnNum == null) {
            Log.d(this.logTag, "pn number is null");
            return null;
        }
        Log.d(this.logTag, "pnNum:" + pnNum);
        HashMap keyboardMap = controller.getDeviceInfo();
        if (this.delegate != null)
            this.delegate.onWaitingcard();
        String tLog = tradeLog.openTradeLog();
        // This method has no no-PIN shortcut, so limitAmount is not consulted.
        HashMap<String, String> rm = controller.swipeCardWithQR(index, timeout, cardFeatures,
                cardType, qrCodeData, serviceType);
        if (this.delegate != null && rm != null
                && "9000".equals(rm.get("errorCode"))
                && (rm.get("serviceCode") != null)) {
            if (rm.get("serviceCode").startsWith("2") || rm.get("serviceCode").startsWith("6")) {
                this.delegate.onDownGradeTransaction(rm);
            }
        }
        if (keyboardMap == null) {
            if (!pnNum.endsWith("63250")) {
                if (rm != null && "9000".equals(rm.get("errorCode"))) {
                    if (this.delegate != null) {
                        Log.d(this.logTag, "onReadCardData");
                        delegate.onReadCardData(rm);
                    }
                    HashMap pin = controller.getEncPinblock(null, (byte) 0);
                    if (pin == null) {
                        Log.d(this.logTag, "get pin failed!");
                        rm.put("errorCode", "0013");
                    } else {
                        Log.d(this.logTag, "pinErrorCode:" + String.valueOf(pin.get("pinErrorCode")));
                        if ("9000".equals(pin.get("pinErrorCode"))) {
                            rm.put("pin", (String) pin.get("encPinblock"));
                            String random = (String) pin.get("generalRandom");
                            if (random.length() != 0) {
                                Log.d(this.logTag, "有随机数");
                                rm.put("pinRandom", random);
                            }
                        } else {
                            String code = "0014";
                            if ("8005".equals(pin.get("pinErrorCode"))) {
                                // 已请求扫码支付结果时直接结束
                                if (qrCodeCancelled) {
                                    // Returning here skips the trade log and onReadCard, so
                                    // lastTradeLog still holds the previous read's value.
                                    return null;
                                }
                                code = "0015";
                            } else if ("0021".equals(pin.get("pinErrorCode"))) {
                                code = "0016";
                            } else if ("0020".equals(pin.get("pinErrorCode"))) {
                                code = "0010";
                            }
                            rm.put("errorCode", code);
                        }
                    }
                } else {
                    Log.d(this.logTag, "get card infomation failed!");
                }
            }
        } else {
            if ("1".equals(keyboardMap.get("isKeyboard"))) {
                if (rm != null && "9000".equals(rm.get("errorCode"))) {
                    if (delegate != null)
                        delegate.onReadCardData(rm);
                    HashMap pin = controller.getEncPinblock(null, (byte) 0);
                    if (pin == null) {
                        Log.d(this.logTag, "get pin failed!");
                        rm.put("errorCode", "0013");
                    } else {
                        Log.d(this.logTag, "pinErrorCode:" + String.valueOf(pin.get("pinErrorCode")));
                        if ("9000".equals(pin.get("pinErrorCode"))) {
                            rm.put("pin", (String) pin.get("encPinblock"));
                            String random = (String) pin.get("generalRandom");
                            if (random.length() != 0) {
                                Log.d(this.logTag, "有随机数");
                                rm.put("pinRandom", random);
                            }
                        } else {
                            String code = "0014";
                            if ("8005".equals(pin.get("pinErrorCode"))) {
                                // Same early exit as in the branch above once the QR result has
                                // been requested.
                                if (qrCodeCancelled) {
                                    return null;
                                }
                                code = "0015";
                            } else if ("0021".equals(pin.get("pinErrorCode"))) {
                                code = "0016";
                            } else if ("0020".equals(pin.get("pinErrorCode"))) {
                                code = "0010";
                            }
                            rm.put("errorCode", code);
                        }
                    }
                } else {
                    Log.d(this.logTag, "get card infomation failed!");
                }
            }
        }
        // Reached by every path except the two early null returns taken for a cancelled PIN after
        // a QR result request.
        lastTradeLog = tradeLog.getTradeLog(getVersion(), rm == null ? "" : rm.get("errorCode"), tLog);
        if (delegate != null)
            delegate.onReadCard(rm);
        return rm;
    }

    @Override
    public Boolean requestQRcodePayResult(String result, int timeout) {
        try {
            // Set before the cancel, so that a readCardWithQRCode blocked in PIN entry treats the
            // resulting 8005 as this cancellation.
            qrCodeCancelled = true;
            controller.cancel();
            // The result is measured in GBK bytes and must be 1 to 21 bytes long; e.g. a
            // 10-character ASCII string is 10 bytes.
            String resultHex = GPMethods.bytesToHexString(result.getBytes("GBK"));
            if (resultHex.length() / 2 >= 1 && resultHex.length() / 2 <= 21) {
                // Mode 1 carries the result to the device with the given timeout.
                return controller.requestQRcodePayResult((byte) 1, resultHex, timeout);
            }
            Log.e(this.logTag, "\u6570\u636e\u957f\u5ea6\u6709\u8bef");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public Boolean showQRcode(String qrCodeType, String qrCodeContent, int timeout) {
        try {
            // qrCodeType is placed in front of the hex-converted content, and the two are sent in
            // mode 0.
            if (qrCodeType != null) {
                // The limit counts characters before conversion, 1 to 150; a null qrCodeContent
                // throws, and the catch turns that into false.
                if (qrCodeContent.length() >= 1 && qrCodeContent.length() <= 150) {
                    return controller.requestQRcodePayResult((byte) 0,
                            qrCodeType + GPMethods.str2HexStr(qrCodeContent), timeout);
                }
                Log.e(this.logTag, "\u6570\u636e\u957f\u5ea6\u6709\u8bef");
                return false;
            }
            Log.e(this.logTag, "\u4e8c\u7ef4\u7801\u7c7b\u578b\u6709\u8bef");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean disconnectDevice() {
        // The delegate is notified with the result either way.
        boolean ret = controller.disconnectDevice();
        if (delegate != null) {
            delegate.onDisconnectedDevice(ret);
        }
        return ret;
    }

    @Override
    public boolean confirmTransaction(String tc) {
        return controller.confirmTransaction(tc);
    }

    @Override
    public boolean confirmTransaction() {
        return controller.confirmTransaction();
    }

    @Override
    public int getConnectionState() {
        // Reports the controller's queryPower result as the connection state.
        return controller.queryPower();
    }

    @Override
    public HashMap getEncPinblock(String pinMode, byte serviceType, Object... connectType) {
        HashMap rm = new HashMap();
        // Unlike readCard, a missing PN here returns a map with errorCode 0013 instead of null.
        String pnNum = getDevicePn();
        if (pnNum == null) {
            Log.d(this.logTag, "get pnNum failed!");
            rm.put("errorCode", "0013");
            return rm;
        }
        Object keymode;
        HashMap keyboardMap = controller.getDeviceInfo();
        if (keyboardMap == null) {
            // With no device info, a PN ending in "63250" means the PIN comes from the caller in
            // pinMode rather than from the device keypad.
            if (pnNum.endsWith("63250")) {
                // A null pinMode returns null; an empty one returns a fixed all-F block marked
                // 9000 without contacting the device.
                if (pinMode == null)
                    return null;
                else if (pinMode.length() == 0) {
                    HashMap userNotInput = new HashMap();
                    userNotInput.put("encPinblock", "FFFFFFFFFFFFFFFF");
                    userNotInput.put("pinErrorCode", "9000");
                    return userNotInput;
                }
                // The block is the PIN length as two hex digits, then the PIN, then F padding to
                // 16 characters: "123456" becomes "06123456FFFFFFFF". A PIN longer than 14
                // characters is sent without padding.
                String psdlen = Integer.toHexString(pinMode.length());
                if (psdlen.length() < 2)
                    psdlen = "0" + psdlen;
                pinMode = psdlen + pinMode;
                int len = pinMode.length();
                for (int i = len; i < 16; i++) {
                    pinMode = pinMode + "F";
                }
                // This path returns the controller's own map, and it does not call onGetPinBlock.
                return controller.getEncPinblock(pinMode, serviceType, connectType);
            } else {
                // Keypad path: pinErrorCode is mapped to the same codes as in readCard, and the
                // result uses the keys errorCode, pin and pinRandom.
                HashMap pin = controller.getEncPinblock(null, serviceType);
                if (pin != null) {
                    Log.d(this.logTag, "pinErrorCode:" + pin.get("pinErrorCode"));
                    if ("9000".equals(pin.get("pinErrorCode"))) {
                        rm.put("errorCode", "9000");
                        rm.put("pin", pin.get("encPinblock"));
                        String random = (String) pin.get("generalRandom");
                        if (random.length() != 0) {
                            Log.d(this.logTag, "有随机数");
                            rm.put("pinRandom", random);
                        }

                    } else {
                        String code = "0014";
                        if ("8005".equals(pin.get("pinErrorCode"))) {
                            code = "0015";
                        } else if ("0021".equals(pin.get("pinErrorCode"))) {
                            code = "0016";
                        } else if ("0020".equals(pin.get("pinErrorCode"))) {
                            code = "0010";
                        }
                        rm.put("errorCode", code);
                    }
                } else {
                    Log.d(this.logTag, "get pin failed!");
                    rm.put("errorCode", "0013");
                }
                if (delegate != null)
                    delegate.onGetPinBlock(rm);
                return rm;
            }
        } else {
            // With device info present, isKeyboard "1" selects the keypad path below; any other
            // value falls through to the caller-supplied PIN path.
            keymode = keyboardMap.get("isKeyboard");
        }
        if ("1".equals(keymode)) {
            HashMap pin = controller.getEncPinblock(null, serviceType);
            if (pin != null) {
                Log.d(this.logTag, "pinErrorCode:" + pin.get("pinErrorCode"));
                if ("9000".equals(pin.get("pinErrorCode"))) {
                    rm.put("errorCode", "9000");
                    rm.put("pin", pin.get("encPinblock"));
                    String random = (String) pin.get("generalRandom");
                    if (random.length() != 0) {
                        Log.d(this.logTag, "有随机数");
                        rm.put("pinRandom", random);
                    }

                } else {
                    String code = "0014";
                    if ("8005".equals(pin.get("pinErrorCode"))) {
                        code = "0015";
                    } else if ("0021".equals(pin.get("pinErrorCode"))) {
                        code = "0016";
                    } else if ("0020".equals(pin.get("pinErrorCode"))) {
                        code = "0010";
                    }
                    rm.put("errorCode", code);
                }
            } else {
                Log.d(this.logTag, "get pin failed!");
                rm.put("errorCode", "0013");
            }
            if (delegate != null)
                delegate.onGetPinBlock(rm);
            return rm;
        }
        // Same caller-supplied PIN handling as in the "63250" branch, including the all-F result
        // for an empty pinMode.
        if (pinMode == null)
            return null;
        else if (pinMode.length() == 0) {
            HashMap userNotInput = new HashMap();
            userNotInput.put("encPinblock", "FFFFFFFFFFFFFFFF");
            userNotInput.put("pinErrorCode", "9000");
            return userNotInput;
        }
        String psdlen = Integer.toHexString(pinMode.length());
        if (psdlen.length() < 2)
            psdlen = "0" + psdlen;
        pinMode = psdlen + pinMode;
        int len = pinMode.length();
        for (int i = len; i < 16; i++) {
            pinMode = pinMode + "F";
        }
        return controller.getEncPinblock(pinMode, serviceType, connectType);
    }

    @Override
    public String getIso8583Feild117() {
        // Combines the controller's identify info with deviceType from getDeviceKSNInfo and a
        // subversion string; if either info map is missing, null is returned.
        HashMap identifyInfo = controller.getDeviceIdentifyInfo();
        if (identifyInfo == null) {
            return null;
        }
        HashMap ksnInfo = getDeviceKSNInfo();
        if (ksnInfo == null) {
            return null;
        }
        identifyInfo.put("deviceType", ksnInfo.get("deviceType"));
        String subversion = controller.getDeviceSubversion();
        // With no subversion from the controller, identifyInfo keeps whatever subVersion entry it
        // already had; buildTlvPacket returns null when there is none.
        if (subversion != null) {
            // Only the text between the first and second "R" is used: "V1.0R12" gives "12", which
            // is padded to eight characters and hex-converted.
            String[] sub = subversion.split("R");
            if (sub.length < 2) {
                return null;
            }
            identifyInfo.put("subVersion", GPMethods.str2HexStr(padRightSpaces8(sub[1])));
        }
        return buildTlvPacket(identifyInfo);
    }

    @Override
    public String getIso8583Feild59() {
        HashMap identifyInfo = controller.getDeviceIdentifyInfo();
        if (identifyInfo == null) {
            return null;
        }
        HashMap ksnInfo = getDeviceKSNInfo();
        if (ksnInfo == null) {
            return null;
        }
        identifyInfo.put("deviceType", ksnInfo.get("deviceType"));
        // Always uses the fixed subVersion "V3.0", padded to eight characters, instead of the
        // device's own subversion.
        identifyInfo.put("subVersion", GPMethods.str2HexStr(padRightSpaces8("V3.0")));
        return buildTagLengthPacket(identifyInfo);
    }

    @Override
    public String getJLPubSrc() {
        // Fixed five-byte command with a 1024-byte reply buffer; on a 90 00 status, the bytes
        // before the status are turned into hex text and converted by hexStr2Str.
        byte[] cmd = GPMethods.str2bytes("F0EE000000");
        byte[] r_apdu = new byte[1024];
        int ff_run = controller.transcommand(cmd, cmd.length, r_apdu, 3000);
        if (ff_run > 0) {
            byte[] apducom = new byte[ff_run];
            System.arraycopy(r_apdu, 0, apducom, 0, ff_run);
            // dataLen excludes the two status bytes.
            int dataLen = ff_run - 2;
            if (apducom[dataLen] == (byte) 0x90 && apducom[ff_run - 1] == 0x00) {
                return GPMethods.hexStr2Str(Utils.bytesToHexString(apducom, dataLen));
            }
        }
        return null;
    }

    @Override
    public String getMacWithMKIndex(int mkIndex, byte[] data) {
        // Data of 256 bytes or more selects mac mode byte 0x80 (-128); shorter data selects mode
        // 0.
        int macMode = data.length >= 256 ? -128 : 0;
        HashMap<String, String> macResult = controller.calculateMac(data, (byte) macMode);
        if (macResult != null) {
            String mac = macResult.get("resultMac");
            String random = macResult.get("generalRandom");
            if (delegate != null) {
                delegate.onGetMacWithMKIndex(GPMethods.str2bytes(mac));
                delegate.onGetSignData(GPMethods.str2bytes(random));
            }
            // The returned string is the MAC hex followed directly by the random hex, while the
            // delegate receives them as two separate byte arrays.
            return mac + random;
        }
        // On failure only onGetMacWithMKIndex(null) is sent, not onGetSignData.
        if (delegate != null) {
            delegate.onGetMacWithMKIndex(null);
        }
        return null;
    }

    @Override
    public String getParam(String key) {
        // A missing key reads as the empty string.
        return preferences.getString(key, "");
    }

    @Override
    public void setParam(String key, String value) {
        // commit writes synchronously, and its boolean result is discarded.
        preferences.edit().putString(key, value).commit();
    }

    @Override
    public HashMap getPosInfo() {
        HashMap posInfo = new HashMap();
        try {
            String sn = controller.getDeviceSN();
            HashMap keyboardMap = controller.getDeviceInfo();
            posInfo.put("sn", sn);
            // Without device info, a PN containing "6325" counts as no keyboard ("0"), otherwise
            // "1". A null PN throws here, and the catch returns a map holding only sn.
            String isKeyboard = keyboardMap == null
                    ? (getDevicePn().contains("6325") ? "0" : "1")
                    : (String) keyboardMap.get("isKeyboard");
            posInfo.put("sn", sn);
            posInfo.put("isKeyboard", isKeyboard);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return posInfo;
    }

    @Override
    public boolean printSalesSlip(SalesSlip salesSlip, HashMap tctoken, byte cardType) {
        return controller.printSalesSlip(salesSlip, tctoken, cardType);
    }

    @Override
    public boolean[] updateWorkingKey(String pinkey, String trackkey, String macKey) {
        // Per-key results come straight from the controller and are forwarded to the delegate
        // unchanged.
        boolean[] b = controller.updateWorkKeys(pinkey, trackkey, macKey);
        if (delegate != null)
            delegate.onUpdateWorkingKey(b);
        return b;
    }

    @Override
    public boolean updateMainKey(byte[] mainkey) {
        String mainKeyHex = GPMethods.bytesToHexString(mainkey);
        if (mainkey != null) {
            // A 12-byte key is expanded to 20 bytes: the first 8 bytes, the same 8 bytes again,
            // then the last 4 bytes.
            if (mainkey.length == 12) {
                String temp = mainKeyHex.substring(0, 16);
                mainKeyHex = temp + temp + mainKeyHex.substring(16, 24);
            }
        }
        // The hex form is capped at 56 characters (28 bytes) before it is sent.
        if (mainKeyHex.length() > 56) {
            mainKeyHex = mainKeyHex.substring(0, 56);
        }
        return controller.updateMainKey(mainKeyHex);
    }

    @Override
    public Boolean updateJLPK(String pk) {
        if (pk == null) {
            Log.e(this.logTag, "pk is null");
            return false;
        }
        // pk is Base64 text; the decoded bytes follow the fixed five-byte header in the command.
        byte[] key = Base64.decode(pk, Base64.DEFAULT);
        if (key == null) {
            Log.e(this.logTag, "pk decode fail");
            return false;
        }
        byte[] header = GPMethods.str2bytes("F0EE000100");
        // 数据超过255字节时在命令头后追加两字节长度
        byte[] cmd = new byte[key.length < 256 ? key.length + 5 : key.length + 7];
        System.arraycopy(header, 0, cmd, 0, 5);
        if (key.length < 256) {
            System.arraycopy(key, 0, cmd, 5, key.length);
        } else {
            // Two length bytes, high then low: a 300-byte key gives 0x01 0x2C and a 307-byte
            // command.
            cmd[5] = (byte) (key.length / 256);
            cmd[6] = (byte) (key.length % 256);
            System.arraycopy(key, 0, cmd, 7, key.length);
        }
        byte[] r_apdu = new byte[300];
        int ff_run = controller.transcommand(cmd, cmd.length, r_apdu, 3000);
        if (ff_run > 0) {
            byte[] apducom = new byte[ff_run];
            System.arraycopy(r_apdu, 0, apducom, 0, ff_run);
            // Success requires the reply's last two bytes to be 0x90 0x00; a reply length of zero
            // or less gives false.
            if (apducom[ff_run - 2] == (byte) 0x90
                    && apducom[ff_run - 1] == 0x00) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Boolean updateJLTMK(String tmk) {
        if (tmk == null) {
            Log.e(this.logTag, "tmk is null");
            return false;
        }
        byte[] key = Base64.decode(tmk, Base64.DEFAULT);
        if (key == null) {
            Log.e(this.logTag, "tmk decode fail");
            return false;
        }
        // Same framing and status check as updateJLPK; only the header bytes differ.
        byte[] header = GPMethods.str2bytes("F0EB000100");
        // 数据超过255字节时在命令头后追加两字节长度
        byte[] cmd = new byte[key.length < 256 ? key.length + 5 : key.length + 7];
        System.arraycopy(header, 0, cmd, 0, 5);
        if (key.length < 256) {
            System.arraycopy(key, 0, cmd, 5, key.length);
        } else {
            cmd[5] = (byte) (key.length / 256);
            cmd[6] = (byte) (key.length % 256);
            System.arraycopy(key, 0, cmd, 7, key.length);
        }
        byte[] r_apdu = new byte[300];
        int ff_run = controller.transcommand(cmd, cmd.length, r_apdu, 3000);
        if (ff_run > 0) {
            byte[] apducom = new byte[ff_run];
            System.arraycopy(r_apdu, 0, apducom, 0, ff_run);
            if (apducom[ff_run - 2] == (byte) 0x90
                    && apducom[ff_run - 1] == 0x00) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void cancel() {
        // requestQRcodePayResult(String, int) uses the same controller cancel to stop a pending
        // read.
        controller.cancel();

    }

    @Override
    public String getLastError() {
        // Returns the controller's batch flow number string, the same value that getTerminalId
        // trims.
        return controller.getBatchFlowNum();
    }

    /**
     * 检测设备是否插入
     */
    @Override
    public boolean isCardInserted() {
        try {
            // Returns true whenever the device SN can be read; no card slot is queried.
            String sn = controller.getDeviceSN();
            if (sn != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isDeviceCSNReadable() {
        try {
            // True when the controller returns any CSN; an exception is logged and counts as
            // false.
            if (controller.getDeviceCSN() != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取设备PN号
     */
    private String getDevicePn() {
        // The controller returns the PN as hex, and each decoded byte becomes one char; e.g.
        // "4142" gives "AB".
        String pnNum = controller.getDevicePN();
        if (pnNum != null) {
            Log.e("devicePN：", pnNum);
        } else {
            return null;
        }
        byte[] buf = GPMethods.str2bytes(pnNum);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            sb.append((char) buf[i]);
        }
        pnNum = sb.toString();
        return pnNum;
    }

    /**
     * 获取设备的csn号
     */
    @Override
    public String getDeviceCSN() {
        return controller.getDeviceCSN();
    }

    @Override
    public String getDeviceSN() {
        return controller.getDeviceSN();
    }

    @Override
    public HashMap getDeviceIdentifyInfo() {
        return controller.getDeviceIdentifyInfo();
    }

    /**
     * 子应用参数与设备版本号，以换行分隔
     */
    public String getDeviceSubApplicationParams() {
        String deviceVersion = controller.getDeviceVersion();
        Log.d(this.logTag, "deviceVersion：" + deviceVersion);
        String subAppParam = controller.getDeviceSubApplicationParams();
        Log.d(this.logTag, "subAppParam：" + subAppParam);
        if (subAppParam == null && deviceVersion == null) {
            return null;
        }
        // When only one part is missing, it appears as the text "null"; null is returned only when
        // both parts are missing.
        String deviceInfo = subAppParam + "\n" + deviceVersion;
        return deviceInfo;
    }


    @Override
    public HashMap getDeviceKSNInfo() {
        HashMap ksninfo = new HashMap();
        String ksn = controller.getDeviceKSN();
        if (ksn == null) {
            return null;
        }
        String isOldDevice = "00";
        // A KSN of "00" is replaced by a fixed hex prefix plus the hex-converted SN, and the
        // device is marked old ("01").
        if (ksn.equals("00")) {
            ksn = "3030303032343033" + GPMethods.str2HexStr(controller.getDeviceSN());
            isOldDevice = "01";
        }
        // deviceType is hex characters 12–15 of the KSN. A KSN shorter than 16 characters leaves
        // out both ksn and deviceType, which makes the field 117 and 59 builders return null.
        if (ksn.length() >= 16) {
            ksninfo.put("ksn", ksn);
            ksninfo.put("deviceType", ksn.substring(12, 16));
        }
        String subversion = controller.getDeviceSubversion();
        if (subversion != null) {
            String[] sub = subversion.split("R");
            // A subversion with no "R" part makes the whole KSN info null.
            if (sub.length < 2) {
                return null;
            }
            String subbStr = padRightSpaces8(sub[1]);
            ksninfo.put("subVersion", GPMethods.str2HexStr(subbStr));
        }
        ksninfo.put("isOldDevice", isOldDevice);
        // deviceModel and company are fixed hex constants and are not read from the device.
        ksninfo.put("deviceModel", "54594865737469613731312056332E30");
        ksninfo.put("company", "577568616E205469616E797520496E666F726D6174696F6E20496E64757374727920436F2E2C204C7464");
        return ksninfo;
    }

    @Override
    public boolean sendCommand(byte commandTag, Object cmd) {
        // Forwards the tag and the object unchanged to printCustomSalesSlip.
        return controller.printCustomSalesSlip(commandTag, cmd);

    }

    @Override
    public boolean verifyPassword(String password) {
        // Passes the password to updateBatchFlowNum and returns its result.
        return controller.updateBatchFlowNum(password);
    }

    @Override
    public HashMap getStatusInfo() {
        // Returns the map from the controller's getMerTerNum as is.
        return controller.getMerTerNum();
    }

    @Override
    public String getTerminalId() {
        String batchFlowNum = controller.getBatchFlowNum();
        // Drops the first six characters, matching the six-zero prefix that setTerminalId adds:
        // setTerminalId("12345678") stores "00000012345678", and this returns "12345678".
        return batchFlowNum != null ? batchFlowNum.substring(6) : null;
    }

    @Override
    public String getCardNumber() {
        try {
            // The current time as yyMMddHHmmss (12 digits) goes in the timeout argument position,
            // with amount "0", features 0 and card type 100.
            String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
            HashMap<String, String> cardInfo = controller.swipeCard("0", time.substring(2), (byte) 0, (byte) 100);
            if (cardInfo != null) {
                return cardInfo.get("cardNumber");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getLastTradeLog() {
        return lastTradeLog;
    }

    @Override
    public boolean[] isKeyUpdate() {
        // Index 0 is the main-key flag, and indexes 1 to 3 come from the work-key flags. If the
        // controller throws, or returns more than three work-key flags, the exception is caught
        // and the array is returned as filled so far.
        boolean[] updated = {false, false, false, false};
        try {
            boolean mainKeyUpdated = controller.queryMainKeyUpdated();
            boolean[] workKeysUpdated = controller.queryWorkKeysUpdated();
            updated[0] = mainKeyUpdated;
            System.arraycopy(workKeysUpdated, 0, updated, 1, workKeysUpdated.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updated;
    }

    /**
     * 固件升级
     *
     * @param upFileData ：升级的固件数据
     * @param listener   ：升级结果回调监听
     */
    @Override
    public boolean upgrade(byte[] upFileData, UpgradeListener listener) {
        return controller.upgradeDevice(upFileData, listener);
    }

    @Override
    public boolean updateRID(String rid) {
        return controller.updateRID(rid);
    }

    @Override
    public boolean updateAID(String aid) {
        return controller.updateAID(aid);
    }

    /**
     * SDK版本号
     */
    @Override
    public String getVersion() {
        // Fixed SDK version string, also passed to getTradeLog by both card-reading methods.
        return "V1.00.00.R6820";
    }

    /**
     * 发送F0B2指令到指定通道，返回9000时为true
     */
    @Override
    public boolean closeChannel(Byte io1Name) {

        byte[] AIO_RUN = GPMethods.str2bytes("F0B2000200");

        // Byte index 3 of the command is replaced by the channel id; the other bytes stay fixed.
        AIO_RUN[3] = io1Name.byteValue();
        int ff_run = 0;
        byte[] r_apdu = new byte[300];
        boolean isOK = false;

        ff_run = controller.transcommand(AIO_RUN, AIO_RUN.length, r_apdu, 3000);
        if (ff_run > 0) {
            byte[] apducom = new byte[ff_run];
            System.arraycopy(r_apdu, 0, apducom, 0, apducom.length);
            if (apducom[ff_run - 2] == (byte) 0x90
                    && apducom[ff_run - 1] == 0x00) {
                isOK = true;
            }
        } else {
            isOK = false;
        }
        return isOK;
    }

    /**
     * 发送F0B2指令，返回9000时为true
     */
    @Override
    public boolean isBusy() {
        // Sends the same five bytes as closeChannel, but with byte 3 left unchanged, and reports
        // true on a 90 00 status.
        byte[] AIO_STATE = GPMethods.str2bytes("F0B2000200");

        int ff_run = 0;
        byte[] r_apdu = new byte[300];
        boolean isOK = false;

        ff_run = controller.transcommand(AIO_STATE, AIO_STATE.length, r_apdu, 3000);
        if (ff_run > 0) {
            byte[] apducom = new byte[ff_run];
            System.arraycopy(r_apdu, 0, apducom, 0, apducom.length);
            if (apducom[ff_run - 2] == (byte) 0x90
                    && apducom[ff_run - 1] == 0x00) {
                isOK = true;
            }
        } else {
            isOK = false;
        }
        return isOK;
    }

    /**
     * 发送F0B1指令，返回9000时为true
     */
    @Override
    public boolean isReady() {
        // Sends the F0B1 command with byte 3 left unchanged, unlike openChannel.
        byte[] AIO_STATE = GPMethods.str2bytes("F0B1000200");

        int ff_run = 0;
        byte[] r_apdu = new byte[300];
        boolean isOK = false;

        ff_run = controller.transcommand(AIO_STATE, AIO_STATE.length, r_apdu, 3000);
        if (ff_run > 0) {
            byte[] apducom = new byte[ff_run];
            System.arraycopy(r_apdu, 0, apducom, 0, apducom.length);
            if (apducom[ff_run - 2] == (byte) 0x90
                    && apducom[ff_run - 1] == 0x00) {
                isOK = true;
            }
        } else {
            isOK = false;
        }
        return isOK;
    }

    /**
     * 发送F0B1指令到指定通道，返回9000时为true
     */
    @Override
    public boolean openChannel(Byte io1Name) {

        byte[] AIO_RUN = GPMethods.str2bytes("F0B1000200");

        // The channel id overwrites byte index 3, as in closeChannel.
        AIO_RUN[3] = io1Name.byteValue();
        int ff_run = 0;
        byte[] r_apdu = new byte[300];
        boolean isOK = false;

        ff_run = controller.transcommand(AIO_RUN, AIO_RUN.length, r_apdu, 3000);
        if (ff_run > 0) {
            byte[] apducom = new byte[ff_run];
            System.arraycopy(r_apdu, 0, apducom, 0, apducom.length);
            if (apducom[ff_run - 2] == (byte) 0x90
                    && apducom[ff_run - 1] == 0x00) {
                isOK = true;
            }
        } else {
            isOK = false;
        }
        return isOK;
    }

    @Override
    public int transCommand(byte[] cmd, int lc, byte[] rspBuf, int timeout) {
        return controller.transcommand(cmd, lc, rspBuf, timeout);
    }

    /**
     * Holds the last 10 bytes kept from a successful 008800520a reply; it stays null until such a
     * reply arrives and is read by the following 0084000008 request.
     */
    byte[] buffer;

    /**
     * 身份证指令透传：008800520a 的响应保留末尾10字节，供随后的 0084000008 直接返回
     */
    @Override
    public int transCommandForIDCard(byte[] cmd, int lc, byte[] rspBuf, int timeout) {
        byte[] select = new byte[5];
        // cmd must hold at least five bytes, and those five bytes select the special handling.
        System.arraycopy(cmd, 0, select, 0, 5);
        String selectHex = Utils.bytesToHexString(select, 5);
        Log.d("WX", selectHex);
        if (selectHex.equals("008800520a")) {
            int ff_run = controller.transcommand(cmd, lc, rspBuf, timeout);
            if (ff_run > 0) {
                byte[] apducom = new byte[ff_run];
                System.arraycopy(rspBuf, 0, apducom, 0, apducom.length);
                if (apducom[ff_run - 2] == (byte) 0x90
                        && apducom[ff_run - 1] == 0x00) {
                    // Splits a successful reply longer than 10 bytes: the last 10 bytes, including
                    // the 90 00 status, go to buffer, and the leading part stays at the start of
                    // rspBuf. The returned length is reduced by 10, so a 40-byte reply returns 30.
                    if (ff_run > 10) {
                        buffer = new byte[10];
                        ff_run = ff_run - 10;
                        byte[] temp = new byte[ff_run];
                        System.arraycopy(apducom, 0, temp, 0, ff_run);
                        System.arraycopy(apducom, ff_run, buffer, 0, 10);
                        System.arraycopy(temp, 0, rspBuf, 0, ff_run);
                        Utils.bytesToHexString(rspBuf, rspBuf.length);
                    }
                }
            }
            return ff_run;
        } else {
            if (selectHex.equals("0084000008")) {
                // Answered from buffer without contacting the device, always with 10 bytes.
                System.arraycopy(buffer, 0, rspBuf, 0, 10);
                Utils.bytesToHexString(rspBuf, rspBuf.length);
                return 10;
            } else {
                // Every other command passes straight through to the controller.
                return controller.transcommand(cmd, lc, rspBuf, timeout);
            }

        }
    }

    @Override
    public boolean setTerminalId(String tno) {
        String prefix = "000000";
        // Six zeros are placed before the terminal id, and getTerminalId strips them again.
        return controller.updateBatchFlowNum(prefix + tno);
    }

    @Override
    public boolean setMerchantNo(String mno) {
        return controller.updateMerTerNum(mno);
    }

    @Override
    public String encryptData(String dcoBuff) {
        // Sends the caller's string through the same tradeResponse call that ICTradeResponse uses.
        return controller.tradeResponse(dcoBuff);
    }

    /**
     * 设置是否打印日志
     *
     * @param debugFlag true:打印日志
     */
    @Override
    public void setDebugMode(boolean debugFlag) {
        // Changes LogManager's setting for the whole process, not only for this instance.
        LogManager.setAllowLogPrint(debugFlag);
    }

    @Override
    public boolean isConnected() {
        return controller.isDeviceConnected();
    }

    @Override
    public void setDelegate(IDeviceDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setLimitAmount(String limitAmount) {
        // Must be a decimal string, because readCard parses it with Long.valueOf.
        this.limitAmount = limitAmount;
    }

    /**
     * 发送F0C2复位指令到指定卡座，返回9000时为true
     */
    @Override
    public boolean resetCard(Byte io1Name) {
        byte[] AIO_RUN = GPMethods.str2bytes("F0C2000200");
        // Byte index 3 selects the card slot, as with the channel commands.
        AIO_RUN[3] = io1Name.byteValue();
        int ff_run = 0;
        byte[] r_apdu = new byte[300];
        boolean isOK = false;

        ff_run = controller.transcommand(AIO_RUN, AIO_RUN.length, r_apdu, 3000);
        if (ff_run > 0) {
            byte[] apducom = new byte[ff_run];
            System.arraycopy(r_apdu, 0, apducom, 0, apducom.length);
            if (apducom[ff_run - 2] == (byte) 0x90
                    && apducom[ff_run - 1] == 0x00) {
                isOK = true;
            }
        } else {
            isOK = false;
        }
        return isOK;
    }
}
