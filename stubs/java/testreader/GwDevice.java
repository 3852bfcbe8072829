/*
 * Stand-in for the GW (smit) reader at the far end of the Bluetooth link, and for the frame format
 * its protocol script speaks. A frame is the SDK's short frame: 02, 00, value length (2 bytes),
 * value, XOR of length and value, 40. The value is the command code (2 bytes, the message type;
 * cancel is DB08) and the JSON text of the parameters or of the result. The reader answers from the
 * shared test reader: certificate request, firmware info, card read, PIN, keys, MAC, firmware.
 */
package testreader;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public final class GwDevice {
    static final int START = 0x0001;
    static final int CANCEL = 0x2252;
    private static final int CANCEL_CODE = 0xDB08;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private GwDevice() {
    }

    /** A frame with a command (message type) and JSON text. */
    public static byte[] frame(int msgType, String json) {
        int code = msgType == CANCEL ? CANCEL_CODE : msgType;
        byte[] text = json == null ? new byte[0] : json.getBytes(UTF8);
        int length = 2 + text.length;
        byte[] f = new byte[length + 6];
        f[0] = 0x02;
        f[2] = (byte) (length >> 8);
        f[3] = (byte) length;
        f[4] = (byte) (code >> 8);
        f[5] = (byte) code;
        System.arraycopy(text, 0, f, 6, text.length);
        byte xor = 0;
        for (int i = 2; i < length + 4; i++) xor ^= f[i];
        f[length + 4] = xor;
        f[length + 5] = 0x40;
        return f;
    }

    /** The message type of a frame. */
    public static int type(byte[] frame) {
        int code = ((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF);
        return code == CANCEL_CODE ? CANCEL : code;
    }

    /** The JSON text of a frame. */
    public static String text(byte[] frame) {
        int length = ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF);
        return new String(Arrays.copyOfRange(frame, 6, 4 + length), UTF8);
    }

    /** The reader's answer frame to a request frame. */
    public static byte[] answer(byte[] request) {
        int type = type(request);
        JSONObject params;
        try {
            String text = text(request);
            params = text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            params = new JSONObject();
        }
        JSONObject result = new JSONObject();
        try {
            handle(type, params, result);
        } catch (JSONException e) {
            try {
                result.put("status", "07");
            } catch (JSONException ignored) {
            }
        }
        return frame(type, result.toString());
    }

    private static void handle(int type, JSONObject p, JSONObject r) throws JSONException {
        TestReader reader = TestReader.get();
        TestReader.Card card = reader.card();
        String status = "00";
        switch (type) {
            case START:
            case CANCEL:
                break;
            case 2561: // certificate request
                r.put("pub_cert", TestReader.hex(reader.certificateRequest(TestReader.Family.GW)));
                break;
            case 0x2253: // firmware info
                r.put("app_version", reader.appVersion());
                r.put("hw_version", reader.firmwareVersion(TestReader.Family.GW));
                r.put("sn", reader.serial(TestReader.Family.GW));
                break;
            case 0x2263: // read card: amount in yuan
                if (reader.pinKey() == null) {
                    status = "06";
                } else if (card.swipedChipCard()) {
                    status = "58";
                } else {
                    r.put("PAN", card.pan);
                    r.put("track2", reader.track2());
                    r.put("track3", reader.track3());
                    r.put("card_tag", card.kind == TestReader.Kind.SWIPE ? 1 : card.kind == TestReader.Kind.IC ? 2 : 4);
                    if (card.kind != TestReader.Kind.SWIPE) {
                        String fen = String.valueOf(Math.round(Double.parseDouble(p.getString("amount")) * 100));
                        r.put("field_data", TestReader.hex(reader.icData(fen, 0, TestReader.Family.GW)));
                        r.put("card_seq_No", card.sequence);
                    }
                }
                break;
            case 0x2234: { // PIN entry for a card number
                byte[] pin = reader.pinBlock(p.getString("pan"));
                if (card.hasPin() && pin == null) {
                    status = "06";
                } else {
                    r.put("pin_block", pin == null ? "" : TestReader.hex(pin));
                    r.put("psw_len", reader.pinLength());
                }
                break;
            }
            case 0x2267: // master key, Base64
                if (!reader.loadMasterKey(Base64.decode(p.getString("mainKey"), Base64.DEFAULT), null)) status = "01";
                break;
            case 0x2238: { // work key under the master key: 17 MAC, 18 track data, 19 PIN
                int keyType = p.getInt("key_type");
                TestReader.KeyType kind = keyType == 17 ? TestReader.KeyType.MAC
                        : keyType == 18 ? TestReader.KeyType.TDK : keyType == 19 ? TestReader.KeyType.PIN : null;
                r.put("key_type", keyType);
                if (kind == null || !reader.loadWorkKey(kind, TestReader.unhex(p.getString("wkey")),
                        TestReader.unhex(p.getString("wkey_checksum")))) {
                    status = "01";
                }
                break;
            }
            case 0x2237: { // MAC of the block data, signed by the reader
                byte[] data = p.getString("block_data").getBytes(UTF8);
                byte[] mac = reader.mac(data);
                if (mac == null) {
                    status = "01";
                } else {
                    r.put("MAC", new String(mac, UTF8));
                    r.put("sign_MAC", TestReader.hex(reader.sign(TestReader.concat(data, mac))));
                }
                break;
            }
            case 0x4010: // firmware image, hex
                if (!reader.updateFirmware(TestReader.Family.GW, TestReader.unhex(p.getString("file")))) status = "01";
                r.put("schedule", 100);
                break;
            default:
                status = "07";
        }
        r.put("status", status);
        if (type == 0x2263 && "00".equals(status)) {
            r.put("trade_time", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        }
    }
}
