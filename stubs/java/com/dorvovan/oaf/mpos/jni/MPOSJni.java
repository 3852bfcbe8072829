/*
 * Stand-in for com.dorvovan.oaf.mpos.jni.MPOSJni, the native part of the K100 SDK; the test reader
 * needs no native set-up.
 */
package com.dorvovan.oaf.mpos.jni;

public class MPOSJni {
    private static MPOSJni instance;

    public static synchronized MPOSJni getInstance() {
        if (instance == null) {
            instance = new MPOSJni();
        }
        return instance;
    }

    public void init() {
    }

    public void uninit() {
    }
}
