/*
 * Decodes the AIP and AFL bytes. Before any setter runs, the two zero AIP bytes make getAIP() 0
 * and every isSupport method false, and the empty AFL gives zero entries.
 */
package com.symedex.card.bean;

/**
 * The card's processing options: AIP and AFL.
 */
public class TradeOption {
    private byte[] aip = new byte[2];
    private byte[] afl = new byte[0];

    public void setAIP(byte[] aip) {
        this.aip = aip;
    }

    /** The first AIP byte. */
    public int getAIP() {
        // Reads only the first byte, so the array set through setAIP needs at least one byte.
        return aip[0] & 0xFF;
    }

    public void setAFL(byte[] afl) {
        this.afl = afl;
    }

    /** Number of AFL entries (4 bytes each). */
    public int getAEFNum() {
        // A 12-byte AFL gives 3 entries. Any trailing bytes short of four are ignored by the
        // integer division.
        return afl.length / 4;
    }

    public byte getSFI(int index) {
        // The SFI is the top five bits of an entry's first byte, so 0x10 >> 3 gives 2.
        return (byte) ((afl[4 * index] & 0xFF) >> 3);
    }

    /**
     * index must be below getAEFNum(); this holds for getSFI and getEndRecord as well.
     */
    public int getStartRecord(int index) {
        return afl[4 * index + 1] & 0xFF;
    }

    public int getEndRecord(int index) {
        return afl[4 * index + 2] & 0xFF;
    }

    public boolean isSupportDDA() {
        return (aip[0] & 0x20) != 0;
    }

    public boolean isSupportCVM() {
        return (aip[0] & 0x10) != 0;
    }

    public boolean isSupportTRM() {
        return (aip[0] & 0x08) != 0;
    }

    public boolean isSupportCDA() {
        return (aip[0] & 0x01) != 0;
    }
}
