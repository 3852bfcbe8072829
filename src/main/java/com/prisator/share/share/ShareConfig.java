package com.prisator.share.share;

/**
 * The app's ids with the QQ and WeChat open platforms, for sign-in and sharing.
 */
public class ShareConfig {
    private String qqId;
    private String wxId;

    public static ShareConfig instance() {
        return new ShareConfig();
    }

    public ShareConfig qqId(String qqId) {
        this.qqId = qqId;
        return this;
    }

    public ShareConfig wxId(String wxId) {
        this.wxId = wxId;
        return this;
    }

    public String getQqId() {
        return qqId;
    }

    public String getWxId() {
        return wxId;
    }
}
