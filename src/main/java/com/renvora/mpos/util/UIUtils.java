/*
 * Reads the screen size in pixels and filters quick repeated clicks through one shared last-click
 * time.
 */
package com.renvora.mpos.util;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.DisplayMetrics;

public class UIUtils {
    private static final long DOUBLE_CLICK_TIME = 500;
    private static long lastClickTime;

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * True for a click that comes less than half a second after the one before.
     */
    public static boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // The very first call returns false because lastClickTime starts at 0. Every call moves
        // lastClickTime on: clicks at 1000, 1300 and 1900 ms give true, then false, since 1900 -
        // 1300 = 600 is not below 500.
        boolean doubleClick = lastClickTime != 0 && now - lastClickTime < DOUBLE_CLICK_TIME;
        lastClickTime = now;
        return doubleClick;
    }
}
