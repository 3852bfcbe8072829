/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package com.renvora.mpos;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.renvora.mpos.permission.JPUSH_MESSAGE";
    }
}
