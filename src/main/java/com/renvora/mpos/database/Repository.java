/*
 * Implements IDataBase as a lazily created singleton over a greenDAO session on one SQLite file,
 * while the current user id lives in shared preferences through SpUtils rather than in the
 * database. getUserInfo() joins the two by reading the saved id and then looking up the matching
 * UserInfo row. Weex bundles are written by insert-or-replace and read back by url. clear() resets
 * preference-backed caches, key flags and the Bluetooth link.
 */
package com.renvora.mpos.database;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renvora.mpos.WXApplication;
import com.renvora.mpos.bean.UserInfo;
import com.renvora.mpos.bean.WeexBundle;
import com.renvora.mpos.database.dao.DaoMaster;
import com.renvora.mpos.database.dao.DaoSession;
import com.renvora.mpos.database.dao.UserInfoDao;
import com.renvora.mpos.database.dao.WeexBundleDao;
import com.renvora.mpos.moduleimpl.pay.PosUtils;
import com.renvora.mpos.moduleimpl.pay.bluetooth.BluetoothHelper;
import com.renvora.mpos.moduleimpl.pay.payutil.BusinessConfig;
import com.renvora.mpos.moduleimpl.user.WeexUserInfoProvider;
import com.renvora.mpos.ui.log.LogToFileUtils;
import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.util.SpUtils;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class Repository implements IDataBase {
    /**
     * volatile so a thread that skips the lock in getInstance() sees a fully constructed instance.
     */
    private static volatile Repository INSTANCE;

    private DaoSession session;

    /**
     * Opens the writable database during construction, so the first getInstance() call does the
     * disk work on whichever thread makes it.
     */
    private Repository() {
        DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(WXApplication.getAppContext(), "lishua.db");
        SQLiteDatabase database = devOpenHelper.getWritableDatabase();
        session = new DaoMaster(database).newSession();
    }

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both saw
     * null from each building a session.
     */
    public static Repository getInstance() {
        if (INSTANCE == null) {
            synchronized (Repository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new Repository();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public UserInfo getUserInfo() {
        // With no saved id the empty string goes to getUserInfo(String), which returns null, so
        // callers get a blank UserInfo instead.
        UserInfo info =  getUserInfo(getUserId());
        if (info == null){//这里补偿一个一定不会为空的
            info = new UserInfo();
        }
        return info;
    }

    @Override
    public void saveUser(UserInfo userInfo) {
        // greenDAO save inserts when the entity has no key yet and updates the existing row
        // otherwise.
        session.getUserInfoDao().save(userInfo);
    }

    @Override
    public String getUserId() {
        return SpUtils.getPrefString("KEY_USER_ID_CURRENT", "");
    }

    @Override
    public void setUserId(String userId) {
        SpUtils.setPrefString("KEY_USER_ID_CURRENT", userId);
    }

    @Override
    public UserInfo getUserInfo(String customer_id) {
        // An empty or null id returns null before any query runs.
        if (TextUtils.isEmpty(customer_id)) return null;
        List<UserInfo> userInfoList = session.getUserInfoDao().queryBuilder()
                .where(UserInfoDao.Properties.Customer_id.eq(customer_id))
                .limit(1)//只要获取这一条
                .list();
        if (userInfoList != null && userInfoList.size() > 0) return userInfoList.get(0);
        return null;
    }

    @Override
    public List<WeexBundle> getAllWeexBundle() {
        return session.getWeexBundleDao().loadAll();

    }

    @Override
    public boolean saveAllWeexBundles(List<WeexBundle> cacheList) {
        // All rows are written in one transaction and the result is always true, so a failure
        // surfaces as an exception, not as false.
        session.getWeexBundleDao().insertOrReplaceInTx(cacheList);
        return true;
    }
    @Override
    public boolean saveWeexBundle(WeexBundle bundle) {
        session.getWeexBundleDao().insertOrReplace(bundle);
        return true;
    }

    @Override
    public WeexBundle getCacheWeexBundle(String url) {
        if (TextUtils.isEmpty(url)) return null;
        // For a url of 6 characters such as "h/x.js", the second condition compares the first 7
        // characters of the stored url with "h/x.js?", so "h/x.js?verid=2" matches but "h/x.jsx"
        // does not.
        try {
            // The stored url equal to the argument, or the argument with a query after it (the
            // home bundle is saved as url?verid=N and looked up by url), and only the first row
            // is returned. Query errors are swallowed and give null.
            List<WeexBundle> cacheList = session.getWeexBundleDao().queryBuilder()
                    .whereOr(WeexBundleDao.Properties.Url.eq(url), new WhereCondition.StringCondition(
                            "substr(" + WeexBundleDao.Properties.Url.columnName + ", 1, ?) = ?", url.length() + 1, url + "?"))
                    .limit(1)//只要获取这一条
                    .list();
            if (cacheList != null && cacheList.size() > 0) return cacheList.get(0);
        } catch (Exception e) {}
        return null;
    }

    /**
     * Resets session-level state held in preferences, payment key flags, logs and the Bluetooth
     * connection. It leaves the UserInfo and WeexBundle rows and the saved current user id in
     * place, so getUserInfo() still finds the same record afterwards.
     */
    @Override
    public void clear() {
        WeexUserInfoProvider.clear();
        WxCacheHelper.clearAll();
        SpUtils.setPrefString("KEY_COOKIE","");
        BusinessConfig.getInstance().setLoadMainKeySucc(false);
        BusinessConfig.getInstance().setLoadWorkKeySucc(false);
        SpUtils.setPrefString("KEY_CA_NUMBER", "");
        PosUtils.setPosn("");
        LogToFileUtils.clear();
        LogUtil.d("Repository clear");
        BluetoothHelper.disconnected();
    }
}
