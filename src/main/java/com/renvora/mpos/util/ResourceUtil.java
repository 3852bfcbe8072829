/*
 * Reads string resources through the application context, so callers need no context.
 */
package com.renvora.mpos.util;

import com.renvora.mpos.WXApplication;

public class ResourceUtil {

    public static String getString(int resId) {
        return WXApplication.getAppContext().getString(resId);
    }
}
