package com.dorvovan.libpboc.callback;

import java.util.List;

/**
 * The kernel asks which card application to use.
 */
public class AppInfo {
    private final List<String> appNameList;
    private final boolean firstSelect;

    public AppInfo(List<String> appNameList, boolean firstSelect) {
        this.appNameList = appNameList;
        this.firstSelect = firstSelect;
    }

    public List<String> getAppNameList() {
        return appNameList;
    }

    public boolean isFirstSelect() {
        return firstSelect;
    }
}
