/*
 * Holds where an uploaded picture ended up, as a storage path and a URL. Both are stored as given,
 * with no check that either is set.
 */
package com.renvora.mpos.bean.response;

public class UploadResponse extends BaseResponse {
    /**
     * 图片存储路径
     */
    private String pic_path;
    /**
     * 图片URL
     */
    private String pic_url;

    public String getPic_path() {
        return pic_path;
    }

    public void setPic_path(String pic_path) {
        this.pic_path = pic_path;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getPic_url() {
        return pic_url;
    }

}
