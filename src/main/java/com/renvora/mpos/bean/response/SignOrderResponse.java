/*
 * Holds the details of a signed sales slip: time, signature image path, amount, cardholder name,
 * card number, merchant and terminal identifiers, and order id, all as strings. It only stores
 * values for a caller to display or pass on; no formatting, masking or parsing happens in this
 * class.
 */
package com.renvora.mpos.bean.response;

public class SignOrderResponse extends BaseResponse {

    /**
     * 交易时间
     */
    private String trans_time;


    /**
     * Path of the signature picture as returned by the server; nothing here checks that it is set
     * or that the file exists.
     */
    private String sign_pic_path;

    /**
     * 金额
     */
    private String amount;
    /**
     * 持卡人姓名
     */
    private String bank_name;
    /**
     * 卡号
     */
    private String card_no;
    private String merch_name;
    private String merch_no;
    /**
     * 交易单号
     */
    private String order_id;
    /**
     * 终端号
     */
    private String term_no;


    /**
     * The amount is returned as text with no parsing, so a caller doing arithmetic must convert it
     * and handle null or malformed values.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    /**
     * Returned exactly as stored, so any masking for display must be done by the caller.
     */
    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public String getMerch_name() {
        return merch_name;
    }

    public void setMerch_name(String merch_name) {
        this.merch_name = merch_name;
    }

    public String getMerch_no() {
        return merch_no;
    }

    public void setMerch_no(String merch_no) {
        this.merch_no = merch_no;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getSign_pic_path() {
        return sign_pic_path;
    }

    public void setSign_pic_path(String sign_pic_path) {
        this.sign_pic_path = sign_pic_path;
    }

    public String getTerm_no() {
        return term_no;
    }

    public void setTerm_no(String term_no) {
        this.term_no = term_no;
    }

    public String getTrans_time() {
        return trans_time;
    }

    public void setTrans_time(String trans_time) {
        this.trans_time = trans_time;
    }
}
