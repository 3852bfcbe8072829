// Stand-in for the webank face verification SDK (not served by any registry; a cloud identity service with a camera liveness check,
// so a plain stand-in that calls nothing outside): init logs in when the Bundle holds a complete "inputData"; the verification itself
// always finishes unverified, with an error saying that face verification is not available here.
package com.webank.facelight.tools;

import android.content.Context;
import android.os.Bundle;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.ui.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {

    public static final String ERR_INPUT = "standin-input";
    public static final String ERR_UNAVAILABLE = "standin-unavailable";

    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();

    private InputData inputData;

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Bundle data, WbCloudFaceVeirfyLoginListner listener) {
        Object input = data == null ? null : data.getSerializable("inputData");
        if (!(input instanceof InputData) || !((InputData) input).isComplete()) {
            inputData = null;
            listener.onLoginFailed(new WbFaceError(ERR_INPUT, "inputData is missing or incomplete"));
            return;
        }
        inputData = (InputData) input;
        listener.onLoginSuccess();
    }

    public void startWbFaceVeirifySdk(Context context, WbCloudFaceVeirfyResultListener listener) {
        String desc = inputData == null ? "not logged in" : "face verification is not available on this device";
        listener.onFinish(new WbFaceVerifyResult(false, new WbFaceError(ERR_UNAVAILABLE, desc), null));
    }

    public static class InputData implements Serializable {
        private final String[] values;
        private final FaceVerifyStatus.Mode mode;

        public InputData(String name, String idType, String idNo, String orderNo, String appId, String version,
                         String nonce, String userId, String sign, FaceVerifyStatus.Mode mode, String keyLicence) {
            this.values = new String[]{name, idType, idNo, orderNo, appId, version, nonce, userId, sign, keyLicence};
            this.mode = mode;
        }

        boolean isComplete() {
            for (String value : values) {
                if (value == null || value.length() == 0) {
                    return false;
                }
            }
            return mode != null;
        }
    }
}
