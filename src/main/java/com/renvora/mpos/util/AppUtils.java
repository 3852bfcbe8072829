/*
 * Static helpers that report the platform, OS version, device model and maker, a per-installation
 * id, this package's name and version, and a local IPv4 address; getPhoneInfo gathers most of them
 * into one JSON object for requests. init must run first with the Application, because the package
 * name and version methods read it.
 */
package com.renvora.mpos.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facts about the device and this app that requests and pages send along.
 */
public class AppUtils {
    private static final String KEY_UUID = "KEY_DEVICE_UUID";
    /**
     * Null until init; getPackageName would then throw, while the version getters fall back to ""
     * and 0 because getPackageInfo catches the failure.
     */
    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static String getPlatfrom() {
        return "android";
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * A random id made on first use and kept in the preferences, so it stays the same for this
     * installation.
     */
    public static String getUUID() {
        String uuid = SpUtils.getPrefString(KEY_UUID, "");
        if (TextUtils.isEmpty(uuid)) {
            // Dashes are removed, leaving 32 hex characters; an empty stored value counts as
            // missing and is replaced with a new id.
            uuid = UUID.randomUUID().toString().replace("-", "");
            SpUtils.setPrefString(KEY_UUID, uuid);
        }
        return uuid;
    }

    public static String getModule() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getPackageName() {
        return sApplication.getPackageName();
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Any failure, including the package not being found or init not having run, gives null, which
     * the two version getters turn into defaults.
     */
    private static PackageInfo getPackageInfo() {
        try {
            return sApplication.getPackageManager().getPackageInfo(sApplication.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The first IPv4 address of an interface that is up and not the loopback; "" when none.
     */
    public static String getIp() {
        try {
            // Interfaces and their addresses are walked in the order the system lists them, so
            // with Wi-Fi and mobile data both up the result is whichever is listed first.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are passed over, so an interface with only those yields
                    // nothing and the search moves on.
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // A failure while listing is logged and ends the search with "".
            LogUtil.e(e.getMessage());
        }
        return "";
    }

    public static JSONObject getPhoneInfo() {
        try {
            JSONObject info = new JSONObject();
            info.put("platform", getPlatfrom());
            info.put("system_version", getSystemVersion());
            info.put("manufacturer", getManufacturer());
            info.put("model", getModule());
            // device_no is the stored random id, so it changes when the app's preferences are
            // cleared or it is reinstalled.
            info.put("device_no", getUUID());
            info.put("ip", getIp());
            return info;
        } catch (JSONException e) {
            // Callers get null, not a partial object, if any put fails.
            return null;
        }
    }

    /**
     * Opens this app's page in the system settings.
     */
    public static void startAppSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets a context that is not an Activity, such as the Application, start the
        // settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
