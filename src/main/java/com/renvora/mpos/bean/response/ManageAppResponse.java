/*
 * Describes the result of an app version check: whether the update is forced, the version id, a
 * link to the change log and a release summary.
 */
package com.renvora.mpos.bean.response;

public class ManageAppResponse extends BaseResponse {

    /**
     * 是否强制更新 Y | N
     */
    private String force_update;
    /**
     * 版本号
     */
    private String ver_id;
    /**
     * 更新日志详细信息URL
     */
    private String full_url;
    /**
     * 版本说明详细信息
     */
    private String full_abstract;

    /**
     * The flag is stored as the text Y or N, so callers compare strings. Any other value,
     * including null, matches neither.
     */
    public String getForce_update() {
        return force_update;
    }

    public String getFull_url() {
        return full_url;
    }

    public void setForce_update(String force_update) {
        this.force_update = force_update;
    }

    public void setFull_url(String full_url) {
        this.full_url = full_url;
    }

    public String getVer_id() {
        return ver_id;
    }

    public void setVer_id(String ver_id) {
        this.ver_id = ver_id;
    }

    public String getFull_abstract() {
        return full_abstract;
    }

    public void setFull_abstract(String full_abstract) {
        this.full_abstract = full_abstract;
    }
}
