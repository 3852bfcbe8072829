/*
 * Read-only holder of the update-check answer; it has no setters, so parsing fills it.
 */
package com.renvora.mpos.bean;

/**
 * Answer of the update check; force_update 1 makes the update compulsory.
 */
public class VersionInfo {
    private int version_code;
    private String version_name;
    private String version_desc;
    private String url;
    /**
     * Only the value 1 has a meaning; an int field that is never filled stays 0.
     */
    private int force_update;

    public int getVersion_code() {
        return version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public String getVersion_desc() {
        return version_desc;
    }

    public String getUrl() {
        return url;
    }

    public int getForce_update() {
        return force_update;
    }
}
