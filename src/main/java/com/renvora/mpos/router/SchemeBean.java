/*
 * Holds one server rule: a URL prefix and the page it opens.
 */
package com.renvora.mpos.router;

public class SchemeBean {
    private String scheme;
    private String url;

    public String getScheme() {
        return scheme;
    }

    public String getUrl() {
        return url;
    }
}
