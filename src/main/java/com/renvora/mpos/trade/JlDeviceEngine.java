/*
 * Shared engine that picks the card reader for the current POS and holds one trade bean.
 * getCardReader reads the serial from PosUtils and maps it to a DeviceType with getDeviceType. It
 * then builds one reader per type on first use and reuses it on later calls. The trade type from
 * TradeHelper can turn a K100 serial into the NFC reader. An unmatched serial gives UNKOWN and a
 * null reader.
 */
package com.renvora.mpos.trade;

import android.text.TextUtils;

import com.renvora.mpos.moduleimpl.pay.PosUtils;
import com.renvora.mpos.moduleimpl.pay.TradeHelper;
import com.renvora.mpos.trade.device.CardReader;
import com.renvora.mpos.trade.impl.CardReaderGwImpl;
import com.renvora.mpos.trade.impl.CardReaderK100Impl;
import com.renvora.mpos.trade.impl.CardReaderK200Impl;
import com.renvora.mpos.trade.impl.CardReaderLdImpl;
import com.renvora.mpos.trade.impl.CardReaderNfcImpl;
import com.renvora.mpos.trade.impl.CardReaderTianyuImpl;

public class JlDeviceEngine {

    /**
     * The single shared instance, created on the first getInstance call under a class lock.
     */
    private static JlDeviceEngine deviceEngine;

    CardReaderK100Impl cardReaderK100;
    CardReaderK200Impl cardReaderK200;
    CardReaderLdImpl cardReaderLd;
    CardReaderGwImpl cardReaderGw;
    CardReaderTianyuImpl cardReaderTianyu;
    CardReaderNfcImpl nfcCardReader;

    public static JlDeviceEngine getInstance() {
        if (deviceEngine == null) {
            synchronized (JlDeviceEngine.class) {
                if (deviceEngine == null) {
                    deviceEngine = new JlDeviceEngine();
                }
            }
        }
        return deviceEngine;
    }

    private TradeBean tradeBean;

    public void setTradeBean(TradeBean tradeBean) {
        this.tradeBean = tradeBean;
    }

    /**
     * Never returns null: when nothing was set, or null was set, a new empty TradeBean is created
     * and kept.
     */
    public TradeBean getTradeBean() {
        if (tradeBean == null) {
            tradeBean = new TradeBean();
        }
        return tradeBean;
    }

    /**
     * The type is worked out again on every call, so a change of trade type changes the reader
     * returned. K100 and NFC readers are cached separately, and the result is null when the type
     * is UNKOWN.
     */
    public CardReader getCardReader() {
        DeviceType deviceType = getDeviceType(PosUtils.getPOSSN());
        switch (deviceType) {
            case K100:
                if (cardReaderK100 == null) {
                    cardReaderK100 = new CardReaderK100Impl();
                }
                return cardReaderK100;
            case NFC:
                if (nfcCardReader == null) {
                    nfcCardReader = new CardReaderNfcImpl();
                }
                return nfcCardReader;
            case K200:
                if (cardReaderK200 == null) {
                    cardReaderK200 = new CardReaderK200Impl();
                }
                return cardReaderK200;
            case GW:
                if (cardReaderGw == null) {
                    cardReaderGw = new CardReaderGwImpl();
                }
                return cardReaderGw;
            case LD:
                if (cardReaderLd == null) {
                    cardReaderLd = new CardReaderLdImpl();
                }
                return cardReaderLd;
            case TianYu:
                if (cardReaderTianyu == null) {
                    cardReaderTianyu = new CardReaderTianyuImpl();
                }
                return cardReaderTianyu;
            default:
                return null;
        }
    }

    /**
     * 分析pos机的类型 K100 K200
     */
    public DeviceType getDeviceType(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return DeviceType.UNKOWN;
        }
        // Upper-casing makes the prefix match case-insensitive, so "ld01" maps to LD.
        sn = sn.toUpperCase();
        if (sn.startsWith("K100")) {
            // The same K100 serial maps to NFC only while the trade type is "bank_nfc", and to
            // K100 otherwise.
            if ("bank_nfc".equals(TradeHelper.getInstance().getTradeType())) {
                return DeviceType.NFC;
            }
            return DeviceType.K100;
        } else if (sn.startsWith("LD")) {
            return DeviceType.LD;
        } else if (sn.startsWith("GW")) {
            return DeviceType.GW;
        } else if (sn.startsWith("K205")
                || sn.startsWith("K200")
                || sn.startsWith("K102")) {
            return DeviceType.K200;
        } else if (sn.startsWith("FA")) {
            return DeviceType.TianYu;
        } else {
            return DeviceType.UNKOWN;
        }
    }

}
