/*
 * Carries one bank card's details as String properties with matching getters and setters, and
 * nothing else. Because it is Serializable, it can travel whole inside an Intent extra or a
 * Bundle.
 */
package com.renvora.pay.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding, removing or
 * retyping a field makes copies serialized by the old shape fail to deserialize.
 */
public class CardInfo implements Serializable {

    private String IDENTCARD;
    private String BANKID;
    private String BANKCODE;
    private String BANKNAME;
    /**
     * Stores the full card number exactly as set; nothing in this class masks or trims it.
     */
    private String CARDNO;
    private String BANK_ACC_NAME;
    private String CARD_TYPE;

    public String getIDENTCARD() {
        return IDENTCARD;
    }

    public void setIDENTCARD(String iDENTCARD) {
        IDENTCARD = iDENTCARD;
    }

    public String getBANKID() {
        return BANKID;
    }

    public void setBANKID(String bANKID) {
        BANKID = bANKID;
    }

    public String getBANKCODE() {
        return BANKCODE;
    }

    public void setBANKCODE(String bANKCODE) {
        BANKCODE = bANKCODE;
    }

    public String getBANKNAME() {
        return BANKNAME;
    }

    public void setBANKNAME(String bANKNAME) {
        BANKNAME = bANKNAME;
    }

    public String getCARDNO() {
        return CARDNO;
    }

    public void setCARDNO(String cARDNO) {
        CARDNO = cARDNO;
    }

    public String getBANK_ACC_NAME() {
        return BANK_ACC_NAME;
    }

    public void setBANK_ACC_NAME(String bANK_ACC_NAME) {
        BANK_ACC_NAME = bANK_ACC_NAME;
    }

    public String getCARD_TYPE() {
        return CARD_TYPE;
    }

    public void setCARD_TYPE(String cARD_TYPE) {
        CARD_TYPE = cARD_TYPE;
    }
}
