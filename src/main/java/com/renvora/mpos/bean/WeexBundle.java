package com.renvora.mpos.bean;

/**
 * A Weex page bundle: its URL (the key), the local file it was downloaded to, and the MD5 token
 * the file must match. Also an element of the bundle list weex-mpos.json.
 */
public class WeexBundle {
    private String url;
    private String path;
    private String token;

    public WeexBundle() {
    }

    public WeexBundle(String url, String path, String token) {
        this.url = url;
        this.path = path;
        this.token = token;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "WeexBundle{url='" + url + "', path='" + path + "', token='" + token + "'}";
    }
}
