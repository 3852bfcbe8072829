package com.renvora.mpos.util;

import android.text.TextUtils;

import com.prisator.opensdk.location.bean.LocationData;

public class LocationFormatUtil {

    /**
     * The street address of a fix: the address line when there is one, else province, city and
     * district joined.
     */
    public static String getFormatAddress(LocationData data) {
        if (data == null) {
            return "";
        }
        if (!TextUtils.isEmpty(data.getAddress())) {
            return data.getAddress();
        }
        return nonNull(data.getProvince()) + nonNull(data.getCity()) + nonNull(data.getDistrict());
    }

    /**
     * The area code in front of the address, e.g. "440305 Shenzhen Nanshan".
     */
    public static String getAreaCodeAddress(LocationData data) {
        if (data == null) {
            return "";
        }
        return (nonNull(data.getAreaCode()) + " " + getFormatAddress(data)).trim();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
