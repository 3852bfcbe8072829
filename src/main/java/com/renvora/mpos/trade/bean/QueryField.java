package com.renvora.mpos.trade.bean;

/**
 * Where a page wants the trade result asked for: gateway module and api.
 */
public class QueryField {
    private String module;
    private String api;

    public String getModule() {
        return module;
    }

    public String getApi() {
        return api;
    }
}
