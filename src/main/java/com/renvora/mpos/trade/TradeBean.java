package com.renvora.mpos.trade;

/**
 * The trade a page started (pay.startPay): amount in cents and the order it pays.
 */
public class TradeBean {
    private String amount;
    private String order_id;

    public String getAmount() {
        return amount;
    }

    public String getOrder_id() {
        return order_id;
    }
}
