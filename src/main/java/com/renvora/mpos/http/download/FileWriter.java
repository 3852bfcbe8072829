/*
 * Saves a ResponseBody to a file and returns the path it wrote. A suffix is chosen from the
 * content type (apk, png, jpg, pdf, otherwise .js). The suffix is used only when no path is given;
 * the name is then the current time in milliseconds plus that suffix under
 * Constant.LOCAL_FILE_PATH. Missing parent directories are created, an existing file is replaced,
 * and the body is copied in 4096-byte chunks.
 */
package com.renvora.mpos.http.download;

import android.text.TextUtils;

import com.renvora.mpos.common.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class FileWriter {
    private static String JPG_CONTENTTYPE = "image/jpg";
    private static String PNG_CONTENTTYPE = "image/png";
    private static String PDF_CONTENTTYPE = "application/pdf";
    private static String APK_CONTENTTYPE = "application/vnd.android.package-archive";

    /**
     * Shared by all calls; each call overwrites it before using it.
     */
    private static String fileSuffix = "";

    public static String writeResponseBodyToDisk(final ResponseBody body, String filePath) throws Exception {

        String contentType = "";
        // A missing content type falls through every comparison below and gets the .js suffix.
        if (body.contentType() != null) {
            contentType = body.contentType().toString();
        }

        // The whole string must match exactly, so "image/jpeg", or a type with parameters such as
        // a charset, ends up with .js.
        if (contentType.equals(APK_CONTENTTYPE)) {
            fileSuffix = ".apk";
        } else if (contentType.equals(PNG_CONTENTTYPE)) {
            fileSuffix = ".png";
        } else if (contentType.equals(JPG_CONTENTTYPE)) {
            fileSuffix = ".jpg";
        } else if (contentType.equals(PDF_CONTENTTYPE)) {
            fileSuffix = ".pdf";
        } else {
            fileSuffix = ".js";
        }


        if (TextUtils.isEmpty(filePath)) {
            File dir = new File(Constant.LOCAL_FILE_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The millisecond value and suffix are appended directly to LOCAL_FILE_PATH, and no
            // separator is inserted between them.
            long nameTime = System.currentTimeMillis();
            String photoPathname = nameTime + fileSuffix;
            filePath = Constant.LOCAL_FILE_PATH + photoPathname;
        } else {
            // A caller-supplied path is used as given; the chosen suffix is ignored here.
            File pathFile = new File(filePath).getParentFile();
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }
        }

        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] fileReader = new byte[4096];
            inputStream = body.byteStream();
            outputStream = new FileOutputStream(file);

            // Copies until read returns -1; each write uses the count actually read, since the
            // last chunk is usually shorter than 4096 bytes.
            while (true) {
                int read = inputStream.read(fileReader);

                if (read == -1) {
                    break;
                }

                outputStream.write(fileReader, 0, read);

            }

            outputStream.flush();

            return filePath;
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown as a plain Exception keeping only the message; in DownLoadManager this
            // surfaces from map into the error handler.
            throw new Exception(e.getMessage());
        } finally {
            // Both streams are closed whether the copy succeeds or fails, the input first.
            if (inputStream != null) {
                inputStream.close();
            }

            if (outputStream != null) {
                outputStream.close();
            }
        }
    }
}
