package com.renvora.mpos.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.renvora.mpos.widget.CProgressDialog;

/**
 * One shared progress dialog for the whole app: showing a new one closes the one before.
 */
public class ProgressHelper {
    private static CProgressDialog sDialog;

    public static void showProgresDialog(Activity activity) {
        show(activity, true);
    }

    public static void showNoCancleDialog(Activity activity) {
        show(activity, false);
    }

    /**
     * Closes itself after the given seconds, in case no answer ever dismisses it.
     */
    public static void showDelayDismissDialog(Activity activity, int seconds) {
        show(activity, true);
        CProgressDialog shown = sDialog;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (sDialog == shown) {
                dismiss();
            }
        }, seconds * 1000L);
    }

    private static void show(Activity activity, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismiss();
        sDialog = new CProgressDialog(activity);
        sDialog.setCancelable(cancelable);
        sDialog.show();
    }

    public static void dismiss() {
        if (sDialog != null) {
            try {
                if (sDialog.isShowing()) {
                    sDialog.dismiss();
                }
            } catch (Exception e) {
                // the window of a destroyed activity is already gone
            }
            sDialog = null;
        }
    }
}
