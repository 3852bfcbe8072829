/*
 * Shows short toasts with the application context, passing calls from other threads to the main
 * thread.
 */
package com.renvora.mpos.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvora.mpos.WXApplication;

public class ToastUtils {

    /**
     * Shown on the main thread whatever thread calls; empty text shows nothing.
     */
    public static void showToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // A call from a background thread is posted to the main looper, where this same check runs
        // again and now shows the toast.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(WXApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> showToast(msg));
        }
    }

    public static void showToast(int resId) {
        showToast(WXApplication.getAppContext().getString(resId));
    }
}
