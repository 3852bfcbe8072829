/*
 * Static checks to run before requesting location. One reports whether the GPS or network provider
 * is enabled, and the other whether both coarse and fine location permissions are granted.
 */
package com.prisator.opensdk.location.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

public class CheckUtil {

    //判断定位服务是否开启
    public static boolean isCheckGpsOpen(Context context) {
        // A null context counts as location services being off.
        if (context == null) return false;
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough, so GPS off with network on still returns true.
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        } else {
            return false;
        }
    }

    //判断授予权限是否给了
    public static boolean checkPermission(Context context) {
        // Both permissions must be granted; holding only coarse returns false.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                 ) {
            return true;
        } else
            return false;
    }


}
