/*
 * Serializable bean holding the parameters of one deal request: type, QR code, amount, order id,
 * rate id, location, result page names, a repeat-swipe pop count and face-check data. Most string
 * fields start as empty strings, money as "0", isInquire as true and flag as -1. The page, pop
 * count and face fields have no initializer, so they start as null or 0. Accessors read and write
 * the fields directly, with no validation.
 */
package com.renvora.mpos.trade.bean;

import java.io.Serializable;

public class RequestDealBean implements Serializable {
    private String type = "";
    private String qrcode = "";
    /**
     * The amount is kept as a string and starts as "0" rather than empty.
     */
    private String money = "0";
    private String orderId = "";
    private boolean isInquire = true;
    private String rateId = "";
    /**
     * Starts at -1 until setFlag is called.
     */
    private int flag = -1;
    private String longitude = "";
    private String latitude = "";
    private String address = "";
    /**
     * 成功页面
     */
    private String success_page;
    /**
     * handle_page and fail_page, like success_page, have no initializer and stay null until set,
     * unlike the empty-string fields above.
     */
    private String handle_page;
    private String fail_page;
    /**
     * 重复刷卡时 菜单弹出数量
     */
    private int pop_num;
    /**
     * 1.人脸识别
     * 2.银行卡标识
     * 数据格式：1，2,3
     */
    private String face_flag;
    /**
     * 人脸识别后，后台下发的token
     */
    private String face_token;


    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public boolean isInquire() {
        return isInquire;
    }

    /**
     * The property is exposed as isInquire and setInquire, so the JavaBean property name is
     * "inquire".
     */
    public void setInquire(boolean inquire) {
        isInquire = inquire;
    }

    public String getRateId() {
        return rateId;
    }

    public void setRateId(String rateId) {
        this.rateId = rateId;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSuccess_page() {
        return success_page;
    }

    public void setSuccess_page(String success_page) {
        this.success_page = success_page;
    }

    public String getHandle_page() {
        return handle_page;
    }

    public void setHandle_page(String handle_page) {
        this.handle_page = handle_page;
    }

    public String getFail_page() {
        return fail_page;
    }

    public void setFail_page(String fail_page) {
        this.fail_page = fail_page;
    }

    /**
     * pop_num has no initializer, so it reads 0 until this is called.
     */
    public void setPop_num(int pop_num) {
        this.pop_num = pop_num;
    }

    public int getPop_num() {
        return pop_num;
    }

    /**
     * Returned as stored; the comma-separated flags are not split or checked here.
     */
    public String getFace_flag() {
        return face_flag;
    }

    public void setFace_flag(String face_flag) {
        this.face_flag = face_flag;
    }

    /**
     * Null until set.
     */
    public void setFace_token(String face_token) {
        this.face_token = face_token;
    }

    public String getFace_token() {
        return face_token;
    }
}
