/*
 * Holds one page of phone top-up orders: the page number, a total count and the list of OrderItem
 * records. Each record is a read-only set of order fields exposed through getters.
 */
package com.renvora.chargePhone.bean;

import java.io.Serializable;
import java.util.List;

public class ChargePhoneOrderList {
    /**
     * These fields are package-private and have no setters, so only code in this package or
     * reflection can set them.
     */
    int PAGE;
    int TOTAL;
    List<OrderItem> ORDER;

    public int getPAGE() {
        return PAGE;
    }

    public int getTOTAL() {
        return TOTAL;
    }

    /**
     * Returns null if ORDER was never assigned, so callers should check before iterating.
     */
    public List<OrderItem> getORDER() {
        return ORDER;
    }

    /**
     * "ORDER_ID":"订单ID",//string
     * "ORDER_NUMBER":"订单号",//string
     * "CARRIER":"运营商类型",//string
     * "ORDER_AMOUNT":订单金额,//int
     * "DISCOUNT_AMOUNT":实付金额,//double
     * "ORDER_STATUS":订单状态,//int
     * "STATUS_NAME":状态中文,//string
     * "ORDER_DATE":"订单日期",//string
     * "PHONE":"手机号", string
     * "PAY_MODE":支付方式, int
     */
    public class OrderItem implements Serializable {
        /**
         * OrderItem is a non-static inner class, so each instance keeps a hidden reference to the
         * ChargePhoneOrderList it was created in.
         */
        String ORDER_ID;
        String ORDER_NUMBER;
        String CARRIER;
        int ORDER_AMOUNT;
        double DISCOUNT_AMOUNT;
        int ORDER_STATUS;
        String STATUS_NAME;
        String ORDER_DATE;
        String PHONE;
        int PAY_MODE;

        public String getORDER_ID() {
            return ORDER_ID;
        }

        public String getORDER_NUMBER() {
            return ORDER_NUMBER;
        }

        public String getCARRIER() {
            return CARRIER;
        }

        public int getORDER_AMOUNT() {
            return ORDER_AMOUNT;
        }

        public double getDISCOUNT_AMOUNT() {
            return DISCOUNT_AMOUNT;
        }

        public int getORDER_STATUS() {
            return ORDER_STATUS;
        }

        public String getSTATUS_NAME() {
            return STATUS_NAME;
        }

        public String getORDER_DATE() {
            return ORDER_DATE;
        }

        public String getPHONE() {
            return PHONE;
        }

        public int getPAY_MODE() {
            return PAY_MODE;
        }
    }
}
