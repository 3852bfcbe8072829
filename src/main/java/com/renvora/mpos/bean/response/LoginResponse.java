/*
 * Holds the profile returned after a login: customer and merchant identifiers, display data and
 * several status codes, all kept as strings. The class has no logic of its own. Callers compare
 * the coded fields, such as has_pwd, reg_method and deposit_status, against the literal codes
 * listed on each field.
 */
package com.renvora.mpos.bean.response;

public class LoginResponse extends BaseResponse {

    /**
     * 客户编号
     */
    private String customer_id;
    /**
     * 邮箱
     */
    private String email;
    /**
     * 商家名称
     */
    private String merch_name;
    /**
     * 商户编号
     */
    private String merch_no;
    /**
     * 用户昵称
     */
    private String nick_name;
    /**
     * 用户形象
     */
    private String user_img;

    /**
     * 主渠道是否设置密码 00未设置，01已设置
     */
    private String has_pwd;

    /**
     * 注册方式01-商户终端注册，02-大POS注册
     */
    private String reg_method;

    /**
     * 押金状态01-未支付，02-正常支付，03-押金为入场费
     */
    private String deposit_status;

    /**
     * pid灰度机制
     */
    private String pid;

    /**
     * pos_sn
     */
    private String pos_sn;

    public String getCustomer_id() {
        return customer_id;
    }

    /**
     * Every setter stores its argument as given, with no validation or trimming, so the stored
     * values are whatever the parser supplied.
     */
    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getUser_img() {
        return user_img;
    }

    public void setUser_img(String user_img) {
        this.user_img = user_img;
    }

    /**
     * Returns the raw two-character code, not a boolean. A null or unexpected value matches
     * neither 00 nor 01, so the caller must decide how to treat that case.
     */
    public String getHas_pwd() {
        return has_pwd;
    }

    public void setHas_pwd(String has_pwd) {
        this.has_pwd = has_pwd;
    }

    public String getReg_method() {
        return reg_method;
    }

    public void setReg_method(String reg_method) {
        this.reg_method = reg_method;
    }

    /**
     * Returns the raw code, one of 01, 02 or 03 by the field's comment. Null or any other text
     * matches none of them, so a comparison chain needs a fallback branch.
     */
    public String getDeposit_status() {
        return deposit_status;
    }

    public void setDeposit_status(String deposit_status) {
        this.deposit_status = deposit_status;
    }

    /**
     * Returned unchanged; nothing in this class interprets the value.
     */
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
}
