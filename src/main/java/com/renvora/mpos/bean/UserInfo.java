/*
 * Mutable holder for one Long id and thirty-three string fields, filled either field by field
 * through the no-argument constructor and setters, or all at once through the full constructor.
 * Each getter returns the stored value unchanged and each setter replaces it, with no parsing,
 * validation or cross-field rules. Only pos_sn has a default, the empty string; every other field
 * starts null.
 */
package com.renvora.mpos.bean;

public class UserInfo {
    /**
     * Boxed Long, so it can be null; code that unboxes getId() to a long will throw
     * NullPointerException when it is unset.
     */
    private Long id;
    private String customer_id;
    private String nick_name;
    private String bank_code;
    private String bank_name;
    private String card_desc;
    private String cert_no;
    private String user_name;
    /**
     * has_deposit, has_pwd and force_update are strings, not booleans, so any text or null is
     * stored as given and callers must compare text.
     */
    private String has_deposit;
    private String pid;
    private String auth_msg;


    private String user_img;
    private String email;
    private String has_pwd;
    private String reg_method;

    private String force_update;
    private String full_url;
    private String ver_id;
    private String full_abstract;

    private String union_id;
    private String wexin_access_token;
    private String alipay_access_token;
    private String qq_access_token;

    /**
     * The only field with a default: an instance made by the no-argument constructor returns an
     * empty string from getPos_sn() rather than null.
     */
    private String pos_sn = "";

    private String deposit_status;
    private String card_status;
    private String merch_name;
    private String merch_no;
    private String user_desc;
    private String user_status;
    private String phone;
    /**
     * Stored as raw text; nothing in this class parses it or checks that it holds valid JSON.
     */
    private String extendJson;
    private String logintype;
    private String openid;

    /**
     * Leaves every field at its default, so all getters except getPos_sn() return null until the
     * matching setter runs.
     */
    public UserInfo() {
    }

    /**
     * Parameter order differs from field declaration order, for example user_img is fourth here
     * but declared after auth_msg; since all but the first parameter are strings, swapping two
     * arguments compiles without complaint and fills the wrong fields, so callers must follow this
     * list exactly.
     */
    public UserInfo(Long id, String customer_id, String nick_name, String user_img,
                    String email, String has_pwd, String merch_name, String merch_no,
                    String reg_method, String bank_code,
                    String bank_name, String card_status, String card_desc, String cert_no, String user_name,
                    String user_status, String user_desc,
                    String has_deposit, String pid, String auth_msg, String pos_sn, String deposit_status, String phone,
                    String extendJson, String force_update, String full_url, String ver_id, String full_abstract,
                    String union_id, String wexin_access_token, String alipay_access_token, String qq_access_token, String logintype,String openid) {
        this.id = id;
        this.customer_id = customer_id;
        this.nick_name = nick_name;
        this.user_img = user_img;
        this.email = email;
        this.has_pwd = has_pwd;
        this.merch_name = merch_name;
        this.merch_no = merch_no;
        this.reg_method = reg_method;
        this.bank_code = bank_code;
        this.bank_name = bank_name;
        this.card_status = card_status;
        this.card_desc = card_desc;
        this.cert_no = cert_no;
        this.user_name = user_name;
        this.user_status = user_status;
        this.user_desc = user_desc;
        this.has_deposit = has_deposit;
        this.pid = pid;
        this.auth_msg = auth_msg;
        // Assigned straight from the argument, so passing null here replaces the empty-string
        // default and getPos_sn() then returns null.
        this.pos_sn = pos_sn;
        this.deposit_status = deposit_status;
        this.phone = phone;
        this.extendJson = extendJson;
        this.force_update = force_update;
        this.full_url = full_url;
        this.ver_id = ver_id;
        this.full_abstract = full_abstract;
        this.union_id = union_id;
        this.wexin_access_token = wexin_access_token;
        this.alipay_access_token = alipay_access_token;
        this.qq_access_token = qq_access_token;
        // logintype and openid are the final two parameters, matching their place as the last two
        // declared fields.
        this.logintype =logintype;
        this.openid = openid;
    }

