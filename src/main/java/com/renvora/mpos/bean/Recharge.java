/*
 * Holds a single uuid, which can be read but has no setter.
 */
package com.renvora.mpos.bean;

/**
 * Input of device.rechargeEncry.
 */
public class Recharge {
    private String uuid;

    public String getUuid() {
        return uuid;
    }
}
