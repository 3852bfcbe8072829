/*
 * Saves a streamed HTTP body into the app's external files directory under the MD5 of its URL plus
 * a suffix chosen from the content type, and finds such files again. writeCache copies into a
 * temp_ file first and renames it to the final name only after the streams close, so the final
 * name appears only once the copy has finished. checkIsExists probes the same hashed name with
 * each suffix writeCache can produce, so the two suffix lists must stay in step.
 */
package com.prisator.http.download.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class DownloadFileUtil {
    private static String APK_CONTENTTYPE = "application/vnd.android.package-archive";
    private static String PNG_CONTENTTYPE = "image/png";
    private static String JPEG_CONTENTTYPE = "image/jpeg";
    private static String HTML_CONTENTTYPE = "text/html";
    private static String JS_CONTENTTYPE = "application/x-javascript";
    private static String PDF_CONTENTTYPE = "application/pdf";
    private static String DOC_CONTENTTYPE = "application/msword";
    private static String XLS_CONTENTTYPE = "application/vnd.ms-excel";
    private static String XLSX_CONTENTTYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    private static String DOCX_CONTENTTYPE = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    private static String fileSuffix = "";

    public static String writeCache(Context context, ResponseBody response, String url) throws IOException {
        if (response == null) {
            return null;
        }
        String contentType = "";
        String suffix = "";
        // The MIME type is compared as a whole string, so a type carrying parameters, such as a
        // charset, matches no branch and gets no suffix.
        if (response.contentType() != null) {
            contentType = response.contentType().toString();
        }
        if (contentType.equals(APK_CONTENTTYPE)) {
            fileSuffix = ".apk";
            suffix = fileSuffix;
        } else if (contentType.equals(PNG_CONTENTTYPE)) {
            fileSuffix = ".png";
            suffix = fileSuffix;
        } else if (contentType.equals(JPEG_CONTENTTYPE)) {
            fileSuffix = ".jpg";
            suffix = fileSuffix;
        } else if (contentType.equals(HTML_CONTENTTYPE)) {
            fileSuffix = ".html";
            suffix = fileSuffix;
        } else if (contentType.equals(JS_CONTENTTYPE)) {
            fileSuffix = ".js";
            suffix = fileSuffix;
        } else if (contentType.equals(PDF_CONTENTTYPE)) {
            fileSuffix = ".pdf";
            suffix = fileSuffix;
        } else if (contentType.equals(DOC_CONTENTTYPE)) {
            fileSuffix = ".doc";
            suffix = fileSuffix;
        } else if (contentType.equals(XLS_CONTENTTYPE)) {
            fileSuffix = ".xls";
            suffix = fileSuffix;
        } else if (contentType.equals(XLSX_CONTENTTYPE)) {
            fileSuffix = ".xlsx";
            suffix = fileSuffix;
        } else if (contentType.equals(DOCX_CONTENTTYPE)) {
            fileSuffix = ".docx";
            suffix = fileSuffix;
        } else {
            fileSuffix = "";
        }
        InputStream is = null;
        OutputStream os = null;
        // For example, a PDF from URL u is stored as md5(u) + .pdf, so the same URL always maps to
        // the same name.
        String fileName = MD5Util.md5(url) + suffix;
        //文件在APP的私有目录中，跟随APP的删除而删除
        String filePath = context.getExternalFilesDir(null) + "/" + fileName;
        File file = new File(filePath);
        File parentFile = file.getParentFile();
        String name = file.getName();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        String TEMP_PREFIX = "temp_";
        String tempName = TEMP_PREFIX + name;
        File tempFile = new File(parentFile.getAbsolutePath() + "/" + tempName);
        // A temp file left over from an earlier interrupted copy is removed before writing.
        if (tempFile.exists()) {
            tempFile.delete();
        }
        String tempFilePath = tempFile.getAbsolutePath();
        // The body is copied in 10 KB chunks, so the whole file never sits in memory.
        byte[] bytes = new byte[10 * 1024];
        int len;
        try {
            is = response.byteStream();
            os = new FileOutputStream(tempFilePath);
            while ((len = is.read(bytes)) != -1) {
                os.write(bytes, 0, len);
            }
            os.flush();
        } finally {
            // The nested finally blocks close the output, then the input, then the response, each
            // one even if an earlier close throws.
            try {
                if (os != null) {
                    os.close();
                }
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } finally {
                    response.close();
                }
            }
        }
        // An existing file under the final name is deleted so the rename can take its place.
        File realFile = new File(parentFile.getAbsolutePath() + "/" + name);
        if (realFile.exists()) {
            realFile.delete();
        }
        tempFile.renameTo(realFile);
        return realFile.getAbsolutePath();
    }


    public static String checkIsExists(Context context, String url) {
        // The first existing file wins, so a file under the bare hash is found only when no
        // suffixed file exists.
        String[] suffixes = {".apk", ".png", ".jpg", ".html", ".js", ".pdf", ".doc", ".xls", ".xlsx", ".docx", ""};
        for (String suffix : suffixes) {
            String fileName = MD5Util.md5(url) + suffix;
            //文件在APP的私有目录中，跟随APP的删除而删除
            String filePath = context.getExternalFilesDir(null) + "/" + fileName;
            File file = new File(filePath);
            if (file.exists()) {
                return filePath;
            }
        }
        // null tells the caller that nothing is stored yet and a download is needed.
        return null;
    }
}
