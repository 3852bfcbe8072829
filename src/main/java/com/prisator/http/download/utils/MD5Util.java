/*
 * Produces lowercase hexadecimal MD5 digests, from a string's UTF-8 bytes through md5 and from a
 * file's contents through getFileMD5; both write each digest byte as two hex digits.
 */
package com.prisator.http.download.utils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class MD5Util {
    private static final String CHART_SET = "utf-8";

    /**
     * 对字符进行md5编码
     *
     * @param url 要编码的字符
     * @return 返回md5编码后的字符
     */
    public static String md5(String url) {
        return MD5Encode(url, CHART_SET);
    }

    /**
     * 获取单个文件的MD5值
     */
    public static String getFileMD5(File file) {
        // Directories and missing paths return null, as does any read or digest failure.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bytesToHexString(digest.digest());
    }


    private static String MD5Encode(String origin, String charsetname) {
        String resultString = null;
        try {
            // A null origin throws here, and the empty catch makes the method return null.
            resultString = new String(origin);
            MessageDigest md = MessageDigest.getInstance("MD5");
            if (charsetname == null) {
                resultString = byteArrayToHexString(md.digest(resultString.getBytes()));
            } else {
                resultString = byteArrayToHexString(md.digest(resultString.getBytes(CHART_SET)));
            }
        } catch (Exception exception) {
        }
        return resultString;
    }

    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF does the same signed-to-unsigned step as byteToHexString.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Integer.toHexString drops leading zeros, so values below 16 get a 0 in front: 10
            // gives a, written as 0a.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    private static final String[] hexDigits = {"0", "1", "2", "3",
            "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    private static String byteArrayToHexString(byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            resultSb.append(byteToHexString(b[i]));
        }
        return resultSb.toString();
    }

    private static String byteToHexString(byte b) {
        // Java bytes are signed; adding 256 maps -128..-1 to 128..255, so -1 becomes 255, which
        // splits into digits 15 and 15 and gives ff.
        int n = b;
        if (n < 0)
            n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }
}
