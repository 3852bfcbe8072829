/*
 * Holds the three values of the app's account with the face verification service, set by the
 * caller and read back unchanged; nothing here checks them, so any of them stays null until it is
 * set.
 */
package com.prisator.face;

/**
 * The app's account with the face verification service.
 */
public class FaceParam {
    private String appType;
    private String appId;
    private String appLicence;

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

    public String getAppLicence() {
        return appLicence;
    }

    public void setAppLicence(String appLicence) {
        this.appLicence = appLicence;
    }
}
