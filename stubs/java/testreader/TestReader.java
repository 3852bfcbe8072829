/*
 * Stand-in for the card reader hardware: one test reader shared by every reader family (K100,
 * K200, LD, GW, FA and the phone's NFC). The families' stand-ins (APIProxy, the scf4a connect
 * mains, LandiAbstractReader/LandiCustomer, the smit JsWebView/BtManager, the cylalix
 * DeviceController, the symedex IsoTransfer) turn their SDK calls into calls on this class.
 *
 * It holds one configured test card and the keys the app loads, and computes everything it answers
 * from them: track 2, ISO 9564 format 0 PIN blocks under the PIN key, the app's ECB MAC under the
 * MAC key, the IC data (field 55) of a transaction, a PKCS#10 request for its RSA key and
 * signatures with that key. Answers are posted on the main looper, as a device's replies arrive
 * after the request returns.
 *
 * Configure from code (card(), setCard(...)) or with system properties read at first use:
 * testreader.pan, .expiry (YYMM), .serviceCode, .pin (empty = card without PIN), .kind
 * (SWIPE, IC, RF), .seq (PAN sequence number), .track3, .discretionary, .serial (digits after the
 * family prefix), .firmware.FAMILY (the version a family reports). The defaults are the server
 * stand-in's test card and readers (K100000000000001, K200000000000001, LD000000000001, ...).
 */
