/*
 * Holds a work key returned by the server, together with a response code and a key type code, all
 * stored as strings with no checks.
 */
package com.renvora.mpos.bean.response;

public class WorkKeyResponse extends BaseResponse {
    private String resp_code;
    /**
     * 终端主密钥密文（16进制）
     */
    private String work_key;

    /**
     * 密钥类型编码,01主密钥 02 PIN 03 MAC
     */
    private String state;

    public String getResp_code() {
        return resp_code;
    }

    public void setResp_code(String resp_code) {
        this.resp_code = resp_code;
    }

    public String getWork_key() {
        return work_key;
    }

    public void setWork_key(String work_key) {
        this.work_key = work_key;
    }

    /**
     * Returns the key type code documented on the field. A caller must branch on it to tell which
     * kind of key work_key holds.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
