/*
 * Ways a card was read, stored as PayCardInfo's mode.
 */
package com.renvora.mpos.trade;

/**
 * 刷卡模式
 */
public enum PayCardMode {
    SWIPE, ICC, RF,NFC
}
