// Stand-in for the Weex SDK's file helper (not served by any registry): reads a page bundle from a file, or else from the app's assets.
package com.taobao.weex.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WXFileUtils {

    static final String ASSET_PREFIX = "file://assets/";

    /** The text of the file at path, or of the asset of that name; "" when neither can be read. */
    public static String loadFileOrAsset(String path, Context context) {
        if (path == null) {
            return "";
        }
        try {
            File file = new File(path);
            if (file.isFile()) {
                return readText(new FileInputStream(file));
            }
            String asset = path.startsWith(ASSET_PREFIX) ? path.substring(ASSET_PREFIX.length()) : path;
            while (asset.startsWith("/")) {
                asset = asset.substring(1);
            }
            return readText(context.getAssets().open(asset));
        } catch (IOException e) {
            return "";
        }
    }

    static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
