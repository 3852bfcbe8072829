/*
 * Write-only holder that is filled field by field after an ID card is read. It inherits the return
 * code and message from BaseResponse. Every field is plain text, and any field that is not set
 * stays null.
 */
package com.renvora.mpos.bean.response;

/**
 * Reply of auth.startAuthIdCard to the page: the fields read from the ID card.
 */
public class IdCardResponse extends BaseResponse {
    private String id_no;
    private String name;
    private String nation;
    private String sex;
    private String birthday;
    private String address;
    private String authority;
    /**
     * The validity dates are kept as the text that was read; no date parsing happens here.
     */
    private String valid_start;
    private String valid_end;
    private String pic_path;
    private String pic;

    public void setId_no(String id_no) {
        this.id_no = id_no;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public void setValid_start(String valid_start) {
        this.valid_start = valid_start;
    }

    public void setValid_end(String valid_end) {
        this.valid_end = valid_end;
    }

    public void setPic_path(String pic_path) {
        this.pic_path = pic_path;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
