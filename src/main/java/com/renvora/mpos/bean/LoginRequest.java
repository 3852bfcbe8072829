/*
 * Mutable holder that is filled through setters before a login call. Every field stays null until
 * it is set, so the fields a given login type leaves unset remain null. All values are strings,
 * including the login type.
 */
package com.renvora.mpos.bean;

/**
 * The fields of one login, whatever its type (LoginHelper.LOGIN_TYPE_*).
 */
public class LoginRequest {
    private String user_mp;
    private String user_pwd;
    private String captcha;
    private String token_id;
    private String login_type;
    private String access_token;
    private String app_id;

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

    public String getLogin_type() {
        return login_type;
    }

    public void setLogin_type(String login_type) {
        this.login_type = login_type;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }
}
