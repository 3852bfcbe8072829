/*
 * Stand-in for the chip of the test card, answering APDUs (ISO 7816-4 / EMV, contactless qPBOC):
 * SELECT of the PPSE and of its UnionPay application, GET PROCESSING OPTIONS (answering the
 * transaction's ARQC at once, as a qPBOC card does), READ RECORD, GET DATA and GENERATE AC. All
 * data comes from the test reader's configured card; the cryptogram is the card's 3DES CBC MAC of
 * the transaction data under its key (TestReader.cardKey()).
 */
package testreader;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public final class TestCard {
    static final String PPSE = "2PAY.SYS.DDF01";
    static final String AID = "A000000333010101";
    static final String LABEL = "UnionPay Debit";
    /** PDOL: TTQ, amount, other amount, country, TVR, currency, date, type, unpredictable number. */
    static final String PDOL = "9F66049F02069F03069F1A0295055F2A029A039C019F3704";
    /** CDOL1 in the same order, without the TTQ. */
    static final String CDOL1 = "9F02069F03069F1A0295055F2A029A039C019F3704";
    static final String AIP = "7C00";
    static final String IAD = "07010103A00000";

    private static final TestCard instance = new TestCard();
    private final TestReader reader = TestReader.get();
    private int lastOnlineAtc;

    public static TestCard get() {
        return instance;
    }

    /** The card's answer (data and status word) to a command APDU. */
    public synchronized byte[] transceive(byte[] apdu) {
        if (apdu == null || apdu.length < 4) return sw("6700");
        int cla = apdu[0] & 0xFF;
        int ins = apdu[1] & 0xFF;
        if (cla == 0x00 && ins == 0xA4) return select(apdu);
        if (cla == 0x80 && ins == 0xA8) return gpo(data(apdu));
        if (cla == 0x00 && ins == 0xB2) return readRecord(apdu[2] & 0xFF, (apdu[3] & 0xFF) >> 3);
        if (cla == 0x80 && ins == 0xCA) return getData(TestReader.hex(Arrays.copyOfRange(apdu, 2, 4)));
        if (cla == 0x80 && ins == 0xAE) return generateAc(apdu[2] & 0xFF, data(apdu));
        return sw("6D00");
    }

    private static byte[] data(byte[] apdu) {
        if (apdu.length < 6) return new byte[0];
        int lc = apdu[4] & 0xFF;
        return Arrays.copyOfRange(apdu, 5, Math.min(apdu.length, 5 + lc));
    }

    private static byte[] sw(String status) {
        return TestReader.unhex(status);
    }

    private static byte[] ok(byte[] data) {
        return TestReader.concat(data, sw("9000"));
    }

    private static byte[] tlv(String tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TestReader.tlv(out, tag, value);
        return out.toByteArray();
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    private byte[] select(byte[] apdu) {
        if (reader.card().kind == TestReader.Kind.SWIPE) return sw("6A82");
        byte[] name = data(apdu);
        if (Arrays.equals(name, PPSE.getBytes())) {
            byte[] entry = join(tlv("4F", TestReader.unhex(AID)), tlv("50", LABEL.getBytes()), tlv("87", new byte[]{1}));
            byte[] fci = tlv("A5", tlv("BF0C", tlv("61", entry)));
            return ok(tlv("6F", join(tlv("84", name), fci)));
        }
        String aid = TestReader.hex(name);
        if (aid.length() >= 14 && AID.startsWith(aid)) {
            byte[] fci = tlv("A5", join(tlv("50", LABEL.getBytes()), tlv("87", new byte[]{1}),
                    tlv("9F38", TestReader.unhex(PDOL))));
            return ok(tlv("6F", join(tlv("84", TestReader.unhex(AID)), fci)));
        }
        return sw("6A82");
    }

    /**
     * GPO with the PDOL data: format 2 answer with AIP, AFL (one record in SFI 1), track 2, PAN
     * sequence number, issuer application data and the ARQC over amount through unpredictable
     * number, AIP and ATC.
     */
    private byte[] gpo(byte[] command) {
        if (command.length < 2 || (command[0] & 0xFF) != 0x83) return sw("6700");
        byte[] pdol = Arrays.copyOfRange(command, 2, command.length);
        if (pdol.length != 33) return sw("6700");
        int atc = reader.nextAtc();
        byte[] cdol = Arrays.copyOfRange(pdol, 4, pdol.length);
        byte[] arqc = cryptogram(cdol, atc);
        return ok(tlv("77", join(tlv("82", TestReader.unhex(AIP)), tlv("94", TestReader.unhex("08010100")),
                tlv("57", reader.track2Bytes()), tlv("5F34", sequence()), tlv("9F10", TestReader.unhex(IAD)),
                tlv("9F26", arqc), tlv("9F27", new byte[]{(byte) 0x80}), tlv("9F36", atcBytes(atc)))));
    }

    private byte[] cryptogram(byte[] cdol, int atc) {
        return TestReader.cbcMac(reader.cardKey(), join(cdol, TestReader.unhex(AIP), atcBytes(atc)));
    }

    private static byte[] atcBytes(int atc) {
        return new byte[]{(byte) (atc >> 8), (byte) atc};
    }

    private byte[] sequence() {
        String s = reader.card().sequence;
        return TestReader.unhex(s.length() % 2 == 1 ? "0" + s : s);
    }

    /** SFI 1, record 1: PAN, expiry, effective date, sequence number, AUC, version, CDOL1. */
    private byte[] readRecord(int record, int sfi) {
        if (sfi != 1 || record != 1) return sw("6A83");
        TestReader.Card card = reader.card();
        String pan = card.pan.length() % 2 == 1 ? card.pan + "F" : card.pan;
        return ok(tlv("70", join(tlv("5A", TestReader.unhex(pan)), tlv("5F24", TestReader.unhex(card.expiry + "31")),
                tlv("5F25", TestReader.unhex("200101")), tlv("5F34", sequence()), tlv("9F07", TestReader.unhex("FF00")),
                tlv("9F08", TestReader.unhex("0030")), tlv("8C", TestReader.unhex(CDOL1)))));
    }

    private byte[] getData(String tag) {
        byte[] value;
        if ("9F36".equals(tag)) value = atcBytes(reader.atc());
        else if ("9F13".equals(tag)) value = atcBytes(lastOnlineAtc);
        else return sw("6A88");
        return ok(tlv(tag, value));
    }

    /**
     * GENERATE AC with the CDOL1 data: format 1 answer (tag 80: CID, ATC, cryptogram, issuer
     * application data). An online card answers ARQC to an ARQC or TC request, AAC to AAC.
     */
    private byte[] generateAc(int p1, byte[] cdol) {
        if (cdol.length != 29) return sw("6700");
        int atc = reader.nextAtc();
        int cid = (p1 & 0xC0) == 0 ? 0x00 : 0x80;
        if (cid == 0x80) lastOnlineAtc = atc;
        return ok(tlv("80", join(new byte[]{(byte) cid}, atcBytes(atc), cryptogram(cdol, atc), TestReader.unhex(IAD))));
    }
}
