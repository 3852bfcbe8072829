/*
 * Holds one product's detail image, name, id and price as strings, with setters and getters and no
 * other logic.
 */
package com.renvora.deviceOrder.bean;

public class GoodsDetailBean {

    /**
     * Every field starts as an empty string, so getters return "" rather than null until a setter
     * runs. The price stays text, so it must be parsed before any arithmetic.
     */
    private String GOODSDETAIL_IMG="";
    private String GOODSNAME="";

    private String GOODSID="";

    private String GOODSPRICE="";














    public void setGOODSDETAIL_IMG(String GOODSDETAIL_IMG) {
        this.GOODSDETAIL_IMG = GOODSDETAIL_IMG;
    }

    public void setGOODSNAME(String GOODSNAME) {
        this.GOODSNAME = GOODSNAME;
    }

    public void setGOODSID(String GOODSID) {
        this.GOODSID = GOODSID;
    }

    public void setGOODSPRICE(String GOODSPRICE) {
        this.GOODSPRICE = GOODSPRICE;
    }





    public String getGOODSDETAIL_IMG() {
        return GOODSDETAIL_IMG;
    }

    public String getGOODSID() {
        return GOODSID;
    }

    public String getGOODSNAME() {
        return GOODSNAME;
    }

    public String getGOODSPRICE() {
        return GOODSPRICE;
    }
}