    public String getCard_status() {
        return card_status;
    }

    public void setCard_status(String card_status) {
        this.card_status = card_status;
    }

    /**
     * customer_id is a string while id is a Long; the two are independent and nothing here keeps
     * them in step.
     */
    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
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

    public String getUser_desc() {
        return user_desc;
    }

    public void setUser_desc(String user_desc) {
        this.user_desc = user_desc;
    }

    public String getUser_status() {
        return user_status;
    }

    public void setUser_status(String user_status) {
        this.user_status = user_status;
    }

    /**
     * Returns the empty string for a fresh no-argument instance, but null if null was passed to
     * the constructor or setter.
     */
    public String getPos_sn() {
        return pos_sn;
    }

    public void setPos_sn(String pos_sn) {
        this.pos_sn = pos_sn;
    }

    /**
     * Setter listed before its getter here, unlike the other pairs; the order has no effect on
     * behaviour.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * Returns the stored text unparsed; callers that need its contents must parse it themselves.
     */
    public String getExtendJson() {
        return extendJson;
    }

    public void setExtendJson(String extendJson) {
        this.extendJson = extendJson;
    }

    /**
     * Returns the boxed value itself, possibly null.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getBank_code() {
        return bank_code;
    }

    public void setBank_code(String bank_code) {
        this.bank_code = bank_code;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getCard_desc() {
        return card_desc;
    }

    public void setCard_desc(String card_desc) {
        this.card_desc = card_desc;
    }

    public String getCert_no() {
        return cert_no;
    }

    public void setCert_no(String cert_no) {
        this.cert_no = cert_no;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getHas_deposit() {
        return has_deposit;
    }

    public void setHas_deposit(String has_deposit) {
        this.has_deposit = has_deposit;
    }

    public String getAuth_msg() {
        return auth_msg;
    }

    public void setAuth_msg(String auth_msg) {
        this.auth_msg = auth_msg;
    }

    public String getUser_img() {
        return user_img;
    }

    public void setUser_img(String user_img) {
        this.user_img = user_img;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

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

    public String getForce_update() {
        return force_update;
    }

    public void setForce_update(String force_update) {
        this.force_update = force_update;
    }

    public String getFull_url() {
        return full_url;
    }

    public void setFull_url(String full_url) {
        this.full_url = full_url;
    }

    public String getVer_id() {
        return ver_id;
    }

    public void setVer_id(String ver_id) {
        this.ver_id = ver_id;
    }

    public String getUnion_id() {
        return union_id;
    }

    public void setUnion_id(String union_id) {
        this.union_id = union_id;
    }

    /**
     * The three token getters return exactly what was set; no expiry or format is tracked here.
     */
    public String getWexin_access_token() {
        return wexin_access_token;
    }

    public void setWexin_access_token(String wexin_access_token) {
        this.wexin_access_token = wexin_access_token;
    }

    public String getAlipay_access_token() {
        return alipay_access_token;
    }

    public void setAlipay_access_token(String alipay_access_token) {
        this.alipay_access_token = alipay_access_token;
    }

    public String getQq_access_token() {
        return qq_access_token;
    }

    public void setQq_access_token(String qq_access_token) {
        this.qq_access_token = qq_access_token;
    }

    /**
     * Set only by the constructor and this setter; no other member reads it or derives anything
     * from it.
     */
    public String getFull_abstract() {
        return full_abstract;
    }

    public void setFull_abstract(String full_abstract) {
        this.full_abstract = full_abstract;
    }

    public String getDeposit_status() {
        return deposit_status;
    }

    /**
     * Like card_status, a status kept as free text; the class defines no allowed values.
     */
    public void setDeposit_status(String deposit_status) {
        this.deposit_status = deposit_status;
    }

    public String getLogintype() {
        return logintype;
    }

    public void setLogintype(String logintype) {
        this.logintype = logintype;
    }

    /**
     * Last getter and setter pair; openid is the final constructor parameter, so it is filled only
     * when the full argument list is given or setOpenid is called.
     */
    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
