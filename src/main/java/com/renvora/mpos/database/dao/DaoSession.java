/*
 * Builds the greenDAO session for the UserInfo and WeexBundle entities. Each DAO gets its own copy
 * of the shared config with an identity scope of the requested type. Each DAO is registered under
 * its entity class so the session's generic entity methods reach it.
 */
package com.renvora.mpos.database.dao;

import com.renvora.mpos.bean.UserInfo;
import com.renvora.mpos.bean.WeexBundle;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userInfoDaoConfig;
    private final DaoConfig weexBundleDaoConfig;

    private final UserInfoDao userInfoDao;
    private final WeexBundleDao weexBundleDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloned so this session's identity cache is not shared with other sessions made from the
        // same config map.
        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);
        weexBundleDaoConfig = daoConfigMap.get(WeexBundleDao.class).clone();
        weexBundleDaoConfig.initIdentityScope(type);

        userInfoDao = new UserInfoDao(this.userInfoDaoConfig, this);
        weexBundleDao = new WeexBundleDao(this.weexBundleDaoConfig, this);

        registerDao(UserInfo.class, userInfoDao);
        registerDao(WeexBundle.class, weexBundleDao);
    }

    /**
     * Empties only the cached entity instances; database rows are untouched, and later loads read
     * fresh from SQLite.
     */
    public void clear() {
        userInfoDaoConfig.clearIdentityScope();
        weexBundleDaoConfig.clearIdentityScope();
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public WeexBundleDao getWeexBundleDao() {
        return weexBundleDao;
    }
}
