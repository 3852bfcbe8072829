/*
 * Plain holder for one coupon's five string fields as parsed from the COUPONS response, with
 * getters, setters and a toString that lists all five.
 */
package com.renvora.my.coupons;

public class CouponsBean {
    /**
     * Each field starts as an empty string, so a getter returns null only after its setter has
     * been given null.
     */
    private String CUSGIFTID="";
    private String END_DATE="";
    private String START_DATE="";
    private String GIFT_TYPE="";
    private String GIFTVALUE="";

    public String getCUSGIFTID() {
        return CUSGIFTID;
    }

    public void setCUSGIFTID(String CUSGIFTID) {
        this.CUSGIFTID = CUSGIFTID;
    }

    public String getEND_DATE() {
        return END_DATE;
    }

    public void setEND_DATE(String END_DATE) {
        this.END_DATE = END_DATE;
    }

    public String getSTART_DATE() {
        return START_DATE;
    }

    public void setSTART_DATE(String START_DATE) {
        this.START_DATE = START_DATE;
    }

    public String getGIFT_TYPE() {
        return GIFT_TYPE;
    }

    public void setGIFT_TYPE(String GIFT_TYPE) {
        this.GIFT_TYPE = GIFT_TYPE;
    }

    public String getGIFTVALUE() {
        return GIFTVALUE;
    }

    public void setGIFTVALUE(String GIFTVALUE) {
        this.GIFTVALUE = GIFTVALUE;
    }

    @Override
    public String toString() {
        return "CouponsBean{" +
                "CUSGIFTID='" + CUSGIFTID + '\'' +
                ", END_DATE='" + END_DATE + '\'' +
                ", START_DATE='" + START_DATE + '\'' +
                ", GIFT_TYPE='" + GIFT_TYPE + '\'' +
                ", GIFTVALUE='" + GIFTVALUE + '\'' +
                '}';
    }
}
