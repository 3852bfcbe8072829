/*
 * Holds the outcome of a card payment as five strings: serial number, status, message, time and
 * fee.
 */
package com.renvora.mpos.bean.response;

public class PayResponse extends BaseResponse{


    /**
     * 交易流水号
     */
    private String trans_code;
    /**
     * 0-成功，1-失败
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


    public String getTrans_code() {
        return trans_code;
    }

    public void setTrans_code(String trans_code) {
        this.trans_code = trans_code;
    }

    /**
     * The status is the single-character code 0 or 1, while ScanPayResponse uses two-character
     * codes. Code shared between the two classes must therefore not compare both against the same
     * literal.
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

    /**
     * The fee is kept as text. Converting it to a number is left to the caller, who must handle
     * null or non-numeric values.
     */
    public String getTrans_fee() {
        return trans_fee;
    }

    public void setTrans_fee(String trans_fee) {
        this.trans_fee = trans_fee;
    }
}
