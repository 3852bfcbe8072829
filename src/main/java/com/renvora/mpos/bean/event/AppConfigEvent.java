/*
 * Pairs a configuration string with an instance id string, set together by the two-argument
 * constructor or separately by setters; the no-argument constructor leaves both null.
 */
package com.renvora.mpos.bean.event;

public class AppConfigEvent {

    /**
     * Kept as raw text; it is not parsed here.
     */
    private String jsonConfig ;
    private String instantceId;

    public AppConfigEvent() {

    }

    public AppConfigEvent(String jsonConfig,String instantceId){
        this.jsonConfig = jsonConfig;
        this.instantceId = instantceId;
    }


    public void setInstantceId(String instantceId) {
        this.instantceId = instantceId;
    }

    public String getInstantceId() {
        return instantceId;
    }

    public void setJsonConfig(String jsonConfig) {
        this.jsonConfig = jsonConfig;
    }

    public String getJsonConfig() {
        return jsonConfig;
    }
}
