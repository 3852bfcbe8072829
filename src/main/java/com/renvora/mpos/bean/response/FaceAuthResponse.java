/*
 * Adds the face token, read-only, to the base code and message.
 */
package com.renvora.mpos.bean.response;

/**
 * Answer of h/auth-srv/faceAuthRisk.
 */
public class FaceAuthResponse extends BaseResponse {
    private String face_token;

    public String getFace_token() {
        return face_token;
    }
}
