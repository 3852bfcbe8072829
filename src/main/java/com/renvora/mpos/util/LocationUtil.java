/*
 * Checks whether location is on through the location SDK's check, and opens the system screen
 * where the user switches it on.
 */
package com.renvora.mpos.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.prisator.opensdk.location.utils.CheckUtil;

public class LocationUtil {

    public static boolean isCheckGpsOpen(Context context) {
        return CheckUtil.isCheckGpsOpen(context);
    }

    /**
     * Opens the system location settings, where the user turns location on.
     */
    public static void openGPS(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Starting an activity from a context that isn't an activity, such as the application
        // context, needs this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
