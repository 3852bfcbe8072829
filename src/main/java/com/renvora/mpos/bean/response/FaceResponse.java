package com.renvora.mpos.bean.response;

/**
 * Reply of auth.startAuthLivePhoto to the page: the photo in Base64.
 */
public class FaceResponse extends BaseResponse {
    private String pic;

    public void setPic(String pic) {
        this.pic = pic;
    }
}