package testreader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Name;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class TestReader {

    /** The reader families the app tells apart by the serial's prefix. */
    public enum Family {
        K100("K100", "XGD"), K200("K200", "XGD"), LD("LD", ""), GW("GW", ""), FA("FA", "");

        final String prefix;
        final String namePrefix;

        Family(String prefix, String namePrefix) {
            this.prefix = prefix;
            this.namePrefix = namePrefix;
        }
    }

    /** How the card is presented. */
    public enum Kind {SWIPE, IC, RF}

    /** The work keys the app loads under the master key. */
    public enum KeyType {PIN, MAC, TDK}

    /** The configured test card. */
    public static final class Card {
        public String pan;
        public String expiry;
        public String serviceCode;
        public String pin;
        public Kind kind;
        public String sequence;
        public String discretionary;
        public String track3;

        /** The service code as configured, else 101 for a stripe-only card and 220 for a chip card. */
        public String serviceCode() {
            if (serviceCode != null && serviceCode.length() == 3) return serviceCode;
            return kind == Kind.SWIPE ? "101" : "220";
        }

        public boolean hasPin() {
            return pin != null && pin.length() > 0;
        }

        /** A chip card (service code 2xx or 6xx) that is swiped: readers refuse the fallback. */
        public boolean swipedChipCard() {
            char c = serviceCode().charAt(0);
            return kind == Kind.SWIPE && (c == '2' || c == '6');
        }
    }

    private static TestReader instance;

    private final Card card = new Card();
    private String serialDigits;
    private final Set<Family> connected = new HashSet<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();

    private KeyPair keyPair;
    private byte[] serverPublicKey;
    private byte[] masterKey;
    /** The master key loaded under the transport key, kept in its slot (K100's TEK1). */
    private byte[] transported;
    private byte[] pinKey;
    private byte[] macKey;
    private byte[] trackKey;

    private int atc;
    private int sequenceCounter;
    private final Map<Family, String> firmwareVersions = new EnumMap<>(Family.class);

    // what a test can read back
    private String lastAmount;
    private byte[] lastPinBlock;
    private byte[] lastMac;
    private byte[] lastIcData;
    private byte[] lastFirmware;

    private TestReader() {
        card.pan = System.getProperty("testreader.pan", "6222021234567890128");
        card.expiry = System.getProperty("testreader.expiry", "3012");
        card.serviceCode = System.getProperty("testreader.serviceCode");
        card.pin = System.getProperty("testreader.pin", "123456");
        card.kind = Kind.valueOf(System.getProperty("testreader.kind", "IC").toUpperCase(Locale.US));
        card.sequence = System.getProperty("testreader.seq", "01");
        card.discretionary = System.getProperty("testreader.discretionary", "");
        card.track3 = System.getProperty("testreader.track3", "");
        serialDigits = System.getProperty("testreader.serial", "000000000001");
    }

    public static synchronized TestReader get() {
        if (instance == null) {
            instance = new TestReader();
        }
        return instance;
    }

    // ---------------------------------------------------------------- configuration

    /** The card the reader reads; its fields may be changed directly. */
    public Card card() {
        return card;
    }

    public TestReader setCard(String pan, String expiry, String pin, Kind kind) {
        card.pan = pan;
        card.expiry = expiry;
        card.pin = pin;
        card.kind = kind;
        return this;
    }

    // ---------------------------------------------------------------- identity and connection

    /** The serial the app stores and checks: family prefix and the configured digits. */
    public String serial(Family family) {
        return family.prefix + serialDigits;
    }

    /** The Bluetooth name: K100 and K200 readers add "XGD" in front of the serial. */
    public String bluetoothName(Family family) {
        return family.namePrefix + serial(family);
    }

    /** A locally administered address, one per family. */
    public String address(Family family) {
        return String.format(Locale.US, "02:54:52:00:00:%02X", family.ordinal() + 1);
    }

    /** The family whose serial, name or address this is, or null. */
    public Family family(String nameOrAddress) {
        if (nameOrAddress == null) return null;
        for (Family f : Family.values()) {
            if (nameOrAddress.equalsIgnoreCase(address(f)) || nameOrAddress.equals(bluetoothName(f))
                    || nameOrAddress.equals(serial(f))) {
                return f;
            }
        }
        return null;
    }

    /**
     * The reader as a Bluetooth device. Under the Robolectric host the device gets its name through
     * the host's shadow, so name look-ups and scans find it.
     */
    public BluetoothDevice bluetoothDevice(Family family) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address(family));
        host("setName", device, String.class, bluetoothName(family));
        return device;
    }

    /** Pairs the reader with the phone (adds it to the adapter's bonded devices), as the user would. */
    public BluetoothDevice pair(Family family) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = bluetoothDevice(family);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        host("setBondedDevices", adapter, Set.class, bonded);
        return device;
    }

    private static void host(String method, Object target, Class<?> type, Object value) {
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow")
                    .getMethod("extract", Object.class).invoke(null, target);
            shadow.getClass().getMethod(method, type).invoke(shadow, value);
        } catch (Exception ignored) {
            // not under the host: nothing to name
        }
    }

    /** Connects when the address (or name) is this reader's for a family. */
    public synchronized Family connect(String nameOrAddress) {
        Family f = family(nameOrAddress);
        if (f != null) connected.add(f);
        return f;
    }

    public synchronized void disconnect(Family family) {
        connected.remove(family);
    }

    public synchronized boolean isConnected(Family family) {
        return connected.contains(family);
    }

    /** Runs a reply on the main looper, after the request has returned. */
    public void post(Runnable reply) {
        main.post(reply);
    }

    public void post(Runnable reply, long delayMs) {
        main.postDelayed(reply, delayMs);
    }

    // ---------------------------------------------------------------- device information

    /**
     * K100 firmware reports "V60", K200 "V9A" (the SDK reads the machine type from it), unless
     * testreader.firmware.FAMILY gives the version.
     */
    public synchronized String firmwareVersion(Family family) {
        String updated = firmwareVersions.get(family);
        if (updated != null) return updated;
        String configured = System.getProperty("testreader.firmware." + family);
        if (configured != null) return configured;
        return family == Family.K100 ? "V60.1.0" : family == Family.K200 ? "V9A.1.0" : "V1.0.0";
    }

    public String appVersion() {
        return "V1.0.0";
    }

    /**
     * Takes a firmware image: the reader keeps it and reports a version derived from its contents
     * (the first 4 bytes of its SHA-256) from then on. Returns false for an empty image.
     */
    public synchronized boolean updateFirmware(Family family, byte[] image) {
        if (image == null || image.length == 0) return false;
        lastFirmware = image;
        String base = firmwareVersion(family);
        int dot = base.indexOf('.');
        firmwareVersions.put(family, (dot > 0 ? base.substring(0, dot) : base) + "." + hex(sha256(image)).substring(0, 8));
        return true;
    }

    // ---------------------------------------------------------------- keys

    private synchronized KeyPair keyPair() {
        if (keyPair == null) {
            try {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(1024, random);
                keyPair = g.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return keyPair;
    }

    /** A PKCS#10 request (DER) for the reader's RSA key, subject CN = the family's serial. */
    public byte[] certificateRequest(Family family) {
        try {
            KeyPair kp = keyPair();
            SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(
                    (ASN1Sequence) ASN1Sequence.fromByteArray(kp.getPublic().getEncoded()));
            CertificationRequestInfo info = new CertificationRequestInfo(
                    new X509Name("CN=" + serial(family)), spki, new DERSet());
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(kp.getPrivate());
            s.update(info.getEncoded());
            return new CertificationRequest(info,
                    new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE),
                    new DERBitString(s.sign())).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** SHA256withRSA signature with the reader's key. */
    public byte[] sign(byte[] data) {
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(keyPair().getPrivate());
            s.update(data);
            return s.sign();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps the server's public key or certificate the app loads into the reader. */
    public synchronized void setServerPublicKey(byte[] pk) {
        serverPublicKey = pk;
    }

    /**
     * Loads the master key (TMK): either 16 clear bytes or RSA (PKCS#1 v1.5) encrypted under the
     * reader's public key (the one in its certificate request). When a check value is given it
     * must match. Returns false if the key is refused.
     */
    public synchronized boolean loadMasterKey(byte[] key, byte[] checkValue) {
        byte[] clear = key;
        if (key != null && key.length == ((RSAPublicKey) keyPair().getPublic()).getModulus().bitLength() / 8) {
            try {
                Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                c.init(Cipher.DECRYPT_MODE, keyPair().getPrivate());
                clear = c.doFinal(key);
            } catch (Exception e) {
                return false;
            }
        }
        if (clear == null || clear.length != 16 || !checks(clear, checkValue)) return false;
        masterKey = clear;
        transported = null;
        pinKey = macKey = trackKey = null;
        return true;
    }

    /**
     * Loads a master key sent encrypted under the transport key the reader was made with (K100's
     * TEK1; setting testreader.kek, the server stand-in's stub.kek).
     */
    public synchronized boolean loadTransportedMasterKey(byte[] encrypted, byte[] checkValue) {
        byte[] kek = unhex(System.getProperty("testreader.kek", "0123456789ABCDEFFEDCBA9876543210"));
        if (encrypted == null || encrypted.length != 16 || !loadMasterKey(des3(kek, encrypted, false), checkValue)) {
            return false;
        }
        transported = masterKey;
        return true;
    }

    /**
     * Replaces the master key by one sent encrypted under the key of the first slot (K100's TEK2
     * under TEK1, which stays for the next sign-in), or under the current master key.
     */
    public synchronized boolean loadEncryptedMasterKey(byte[] encrypted, byte[] checkValue) {
        byte[] clear = transported == null ? underMaster(encrypted)
                : encrypted != null && encrypted.length == 16 ? des3(transported, encrypted, false) : null;
        if (clear == null || !checks(clear, checkValue)) return false;
        masterKey = clear;
        return true;
    }

    /** Loads a work key sent encrypted under the master key; its check value must match. */
    public synchronized boolean loadWorkKey(KeyType type, byte[] encrypted, byte[] checkValue) {
        byte[] clear = underMaster(encrypted);
        if (clear == null || !checks(clear, checkValue)) return false;
        if (type == KeyType.PIN) pinKey = clear;
        else if (type == KeyType.MAC) macKey = clear;
        else trackKey = clear;
        return true;
    }

    private byte[] underMaster(byte[] encrypted) {
        if (masterKey == null || encrypted == null || encrypted.length != 16) return null;
        return des3(masterKey, encrypted, false);
    }

    /** Key check value: the first bytes of the key's 3DES encryption of zeros. */
    public static byte[] checkValue(byte[] key) {
        return Arrays.copyOf(des3(key, new byte[8], true), 4);
    }

    private static boolean checks(byte[] key, byte[] checkValue) {
        if (checkValue == null || checkValue.length == 0) return true;
        byte[] kcv = des3(key, new byte[8], true);
        int n = Math.min(checkValue.length, 8);
        return Arrays.equals(Arrays.copyOf(kcv, n), Arrays.copyOf(checkValue, n));
    }

    public synchronized byte[] masterKey() {
        return masterKey;
    }

    public synchronized byte[] pinKey() {
        return pinKey;
    }

    public synchronized byte[] macKey() {
        return macKey;
    }

    public synchronized byte[] trackKey() {
        return trackKey;
    }

    public synchronized byte[] serverPublicKey() {
        return serverPublicKey;
    }

    // ---------------------------------------------------------------- card data

    /** Track 2 equivalent data as hex digits: PAN, D, expiry, service code, discretionary data. */
    public String track2() {
        return card.pan + "D" + card.expiry + card.serviceCode() + card.discretionary;
    }

    /** Track 2 packed two digits a byte, padded with F (the form of tag 57). */
    public byte[] track2Bytes() {
        String t = track2();
        return unhex(t.length() % 2 == 1 ? t + "F" : t);
    }

    public String track3() {
        return card.track3 == null ? "" : card.track3;
    }

    /**
     * The PIN block of the cardholder's PIN: ISO 9564 format 0 with the PAN the reader was given,
     * encrypted with the PIN key. Null when the card has no PIN or no PIN key is loaded.
     */
    public synchronized byte[] pinBlock(String pan) {
        if (!card.hasPin() || pinKey == null || pan == null) return null;
        String pan12 = pan.substring(Math.max(0, pan.length() - 13), pan.length() - 1);
        while (pan12.length() < 12) pan12 = "0" + pan12;
        StringBuilder p = new StringBuilder("0").append(card.pin.length()).append(card.pin);
        while (p.length() < 16) p.append('F');
        byte[] pinField = unhex(p.toString());
        byte[] panField = unhex("0000" + pan12);
        byte[] clear = new byte[8];
        for (int i = 0; i < 8; i++) clear[i] = (byte) (pinField[i] ^ panField[i]);
        lastPinBlock = des3(pinKey, clear, true);
        return lastPinBlock;
    }

    /** The PIN length the cardholder typed, 0 without PIN. */
    public int pinLength() {
        return card.hasPin() ? card.pin.length() : 0;
    }

    /**
     * The MAC of the data under the MAC key, by the app's ECB algorithm: XOR of the 8-byte blocks
     * (last one zero-padded), its hex; the first 8 hex characters encrypted, XORed with the last 8,
     * encrypted again; the first 8 hex characters of that. Null without MAC key.
     */
    public synchronized byte[] mac(byte[] data) {
        if (macKey == null || data == null) return null;
        byte[] block = new byte[8];
        for (int i = 0; i < data.length; i++) block[i % 8] ^= data[i];
        byte[] hex = hex(block).toUpperCase(Locale.US).getBytes();
        byte[] first = des3(macKey, Arrays.copyOfRange(hex, 0, 8), true);
        for (int i = 0; i < 8; i++) first[i] ^= hex[8 + i];
        byte[] second = des3(macKey, first, true);
        lastMac = Arrays.copyOf(hex(second).toUpperCase(Locale.US).getBytes(), 8);
        return lastMac;
    }

    /**
     * The IC data of one transaction with the card (the tags of field 55, as the card and kernel
     * give them): 9F26 (ARQC), 9F27, 9F10, 9F37, 9F36, 95, 9A, 9C, 9F02, 5F2A, 82, 9F1A, 9F03,
     * 9F33, 9F34, 9F35, 9F1E, 84, 9F09, 9F41. The ARQC is a 3DES CBC MAC of the transaction data
     * under a key derived from the PAN and sequence number, and the ATC counts up per transaction.
     */
    public synchronized byte[] icData(String amountFen, int tradeType, Family family) {
        String amount12 = pad12(amountFen);
        lastAmount = amount12;
        atc++;
        sequenceCounter++;
        Date now = new Date();
        byte[] un = new byte[4];
        random.nextBytes(un);
        String date = new SimpleDateFormat("yyMMdd", Locale.US).format(now);
        String tvr = "0000000000";
        String aip = "7C00";
        String atcHex = String.format(Locale.US, "%04X", atc & 0xFFFF);
        String cdol = amount12 + "000000000000" + "0156" + tvr + "0156" + date
                + String.format(Locale.US, "%02X", tradeType) + hex(un) + aip + atcHex;
        byte[] arqc = cbcMac(cardKey(), unhex(cdol));
        String serial = serial(family);
        String ifd = serial.length() > 8 ? serial.substring(serial.length() - 8) : serial;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        tlv(out, "9F26", arqc);
        tlv(out, "9F27", unhex("80"));
        tlv(out, "9F10", unhex("07010103A00000"));
        tlv(out, "9F37", un);
        tlv(out, "9F36", unhex(atcHex));
        tlv(out, "95", unhex(tvr));
        tlv(out, "9A", unhex(date));
        tlv(out, "9C", new byte[]{(byte) tradeType});
        tlv(out, "9F02", unhex(amount12));
        tlv(out, "5F2A", unhex("0156"));
        tlv(out, "82", unhex(aip));
        tlv(out, "9F1A", unhex("0156"));
        tlv(out, "9F03", new byte[6]);
        tlv(out, "9F33", unhex("E0E1C8"));
        tlv(out, "9F34", unhex(card.hasPin() ? "420300" : "1F0302"));
        tlv(out, "9F35", unhex("22"));
        tlv(out, "9F1E", ifd.getBytes());
        tlv(out, "84", unhex("A000000333010101"));
        tlv(out, "9F09", unhex("0030"));
        tlv(out, "9F41", unhex(String.format(Locale.US, "%08d", sequenceCounter)));
        lastIcData = out.toByteArray();
        return lastIcData;
    }

    /** The card's own data elements: 5A (PAN, F-padded), 5F34, 57 (track 2), 5F24 (expiry). */
    public byte[] cardData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String pan = card.pan.length() % 2 == 1 ? card.pan + "F" : card.pan;
        tlv(out, "5A", unhex(pan));
        tlv(out, "5F34", unhex(card.sequence.length() % 2 == 1 ? "0" + card.sequence : card.sequence));
        tlv(out, "57", track2Bytes());
        tlv(out, "5F24", unhex(card.expiry + "31"));
        return out.toByteArray();
    }

    /** The card's application key, derived from its PAN and sequence number. */
    public byte[] cardKey() {
        return Arrays.copyOf(sha256((card.pan + card.sequence).getBytes()), 16);
    }

    /** ATC of the last transaction. */
    public synchronized int atc() {
        return atc;
    }

    /** Counts a transaction the card itself runs (contactless), returns the new ATC. */
    public synchronized int nextAtc() {
        return ++atc;
    }

    public synchronized String lastAmount() {
        return lastAmount;
    }

    public synchronized byte[] lastPinBlock() {
        return lastPinBlock;
    }

    public synchronized byte[] lastMac() {
        return lastMac;
    }

    public synchronized byte[] lastIcData() {
        return lastIcData;
    }

    public synchronized byte[] lastFirmware() {
        return lastFirmware;
    }

    // ---------------------------------------------------------------- helpers

    public static void tlv(ByteArrayOutputStream out, String tag, byte[] value) {
        out.write(unhex(tag), 0, tag.length() / 2);
        if (value.length > 0x7F) {
            out.write(value.length > 0xFF ? 0x82 : 0x81);
            if (value.length > 0xFF) out.write(value.length >> 8);
        }
        out.write(value.length & 0xFF);
        out.write(value, 0, value.length);
    }

    /** Value (hex) of a tag in a TLV list, null when absent. */
    public static String tlvValue(byte[] tlv, String tag) {
        int i = 0;
        while (i < tlv.length) {
            int t = tlv[i++] & 0xFF;
            String name = String.format("%02X", t);
            if ((t & 0x1F) == 0x1F && i < tlv.length) name += String.format("%02X", tlv[i++] & 0xFF);
            int len = tlv[i++] & 0xFF;
            if (len > 0x80) {
                int n = len - 0x80;
                len = 0;
                for (int k = 0; k < n; k++) len = (len << 8) | (tlv[i++] & 0xFF);
            }
            if (name.equalsIgnoreCase(tag)) return hex(Arrays.copyOfRange(tlv, i, i + len));
            i += len;
        }
        return null;
    }

    static String pad12(String amount) {
        String a = amount == null ? "" : amount.replaceAll("[^0-9]", "");
        while (a.length() < 12) a = "0" + a;
        return a.substring(a.length() - 12);
    }

    /** 3DES CBC MAC (zero IV, 80-padding) of the data, 8 bytes. */
    public static byte[] cbcMac(byte[] key, byte[] data) {
        int n = (data.length / 8 + 1) * 8;
        byte[] padded = Arrays.copyOf(data, n);
        padded[data.length] = (byte) 0x80;
        byte[] chain = new byte[8];
        for (int i = 0; i < n; i += 8) {
            for (int j = 0; j < 8; j++) chain[j] ^= padded[i + j];
            chain = des3(key, chain, true);
        }
        return chain;
    }

    /** 3DES ECB with a 16-byte (two key) or 24-byte key. */
    public static byte[] des3(byte[] key, byte[] data, boolean encrypt) {
        try {
            byte[] k = key.length == 16 ? concat(key, Arrays.copyOf(key, 8)) : key;
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format(Locale.US, "%02X", x & 0xFF));
        return sb.toString();
    }

    public static byte[] unhex(String s) {
        byte[] r = new byte[s.length() / 2];
        for (int i = 0; i < r.length; i++) r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return r;
    }
}
