// Stand-in for the webank OCR SDK (not served by any registry; a cloud recognition service with a camera scan, so a plain stand-in that
// calls nothing outside): init logs in when the Bundle holds a complete "inputData"; a scan always finishes with code "-1", not
// recognised, and leaves no result.
package com.webank.mbank.ocr;

import android.content.Context;
import android.os.Bundle;

import com.webank.mbank.ocr.net.EXIDCardResult;

import java.io.Serializable;

public class WbCloudOcrSDK {

    private static final WbCloudOcrSDK INSTANCE = new WbCloudOcrSDK();

    private WBOCRTYPEMODE modeType = WBOCRTYPEMODE.WBOCRSDKTypeNormal;
    private boolean loggedIn;

    public static WbCloudOcrSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Bundle data, OcrLoginListener listener) {
        Object input = data == null ? null : data.getSerializable("inputData");
        loggedIn = input instanceof InputData && ((InputData) input).isComplete();
        if (loggedIn) {
            listener.onLoginSuccess();
        } else {
            listener.onLoginFailed("-1", "inputData is missing or incomplete");
        }
    }

    public void startActivityForOcr(Context context, IDCardScanResultListener listener, WBOCRTYPEMODE mode) {
        modeType = mode;
        listener.onFinish("-1", loggedIn ? "identity card recognition is not available on this device" : "not logged in");
    }

    public WBOCRTYPEMODE getModeType() {
        return modeType;
    }

    /** No scan is ever recognised here, so there is no card result. */
    public EXIDCardResult getResultReturn() {
        return null;
    }

    public enum WBOCRTYPEMODE {
        WBOCRSDKTypeNormal, WBOCRSDKTypeFrontSide, WBOCRSDKTypeBackSide
    }

    public interface OcrLoginListener {
        void onLoginSuccess();

        void onLoginFailed(String resultCode, String resultMsg);
    }

    public interface IDCardScanResultListener {
        void onFinish(String resultCode, String resultMsg);
    }

    public static class InputData implements Serializable {
        private final String[] values;

        public InputData(String orderNo, String appId, String version, String nonce, String userId, String sign,
                         String ip, String gps) {
            this.values = new String[]{orderNo, appId, version, nonce, userId, sign, ip, gps};
        }

        boolean isComplete() {
            for (String value : values) {
                if (value == null || value.length() == 0) {
                    return false;
                }
            }
            return true;
        }
    }
}
