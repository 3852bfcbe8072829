/*
 * Holds the state of a user's authentication review: availability status and description, a prompt
 * message, card application text, bank name and code, and terminal identifiers. All values are
 * strings stored unchanged, so interpreting the codes and text layouts is up to the caller.
 */
package com.renvora.mpos.bean.response;

public class UserAuthInfoResponse extends BaseResponse {

    /**
     * 下次查询时间
     */
    private String trans_status;
    /**
     * 提示信息
     */
    private String auth_msg;
    /**
     * 可用，不可用，审核中说明
     */
    private String user_desc;
    /**
     * 卡描述申请信息，内容要用角括号<>，
     * 单独撑成一行显示 格式：<卡号 银行账户名><卡类型>
     */
    private String card_desc;
    /**
     * 银行名称
     */
    private String bank_name;
    /**
     * 终端号
     */
    private String term_no;
    private String pid;
    /**
     * 用户可用状态 0 -停用（不可用） 1 -正常（可用） 2 -审核中（不可用），若未登记，则为空
     */
    private String user_status;
    /**
     * pos_sn
     */
    private String pos_sn;
    /**
     * card_status
     */
    private String card_status;
    /**
     * bank_code
     */
    private String bank_code;

    public String getCard_status() {
        return card_status;
    }

    public void setCard_status(String card_status) {
        this.card_status = card_status;
    }

    /**
     * Returns the card application text in the angle-bracket layout. card_status is a separate
     * field with no documented format.
     */
    public String getCard_desc() {
        return card_desc;
    }

    public void setCard_desc(String card_desc) {
        this.card_desc = card_desc;
    }

    public String getBank_code() {
        return bank_code;
    }

    public void setBank_code(String bank_code) {
        this.bank_code = bank_code;
    }

    public String getAuth_msg() {
        return auth_msg;
    }

    public void setAuth_msg(String auth_msg) {
        this.auth_msg = auth_msg;
    }

    /**
     * Three codes are documented, 0, 1 and 2, and only 1 means usable; null or empty means not
     * registered. A check for 0 alone therefore misses the under-review case.
     */
    public String getUser_status() {
        return user_status;
    }

    public void setUser_status(String user_status) {
        this.user_status = user_status;
    }

    public String getUser_desc() {
        return user_desc;
    }

    public void setUser_desc(String user_desc) {
        this.user_desc = user_desc;
    }

    public String getTerm_no() {
        return term_no;
    }

    public void setTerm_no(String term_no) {
        this.term_no = term_no;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPos_sn() {
        return pos_sn;
    }

    public void setPos_sn(String pos_sn) {
        this.pos_sn = pos_sn;
    }

    /**
     * Returned as stored. The field's documented meaning is a time, so callers must not compare it
     * with the transaction status codes used in the payment responses.
     */
    public String getTrans_status() {
        return trans_status;
    }

    public void setTrans_status(String trans_status) {
        this.trans_status = trans_status;
    }
}
