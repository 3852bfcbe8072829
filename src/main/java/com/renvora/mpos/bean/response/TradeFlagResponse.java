package com.renvora.mpos.bean.response;

/**
 * Answer of h/auth-srv/freezeCardQuery; flag "1": the card must be authenticated.
 */
public class TradeFlagResponse extends BaseResponse {
    private String flag;

    public String getFlag() {
        return flag;
    }
}
