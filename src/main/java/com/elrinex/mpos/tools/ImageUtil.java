package com.elrinex.mpos.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Pictures as files and as Base64 text. The decoders read a picture file at a reduced size: they
 * halve it until it fits the given box (480x800 unless given), which keeps camera photos small
 * enough to show and to send.
 */
public class ImageUtil {

	private static final float WIDTH = 480f;
	private static final float HEIGHT = 800f;

	/** Writes the picture that the Base64 text holds to the file; false when that fails. */
	public static boolean GenerateImage(String base64, String path) {
		if (TextUtils.isEmpty(base64) || TextUtils.isEmpty(path)) {
			return false;
		}
		FileOutputStream out = null;
		try {
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(bytes);
			return true;
		} catch (Exception e) {
			AppLogger.e(e.toString());
			return false;
		} finally {
			close(out);
		}
	}

	/** The file's bytes as Base64 text, or "" when it cannot be read. */
	public static String picToBase64(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			AppLogger.e(e.toString());
			return "";
		} finally {
			close(in);
		}
	}

	public static Bitmap getimage(String path) {
		return compWithSize(path, WIDTH, HEIGHT);
	}

	public static Bitmap comp(String path) {
		return compWithSize(path, WIDTH, HEIGHT);
	}

	public static Bitmap copressImage(String path) {
		return compWithSize(path, WIDTH, HEIGHT);
	}

	public static Bitmap decodeSampledBitmapFromNet(String path, int width, int height) {
		return compWithSize(path, width, height);
	}

	/** The picture of the file, halved until both sides fit width x height; null if unreadable. */
	public static Bitmap compWithSize(String path, float width, float height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / sample > width || options.outHeight / sample > height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}
}
