package com.renvora.mpos.bean.response;

/**
 * Reply of the SafeEditText component: the length and the encrypted text.
 */
public class SafeTextResponse extends BaseResponse {
    private String len;
    private String text;

    public void setLen(String len) {
        this.len = len;
    }

    public void setText(String text) {
        this.text = text;
    }
}
