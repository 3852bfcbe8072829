/*
 * Declares the app's local storage contract: the current user id and its UserInfo record, Weex
 * bundles cached and looked up by url, and a clear that resets cached state.
 */
package com.renvora.mpos.database;

import com.renvora.mpos.bean.UserInfo;
import com.renvora.mpos.bean.WeexBundle;

import java.util.List;

public interface IDataBase {
    UserInfo getUserInfo();

    UserInfo getUserInfo(String customer_id);

    void saveUser(UserInfo userInfo);

    String getUserId();

    void setUserId(String userId);

    List<WeexBundle> getAllWeexBundle();

    boolean saveAllWeexBundles(List<WeexBundle> cacheList);

    boolean saveWeexBundle(WeexBundle bundle);

    WeexBundle getCacheWeexBundle(String url);

    void clear();
}
