/*
 * Page JavaScript calls these methods with a JSON options string. Each method reads its options
 * through option(), then shows a toast or a CustomDialog on the instance's UI context. Each dialog
 * button dismisses the dialog before invoking the callback with the button's own title.
 */
package com.renvora.mpos.module;

import android.text.TextUtils;

import com.renvora.mpos.util.ToastUtils;
import com.renvora.mpos.view.CustomDialog;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.json.JSONObject;

/**
 * The pages' "modal" module, in the app's own look: toast, alert and confirm. alert and confirm
 * answer with the title of the button pressed.
 */
public class ModalModule extends WXModule {
    /**
     * Defaults for button titles when the page gives none or an empty one.
     */
    private static final String OK = "OK";
    private static final String CANCEL = "Cancel";

    @JSMethod
    public void toast(String json) {
        // Unparsable options show an empty toast rather than throwing back to the page.
        ToastUtils.showToast(option(json, "message", ""));
    }

    @JSMethod
    public void alert(String json, JSCallback callback) {
        // The title is fixed before the dialog is built, so the callback reports exactly the label
        // shown, e.g. {"okTitle":"Yes"} answers "Yes".
        String okTitle = option(json, "okTitle", OK);
        new CustomDialog.Builder(mWXSDKInstance.getUIContext())
                .setMessage(option(json, "message", ""))
                .setPositiveButton(okTitle, (dialog, which) -> {
                    dialog.dismiss();
                    // Pages may call without a callback; the dialog still closes.
                    if (callback != null) {
                        callback.invoke(okTitle);
                    }
                })
                .create().show();
    }

    @JSMethod
    public void confirm(String json, JSCallback callback) {
        String okTitle = option(json, "okTitle", OK);
        // If a page gives both buttons the same title, the answer cannot tell them apart.
        String cancelTitle = option(json, "cancelTitle", CANCEL);
        new CustomDialog.Builder(mWXSDKInstance.getUIContext())
                .setMessage(option(json, "message", ""))
                .setNegativeButton(cancelTitle, (dialog, which) -> {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.invoke(cancelTitle);
                    }
                })
                .setPositiveButton(okTitle, (dialog, which) -> {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.invoke(okTitle);
                    }
                })
                .create().show();
    }

    /**
     * optString gives "" for a missing key, and an empty value is treated as missing too, so
     * {"message":""} also falls back to the default; any parse failure returns the default.
     */
    private static String option(String json, String key, String defValue) {
        try {
            String value = new JSONObject(json).optString(key);
            return TextUtils.isEmpty(value) ? defValue : value;
        } catch (Exception e) {
            return defValue;
        }
    }
}
