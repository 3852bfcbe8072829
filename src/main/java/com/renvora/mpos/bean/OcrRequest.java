/*
 * Mutable holder for one string and two boolean flags, each read and written through its own
 * getter and setter with no checks.
 */
package com.renvora.mpos.bean;

public class OcrRequest {
    private String type;
    /**
     * Both flags start true; type starts null.
     */
    private boolean with_pic = true;
    private boolean need_mask = true;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isWith_pic() {
        return with_pic;
    }

    public void setWith_pic(boolean with_pic) {
        this.with_pic = with_pic;
    }

    public boolean isNeed_mask() {
        return need_mask;
    }

    public void setNeed_mask(boolean need_mask) {
        this.need_mask = need_mask;
    }
}
