package com.prisator.ocr;

/**
 * The app's account with the ID card reading service.
 */
public class OcrParam {
    private String appType;
    private String appId;

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
