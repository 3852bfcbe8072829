/*
 * Collects the data for an order request: goods id, name and type, amounts, gift and activity
 * fields, quantity limits, and details about an existing unpaid order. Every field has a public
 * getter and setter and no other logic. The class is Serializable, so a filled request can move as
 * one object. Gift data appears twice, once as flat fields on the request and once in the nested
 * Gift, and nothing here keeps the two in step.
 */
package com.renvora.deviceOrder.bean;

import java.io.Serializable;

public class RequestOrder implements Serializable{
    int G_TYPE;
    int BUYSTATUS;
    /**
     * AMOUNT and DISAMOUNT are doubles with no check on sign or on how they relate, and nothing in
     * this class computes one from the other.
     */
    double AMOUNT;
    double DISAMOUNT;
    String GOODSNAME;
    String CUSGIFTID;
    int ACTID;
    String GIFT_TYPE;
    int OPGIFT;
    String GOODSID;
    int GOODSTYPE;
    public String getGOODSID() {
        return GOODSID;
    }
    public void setGOODSID(String GOODSID) {
        this.GOODSID = GOODSID;
    }

    public int getGOODSTYPE() {
        return GOODSTYPE;
    }

    public void setGOODSTYPE(int GOODSTYPE) {
        this.GOODSTYPE = GOODSTYPE;
    }


    /**
     * ORDER_ISEXIST is an int, so an unset value reads 0, while ORDER_EXPLAIN and
     * WAIT_PAY_ORDER_ID read null until set.
     */
    int ORDER_ISEXIST;
    String ORDER_EXPLAIN;
    String WAIT_PAY_ORDER_ID;

    public int getORDER_ISEXIST() {
        return ORDER_ISEXIST;
    }

    public void setORDER_ISEXIST(int ORDER_ISEXIST) {
        this.ORDER_ISEXIST = ORDER_ISEXIST;
    }

    public String getORDER_EXPLAIN() {
        return ORDER_EXPLAIN;
    }

    public void setORDER_EXPLAIN(String ORDER_EXPLAIN) {
        this.ORDER_EXPLAIN = ORDER_EXPLAIN;
    }

    public String getWAIT_PAY_ORDER_ID() {
        return WAIT_PAY_ORDER_ID;
    }

    public void setWAIT_PAY_ORDER_ID(String WAIT_PAY_ORDER_ID) {
        this.WAIT_PAY_ORDER_ID = WAIT_PAY_ORDER_ID;
    }

    /**
     * GIFT starts as null. Setting G_VALUE or CUSGIFTID on the request does not change GIFTVALUE
     * or CUSGIFTID inside GIFT, and changes to GIFT do not reach the request's fields either.
     */
    Gift GIFT;
    double G_VALUE;
    int OPNUM;
    int MAXNUM;
    public Gift getGIFT() {
        return GIFT;
    }

    public void setGIFT(Gift GIFT) {
        this.GIFT = GIFT;
    }

    public double getG_VALUE() {
        return G_VALUE;
    }

    /**
     * The parameter differs from the field only in case, so the assignment reaches the field
     * without this.
     */
    public void setG_VALUE(double g_VALUE) {
        G_VALUE = g_VALUE;
    }

    public int getOPNUM() {
        return OPNUM;
    }

    public void setOPNUM(int OPNUM) {
        this.OPNUM = OPNUM;
    }

    public int getMAXNUM() {
        return MAXNUM;
    }

    public void setMAXNUM(int MAXNUM) {
        this.MAXNUM = MAXNUM;
    }

    public int getBUYSTATUS() {
        return BUYSTATUS;
    }

    public double getAMOUNT() {
        return AMOUNT;
    }

    public double getDISAMOUNT() {
        return DISAMOUNT;
    }

    public String getCUSGIFTID() {
        return CUSGIFTID;
    }

    public int getACTID() {
        return ACTID;
    }

    public String getGIFT_TYPE() {
        return GIFT_TYPE;
    }

    public int getOPGIFT() {
        return OPGIFT;
    }

    public void setBUYSTATUS(int BUYSTATUS) {
        this.BUYSTATUS = BUYSTATUS;
    }

    public void setAMOUNT(double AMOUNT) {
        this.AMOUNT = AMOUNT;
    }

    public void setDISAMOUNT(double DISAMOUNT) {
        this.DISAMOUNT = DISAMOUNT;
    }

    public void setCUSGIFTID(String CUSGIFTID) {
        this.CUSGIFTID = CUSGIFTID;
    }

    public void setACTID(int ACTID) {
        this.ACTID = ACTID;
    }

    public void setGIFT_TYPE(String GIFT_TYPE) {
        this.GIFT_TYPE = GIFT_TYPE;
    }

    public void setOPGIFT(int OPGIFT) {
        this.OPGIFT = OPGIFT;
    }

    public String getGOODSNAME() {
        return GOODSNAME;
    }

    public void setGOODSNAME(String GOODSNAME) {
        this.GOODSNAME = GOODSNAME;
    }

    public int getG_TYPE() {
        return G_TYPE;
    }

    public void setG_TYPE(int g_TYPE) {
        G_TYPE = g_TYPE;
    }

    /**
     * This is a non-static inner class, so it is created as request.new Gift() and holds a
     * reference to its enclosing RequestOrder. Serializing a Gift therefore also writes that whole
     * request.
     */
    public class Gift implements Serializable{
        int G_TYPE;

        public int getG_TYPE() {
            return G_TYPE;
        }

        public void setG_TYPE(int g_TYPE) {
            G_TYPE = g_TYPE;
        }

        public double getGIFTVALUE() {
            return GIFTVALUE;
        }

        public void setGIFTVALUE(double GIFTVALUE) {
            this.GIFTVALUE = GIFTVALUE;
        }

        public String getCUSGIFTID() {
            return CUSGIFTID;
        }

        public void setCUSGIFTID(String CUSGIFTID) {
            this.CUSGIFTID = CUSGIFTID;
        }

        public String getGIFT_TYPE() {
            return GIFT_TYPE;
        }

        public void setGIFT_TYPE(String GIFT_TYPE) {
            this.GIFT_TYPE = GIFT_TYPE;
        }

        double GIFTVALUE;
        String CUSGIFTID;
        String GIFT_TYPE;

    }
}
