package com.renvora.mpos.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageUtil {
    /**
     * Longest side, in pixels, of an image read for display or upload.
     */
    private static final int MAX_SIDE = 1280;
    /**
     * Largest JPEG, in KB, that compressImage leaves.
     */
    private static final int MAX_KB = 200;

    /**
     * The file's bytes in Base64, without line breaks; null when it cannot be read.
     */
    public static String picToBase64(String path) {
        try {
            File file = new File(path);
            byte[] data = new byte[(int) file.length()];
            try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            }
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            return null;
        }
    }

    /**
     * The bitmap as PNG in Base64.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The image at the path, scaled down and compressed as JPEG, in Base64.
     */
    public static String bitmapToBase64(String path) {
        Bitmap bitmap = getimage(path);
        if (bitmap == null) {
            return null;
        }
        return Base64.encodeToString(toJpeg(compressImage(bitmap), 90), Base64.NO_WRAP);
    }

    public static Bitmap base64ToBitmap(String base64) {
        try {
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lowers the JPEG quality until the image is at most MAX_KB, and returns it decoded again.
     */
    public static Bitmap compressImage(Bitmap bitmap) {
        int quality = 100;
        byte[] jpeg = toJpeg(bitmap, quality);
        while (jpeg.length / 1024 > MAX_KB && quality > 10) {
            quality -= 10;
            jpeg = toJpeg(bitmap, quality);
        }
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        return decoded == null ? bitmap : decoded;
    }

    private static byte[] toJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /**
     * Writes the bitmap into dir/name, as PNG for a ".png" name and JPEG otherwise.
     */
    public static boolean savePic(Bitmap bitmap, String dir, String name) {
        if (bitmap == null) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            return false;
        }
    }

    /**
     * Tells the media scanner about a saved picture so the gallery shows it.
     */
    public static void notiGallary(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /**
     * Decodes the image at the path with its longest side cut down to about MAX_SIDE pixels.
     */
    public static Bitmap getimage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (side / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
