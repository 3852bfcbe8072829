/*
 * Converts between Date and String with SimpleDateFormat; the one-argument overloads use the
 * pattern "yyyy-MM-dd HH:mm:ss". A null input gives null, and a string that fails to parse also
 * returns null after its stack trace is printed.
 */
package com.renvora.invitation.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	private static SimpleDateFormat sdf;


	public static Date stringToDate(String pattern, String src) {
		Date d = null;
		// A new formatter is built on each call from the given pattern, so calls share no
		// formatter state.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// 将字符串转成日期
		if (src != null) {
			try {
				d = sdf.parse(src);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return d;
	}
	public static Date stringToDate(String src) {
		return stringToDate("yyyy-MM-dd HH:mm:ss", src);
	}
	
	public static String dateToString(String pattern, Date d) {
		String str = null;
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// 将日期转成字符串
		if (d != null) {
			str = sdf.format(d);
		}
		return str;
	}
	public static String dateToString(Date d) {
		return dateToString("yyyy-MM-dd HH:mm:ss", d);
	}
	
	public static void main(String[] args) {
		System.out.println(dateToString(new Date()));
	}

}
