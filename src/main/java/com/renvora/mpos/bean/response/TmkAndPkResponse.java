/*
 * Holds keys delivered for a terminal: the terminal number and serial, an encrypted key, the
 * encrypted terminal master key and a root CA string. Values are kept exactly as received; this
 * class does not decrypt, check or load them.
 */
package com.renvora.mpos.bean.response;

public class TmkAndPkResponse extends BaseResponse {
    /**
     * 终端号
     */
    private String term_no;

    private String pos_sn;
    /**
     * 加密后密钥
     */
    private String pk;
    /**
     * 加密后终端主密钥
     */
    private String tmk;
    /**
     * 根ca证书ca根证书
     */
    private String camsg;

    public String getTerm_no() {
        return term_no;
    }

    public void setTerm_no(String term_no) {
        this.term_no = term_no;
    }

    public String getPos_sn() {
        return pos_sn;
    }

    public void setPos_sn(String pos_sn) {
        this.pos_sn = pos_sn;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getTmk() {
        return tmk;
    }

    public void setTmk(String tmk) {
        this.tmk = tmk;
    }

    public String getCamsg() {
        return camsg;
    }

    public void setCamsg(String camsg) {
        this.camsg = camsg;
    }
}
