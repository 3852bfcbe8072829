/*
 * Stand-in for com.dorvovan.libble.BleConnectMain, the BLE link of the K100 reader: see
 * testreader.XgdLink.
 */
package com.dorvovan.libble;

import org.scf4a.Event;

import testreader.TestReader;
import testreader.XgdLink;

public class BleConnectMain extends XgdLink {
    private static BleConnectMain instance;

    private BleConnectMain() {
        super(Event.ConnectType.BLE, TestReader.Family.K100);
    }

    public static synchronized BleConnectMain getInstance() {
        if (instance == null) {
            instance = new BleConnectMain();
        }
        return instance;
    }
}
