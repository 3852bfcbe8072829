// Stand-in for the QQ SDK (not served by any registry; QQ sign-in and sharing are outside services, so a plain stand-in that calls
// nothing outside): a share is answered onCancel() at once. A sign-in asks the QQ app for the account (an activity for result with
// request code 11101, which the app hands back through onActivityResultData): the user either cancels, or the answer carries the
// account id ("openid") and its token, which go to the sign-in's listener as QQ's JSON answer. Without the QQ app it is a cancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final String ACTION_LOGIN = "com.tencent.open.agent.LOGIN";

    private static IUiListener pendingLogin;

    private Tencent() {
    }

    /** null without an app id, as there is nothing to sign in to. */
    public static Tencent createInstance(String appId, Context context) {
        if (appId == null || appId.length() == 0 || context == null) {
            return null;
        }
        return new Tencent();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        pendingLogin = listener;
        try {
            activity.startActivityForResult(new Intent(ACTION_LOGIN).putExtra("scope", scope), REQUEST_LOGIN);
        } catch (ActivityNotFoundException e) {
            pendingLogin = null;
            listener.onCancel();
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }

    /**
     * Hands a QQ activity result to the listener: for a sign-in (to the sign-in's listener when none
     * is given) RESULT_OK with an "openid" is the account; anything else that is not RESULT_OK is a
     * cancel.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            if (listener == null || resultCode == Activity.RESULT_OK) {
                return false;
            }
            listener.onCancel();
            return true;
        }
        IUiListener target = listener != null ? listener : pendingLogin;
        pendingLogin = null;
        if (target == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("openid")) {
            try {
                target.onComplete(new JSONObject()
                        .put("openid", data.getStringExtra("openid"))
                        .put("access_token", data.getStringExtra("access_token"))
                        .put("expires_in", data.getLongExtra("expires_in", 7776000L)));
            } catch (Exception e) {
                target.onError(new UiError(-1, e.getMessage()));
            }
        } else {
            target.onCancel();
        }
        return true;
    }
}
