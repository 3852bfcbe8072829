package com.renvora.mpos.ui.log;

import android.app.Application;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the app's log in one file a day ("yyyy-MM-dd.log") in the log folder, which the debug log
 * screens list and show.
 */
public class LogToFileUtils {
    private static File logDir;

    public static void init(Application application) {
        File base = application.getExternalFilesDir(null);
        logDir = new File(base != null ? base : application.getFilesDir(), "log");
        logDir.mkdirs();
    }

    public static String getLogDir() {
        return logDir == null ? null : logDir.getAbsolutePath();
    }

    public static File getCurrentLogFile() {
        if (logDir == null) {
            return null;
        }
        return new File(logDir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".log");
    }

    /**
     * Appends a line with the time in front; before init there is no file and nothing is kept.
     */
    public static synchronized void write(String msg) {
        File file = getCurrentLogFile();
        if (file == null) {
            return;
        }
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + msg + "\n");
        } catch (IOException e) {
            // the log can't be written; nothing else depends on it
        }
    }

    /**
     * Empties today's log file.
     */
    public static synchronized void clear() {
        File file = getCurrentLogFile();
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
