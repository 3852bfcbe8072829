/*
 * Holds the outcome of a scan payment as five strings: order id, status, message, time and fee.
 */
package com.renvora.mpos.bean.response;

public class ScanPayResponse extends BaseResponse {

    /**
     * 交易单号
     */
    private String order_id;
    /**
     * 00-表示成功，01-失败
     */
    private String trans_status;
    /**
     * 交易信息
     */
    private String trans_msg;
    /**
     * 交易时间
     */
    private String trans_time;
    /**
     * 交易费率
     */
    private String trans_fee;

    /**
     * The status uses the two-character codes 00 and 01, while PayResponse uses 0 and 1. Comparing
     * against the other class's literal leaves every result unmatched.
     */
    public String getTrans_status() {
        return trans_status;
    }

    public void setTrans_status(String trans_status) {
        this.trans_status = trans_status;
    }

    public String getTrans_msg() {
        return trans_msg;
    }

    public void setTrans_msg(String trans_msg) {
        this.trans_msg = trans_msg;
    }

    public String getTrans_time() {
        return trans_time;
    }

    public void setTrans_time(String trans_time) {
        this.trans_time = trans_time;
    }

    public String getTrans_fee() {
        return trans_fee;
    }

    public void setTrans_fee(String trans_fee) {
        this.trans_fee = trans_fee;
    }

    /**
     * Identifies the transaction by order id rather than by a serial-number field, so code that
     * reads trans_code from PayResponse needs a separate path here.
     */
    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
}
