// Stand-in for the QQ SDK (not served by any registry; QQ sign-in and sharing are outside services, so a plain stand-in that calls
// nothing outside): a sign-in or a share is answered onCancel() at once, and an activity result that is not RESULT_OK is a cancel too.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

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
        listener.onCancel();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }

    /** Hands a QQ activity result to the listener: anything but RESULT_OK is a cancel. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null || resultCode == Activity.RESULT_OK) {
            return false;
        }
        listener.onCancel();
        return true;
    }
}
