package com.renvora.mpos.common;

import android.content.Context;
import android.os.Environment;

import com.renvora.mpos.WXApplication;

import java.io.File;

/**
 * Folders of the app's files; each ends with a separator.
 */
public class Constant {
    /**
     * Files the app makes and uploads (signatures, photos, page uploads).
     */
    public static String LOCAL_FILE_PATH = dir(context().getFilesDir(), "local");
    /**
     * Files the user keeps, such as saved sales slips.
     */
    public static String EXTERNAL_FILE_PATH = dir(context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "mpos");
    /**
     * Downloaded Weex bundles.
     */
    public static String APP_CAHCE_WEEX = dir(context().getCacheDir(), "weex");

    private static Context context() {
        return WXApplication.getAppContext();
    }

    private static String dir(File parent, String name) {
        File dir = new File(parent == null ? context().getFilesDir() : parent, name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
