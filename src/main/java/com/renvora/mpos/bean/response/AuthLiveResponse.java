/*
 * Carries a single picture path from the server on top of BaseResponse, which can be set either
 * through the constructor or through the setter.
 */
package com.renvora.mpos.bean.response;

public class AuthLiveResponse extends BaseResponse {

    private String pic_path;

    public AuthLiveResponse() {
    }

    public AuthLiveResponse(String pic_path) {
        this.pic_path = pic_path;
    }

    public String getPic_path() {
        return pic_path;
    }

    public void setPic_path(String pic_path) {
        this.pic_path = pic_path;
    }
}
