/*
 * Defines schema version 1 of a greenDAO database with two tables and hands out DaoSessions over
 * it. The constructor registers both DAO classes, and every session shares their config.
 * createAllTables and dropAllTables touch the same two tables in the same order. The open helper
 * creates the tables on first open, and the dev helper rebuilds them on upgrade, which loses the
 * stored rows.
 */
package com.renvora.mpos.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Schema of the app's database (tables USER_INFO and WEEX_BUNDLE) and the entry point to its
 * sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this number sends an older database through onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        UserInfoDao.createTable(db, ifNotExists);
        WeexBundleDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        UserInfoDao.dropTable(db, ifExists);
        WeexBundleDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's Database interface.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserInfoDao.class);
        registerDaoClass(WeexBundleDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope means that within one session, the same row always loads as the same
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables in a new database.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false: in a new database the tables cannot exist yet, so IF NOT EXISTS is not
            // needed.
            createAllTables(db, false);
        }
    }

    /**
     * For a database of an older schema: drops all tables and creates them again.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Every row in both tables is lost; onCreate then rebuilds the tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
