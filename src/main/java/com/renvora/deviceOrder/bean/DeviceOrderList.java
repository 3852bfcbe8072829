/*
 * Carries one page of a device order list: a page number, a total count and the order rows as
 * OrderItem objects. Every field is package-private with a getter but no setter, so values come
 * from code in this package or from reflection, and callers only read them.
 */
package com.renvora.deviceOrder.bean;

import java.util.List;

public class DeviceOrderList{

    /**
     * Prints ORDER through List.toString. OrderItem does not override toString, so each row shows
     * as its class name and hash code rather than its fields, and a null list prints as null.
     */
    @Override
    public String toString() {
        return "DeviceOrderList{" +
                "PAGE=" + PAGE +
                ", TOTAL=" + TOTAL +
                ", ORDER=" + ORDER +
                '}';
    }

    int PAGE;
    int TOTAL;
    List<OrderItem> ORDER;
    /**
     * This is a non-static inner class, so every OrderItem holds a reference to a DeviceOrderList
     * and must be created through one, as in list.new OrderItem().
     */
    public class OrderItem{
        String ORDER_ID ;
        String ORDER_NUMBER ;
        double ORDER_AMOUNT ;
        double DISCOUNT_AMOUNT ;
        int ORDER_STATUS ;
        String STATUS_NAME ;
        String ORDER_DATE ;
        int BUY_STATUS ;
        int NUM;
        String GOODSNAME;
        String PAY_MODE;
        String ACCEPT_PERSON_PHONE;
        int GOODS_COLOR;

        public int getGOODSTYPE() {
            return GOODSTYPE;
        }

        public int getGOODS_COLOR() {
            return GOODS_COLOR;
        }

        public String getPAY_MODE() {
            return PAY_MODE;
        }

        public String getACCEPT_PERSON_PHONE() {
            return ACCEPT_PERSON_PHONE;
        }

        int GOODSTYPE;

        public String getORDER_ID() {
            return ORDER_ID;
        }

        public String getORDER_NUMBER() {
            return ORDER_NUMBER;
        }

        public double getORDER_AMOUNT() {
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

        public int getNUM() {
            return NUM;
        }

        public String getGOODSNAME() {
            return GOODSNAME;
        }

        public String getORDER_DATE() {
            return ORDER_DATE;
        }

        public int getBUY_STATUS() {
            return BUY_STATUS;
        }
    }

    public int getPAGE() {
        return PAGE;
    }

    public int getTOTAL() {
        return TOTAL;
    }

    public List<OrderItem> getORDER() {
        return ORDER;
    }
}
