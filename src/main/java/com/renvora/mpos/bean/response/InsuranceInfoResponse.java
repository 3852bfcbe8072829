/*
 * Read-only answer. ins_fee stays text, so callers convert the cents themselves; for example,
 * "150" is 1.50.
 */
package com.renvora.mpos.bean.response;

/**
 * Answer of h/trans-srv/insCalc; ins_fee in cents.
 */
public class InsuranceInfoResponse extends BaseResponse {
    private String status;
    private String ins_fee;

    public String getStatus() {
        return status;
    }

    public String getIns_fee() {
        return ins_fee;
    }
}
