/*
 * Formats epoch milliseconds in the default time zone as a fourteen-digit string, year first
 * through seconds.
 */
package com.prisator.face.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String getFullTime(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return simpleDateFormat.format(new Date(time));
    }
}
