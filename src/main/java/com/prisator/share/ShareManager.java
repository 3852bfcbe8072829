/*
 * Holds one process-wide ShareConfig, set by init and read through the public static CONFIG field.
 */
package com.prisator.share;

import com.prisator.share.share.ShareConfig;

public class ShareManager {

    private static boolean isInit = false;

    public static void init(ShareConfig config) {
        isInit = true;
        CONFIG = config;
    }

    public static ShareConfig CONFIG;

    private ShareManager(){

    }

}
