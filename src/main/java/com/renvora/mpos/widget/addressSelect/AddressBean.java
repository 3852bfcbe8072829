/*
 * Holds a chosen province, city and area, each with its code, plus a result code and message. The
 * class has setters only, so nothing in it reads the fields back.
 */
package com.renvora.mpos.widget.addressSelect;

/**
 * A chosen region, answered to the page (advance.selectAddress).
 */
public class AddressBean {
    private String province;
    private String province_code;
    private String city;
    private String city_code;
    private String area;
    private String area_code;
    /**
     * The result code and message travel in the same object as the address.
     */
    private String ret_code;
    private String ret_msg;

    public void setProvince(String province) {
        this.province = province;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public void setRet_code(String ret_code) {
        this.ret_code = ret_code;
    }

    public void setRet_msg(String ret_msg) {
        this.ret_msg = ret_msg;
    }
}
