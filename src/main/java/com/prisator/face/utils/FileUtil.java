/*
 * Moves data between files and Base64 text: fileToBase64 reads a whole file and encodes it, while
 * base64ToFile decodes a string and writes it to one fixed image file under the app's external
 * files directory. Either method prints and swallows I/O errors and then returns null.
 */
package com.prisator.face.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    public static String fileToBase64(File file) {
        if (file == null || !file.exists()) return null;
        String base64Str = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // The buffer is sized from available() and filled by one read, and only the len bytes
            // actually read are encoded.
            byte[] buffer = new byte[inputStream.available()];
            int len = inputStream.read(buffer);
            base64Str = Base64.encodeToString(buffer, 0, len, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return base64Str;
    }

    public static File base64ToFile(Context context, String base64Code) {
        if (context == null || TextUtils.isEmpty(base64Code)) return null;
        File file = null;
        ByteArrayInputStream byteArrayInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // Missing directories are created first so that the output stream below can be opened.
            String dir = context.getExternalFilesDir(null) + "/";
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            // Every call reuses the same file name, so any earlier image is deleted and replaced.
            file = new File(dir, "w_face.jpg");
            if (file.exists()) {
                file.delete();
            }
            byte[] decode = Base64.decode(base64Code, Base64.DEFAULT);
            byteArrayInputStream = new ByteArrayInputStream(decode);
            int len;
            byte[] buff = new byte[1024];
            fileOutputStream = new FileOutputStream(file);
            // Bytes are copied in 1024-byte chunks; a 2500-byte image is written as 1024, 1024,
            // then 452.
            while ((len = byteArrayInputStream.read(buff)) != -1) {
                fileOutputStream.write(buff, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The file already points at the path before writing, so it is cleared here to keep a
            // failed write from being returned.
            file = null;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null is returned when an IOException was caught while writing the image.
        return file;
    }
}
