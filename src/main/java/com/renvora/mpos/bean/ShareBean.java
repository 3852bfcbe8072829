package com.renvora.mpos.bean;

import com.prisator.share.ShareUtil;

public class ShareBean {
    private int share_type;
    private String title;
    private String content;
    private String url;
    /**
     * pic_base64 and pic_url can both be set. This class does not pick one over the other.
     */
    private String pic_base64;
    private String pic_url;
    /**
     * Values other than the three listed map to share code 0 in getSharePlatform.
     */
    private String platform;/* qq weixin  weixin_timeline*/

    public String getPlatform() {
        return platform;
    }

    /** Maps the platform name to its share code; unknown platforms give 0. */
    public int getSharePlatform() {
        int shareWhere = 0;
        // A switch on a String calls hashCode first, so a null platform is switched as an
        // empty string and gives 0. Matching is case-sensitive, so "QQ" also
        // gives 0.
        switch (platform == null ? "" : platform) {
            case "qq":
                shareWhere = ShareUtil.QQ;
                break;
            case "weixin_timeline":
                shareWhere = ShareUtil.WEIXIN_TIMELINE;
                break;
            case "weixin":
                shareWhere = ShareUtil.WEIXIN;
                break;
            default:
                break;
        }
        return shareWhere;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public int getShare_type() {
        return share_type;
    }

    public void setShare_type(int share_type) {
        this.share_type = share_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPic_base64() {
        return pic_base64;
    }

    public void setPic_base64(String pic_base64) {
        this.pic_base64 = pic_base64;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }
}
