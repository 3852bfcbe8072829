package com.symedex.card.bean;

/**
 * The card's answer to GENERATE AC: cryptogram information, ATC, cryptogram and issuer
 * application data.
 */
public class AC {
    private byte cid;
    private int atc;
    private byte[] ac;
    private byte[] bankDatas;

    public void setCID(byte cid) {
        this.cid = cid;
    }

    /** The cryptogram type from the CID: ARQC, TC or AAC. */
    public String getACtype() {
        int type = cid & 0xC0;
        return type == 0x80 ? "ARQC" : type == 0x40 ? "TC" : "AAC";
    }

    public int getAtc() {
        return atc;
    }

    public void setAtc(int atc) {
        this.atc = atc;
    }

    public byte[] getAc() {
        return ac;
    }

    public void setAc(byte[] ac) {
        this.ac = ac;
    }

    public byte[] getBankDatas() {
        return bankDatas;
    }

    public void setBankDatas(byte[] bankDatas) {
        this.bankDatas = bankDatas;
    }
}
