/*
 * Holds the result of a user information query: registration status, card application text,
 * merchant and terminal identifiers, and the certificate number. It does not extend BaseResponse;
 * instead it declares its own ret_code and ret_msg, so callers read the result code from this
 * class itself. Fields start as null, and user_status and user_desc are documented as empty when
 * the user is not registered.
 */
package com.renvora.mpos.bean.response;

public class QueryInfoResponse {

    /**
     * 用户可用状态 0 -停用 1 -正常 若未登记，则为空
     */
    private String user_status;
    /**
     * 用户状态描述 若未登记，则为空
     */
    private String user_desc;
    /**
     * These result fields live here rather than in a base class, so code that handles BaseResponse
     * generically will not see them.
     */
    private String ret_code;
    private String ret_msg;
    private String pid;
    private String is_quick;
    /**
     * 卡信息 申请信息，内容要用角括号<>，单独撑成一行显示 格式：<卡号 银行账户名><卡类型>
     */
    private String card_status;

    private String merch_name;
    /**
     * pos_sn 终端SN
     */
    private String pos_sn;
    /**
     * 终端号
     */
    private String term_no;
    /**
     * customer_id
     */
    private String customer_id;
    /**
     * 证件号码， 为了页面显示身份证号码，可能会以*代替，不影响上传的结果
     */
    private String cert_no;
    /**
     * merch_no 商户编号
     */
    private String merch_no;


    public String getMerch_no() {
        return merch_no;
    }

    public void setMerch_no(String merch_no) {
        this.merch_no = merch_no;
    }

    /**
     * 0 means disabled and 1 means normal. Null or empty means the user is not registered, so
     * check that case before comparing codes.
     */
    public String getUser_status() {
        return user_status;
    }

    public void setUser_status(String user_status) {
        this.user_status = user_status;
    }

    /**
     * May return a number with some digits replaced by *. The masking is only for display, so this
     * value cannot stand in for the full number.
     */
    public String getCert_no() {
        return cert_no;
    }

    public void setCert_no(String cert_no) {
        this.cert_no = cert_no;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getIs_quick() {
        return is_quick;
    }

    public void setIs_quick(String is_quick) {
        this.is_quick = is_quick;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    public void setRet_msg(String ret_msg) {
        this.ret_msg = ret_msg;
    }

    /**
     * Returns text in the <card number account name><card type> layout described on the field.
     * Code that splits it relies on the angle brackets being present.
     */
    public String getCard_status() {
        return card_status;
    }

    public void setCard_status(String card_status) {
        this.card_status = card_status;
    }

    public String getUser_desc() {
        return user_desc;
    }

    public void setUser_desc(String user_desc) {
        this.user_desc = user_desc;
    }

    public String getMerch_name() {
        return merch_name;
    }

    public void setMerch_name(String merch_name) {
        this.merch_name = merch_name;
    }

    public String getTerm_no() {
        return term_no;
    }

    public void setTerm_no(String term_no) {
        this.term_no = term_no;
    }

    public String getPos_sn() {
        return pos_sn;
    }

    public void setPos_sn(String pos_sn) {
        this.pos_sn = pos_sn;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getRet_code() {
        return ret_code;
    }

    public void setRet_code(String ret_code) {
        this.ret_code = ret_code;
    }
}
