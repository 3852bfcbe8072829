/*
 * Reader kinds picked from the POS serial prefix; UNKOWN otherwise.
 */
package com.renvora.mpos.trade;

/**
 * 设备类型
 */
public enum DeviceType {
    K100, K200, LD, GW, TianYu,UNKOWN,NFC
}
