/*
 * Holds the result of creating an order: a string order id, an int flag that reads 0 until set,
 * and a payment URL. Each has a plain getter and setter, and the class is Serializable so it can
 * go through Java serialization.
 */
package com.renvora.deviceOrder.bean;

import java.io.Serializable;

public class CreateOrderRes implements Serializable {
    private String ORDERID;
    private int OPEN;
    private String PAY_URL;
    public String getORDERID() {
        return ORDERID;
    }

    public void setORDERID(String ORDERID) {
        this.ORDERID = ORDERID;
    }

    public int getOPEN() {
        return OPEN;
    }

    public void setOPEN(int OPEN) {
        this.OPEN = OPEN;
    }

    public String getPAY_URL() {
        return PAY_URL;
    }

    public void setPAY_URL(String PAY_URL) {
        this.PAY_URL = PAY_URL;
    }
}
