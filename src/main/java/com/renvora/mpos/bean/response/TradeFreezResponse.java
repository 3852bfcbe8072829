package com.renvora.mpos.bean.response;

/**
 * Answer of h/auth-srv/bindCredit.
 */
public class TradeFreezResponse extends BaseResponse {
}
