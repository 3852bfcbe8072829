// Stand-in for the webank face SDK's verification result (not served by any registry).
package com.webank.facelight.contants;

public class WbFaceVerifyResult {

    private final boolean success;
    private final WbFaceError error;
    private final String userImageString;

    public WbFaceVerifyResult(boolean success, WbFaceError error, String userImageString) {
        this.success = success;
        this.error = error;
        this.userImageString = userImageString;
    }

    public boolean isSuccess() {
        return success;
    }

    public WbFaceError getError() {
        return error;
    }

    public String getUserImageString() {
        return userImageString;
    }
}
