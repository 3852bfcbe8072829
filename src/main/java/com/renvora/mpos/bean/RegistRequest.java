/*
 * Mutable holder for nine string fields, each read and written through a plain getter and setter
 * with no validation, defaults or derived values, so every field is null until its setter runs.
 */
package com.renvora.mpos.bean;

public class RegistRequest {
    /**
     * First group of five fields, each set on its own; nothing here requires any of them to be
     * present together.
     */
    private String reg_type;
    private String user_mp;
    private String user_pwd;
    private String captcha;
    private String token_id;

    /**
     * Second group of four fields; the class neither links them to the first group nor checks that
     * either group is complete before use.
     */
    private String app_id;
    private String third_app_type;
    private String access_token;
    private String third_app_account;

    public String getReg_type() {
        return reg_type;
    }

    public void setReg_type(String reg_type) {
        this.reg_type = reg_type;
    }

    public String getUser_mp() {
        return user_mp;
    }

    public void setUser_mp(String user_mp) {
        this.user_mp = user_mp;
    }

    public String getUser_pwd() {
        return user_pwd;
    }

    public void setUser_pwd(String user_pwd) {
        this.user_pwd = user_pwd;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public String getToken_id() {
        return token_id;
    }

    public void setToken_id(String token_id) {
        this.token_id = token_id;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getThird_app_type() {
        return third_app_type;
    }

    public void setThird_app_type(String third_app_type) {
        this.third_app_type = third_app_type;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getThird_app_account() {
        return third_app_account;
    }

    /**
     * Last setter; like the others it stores the argument as given, null included.
     */
    public void setThird_app_account(String third_app_account) {
        this.third_app_account = third_app_account;
    }
}
