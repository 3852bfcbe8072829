/*
 * Stand-in for com.dorvovan.libbluetooth.SppConnectMain, the classic Bluetooth (SPP) link of the
 * K200 reader: see testreader.XgdLink.
 */
package com.dorvovan.libbluetooth;

import org.scf4a.Event;

import testreader.TestReader;
import testreader.XgdLink;

public class SppConnectMain extends XgdLink {
    private static SppConnectMain instance;

    private SppConnectMain() {
        super(Event.ConnectType.SPP, TestReader.Family.K200);
    }

    public static synchronized SppConnectMain getInstance() {
        if (instance == null) {
            instance = new SppConnectMain();
        }
        return instance;
    }

    public void unRegister() {
        uninit();
    }
}
