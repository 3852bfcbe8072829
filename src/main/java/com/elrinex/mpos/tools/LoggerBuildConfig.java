/*
 * Runtime-settable logging switch and default tag read by AppLogger.
 */
package com.elrinex.mpos.tools;

/**
 * Log 配置表
 */
public class LoggerBuildConfig {
    public static boolean DEBUG = false;
    public static String TAG = "renvora";
}
