/*
 * Stores WeexBundle objects in a three-column SQLite table through greenDAO, keyed by the bundle
 * URL itself rather than by a row id. createTable and dropTable manage the schema. The two
 * bindValues overloads write url, path and token into statement slots 1 to 3. Both readEntity
 * overloads read them back from cursor columns offset, offset+1 and offset+2. The column order in
 * createTable, the Property ordinals, the bind indexes and the read offsets must all agree, so a
 * new column means changing every one of them together.
 */
package com.renvora.mpos.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renvora.mpos.bean.WeexBundle;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WEEX_BUNDLE". The URL is the primary key, so saving a bundle again replaces its
 * row.
 */
public class WeexBundleDao extends AbstractDao<WeexBundle, String> {

    public static final String TABLENAME = "WEEX_BUNDLE";

    /**
     * Properties of entity WeexBundle; ordinals are the column positions in createTable.
     */
    public static class Properties {
        /**
         * The fourth argument marks Url as the primary key; ordinal 0 matches bind slot 1 (SQLite
         * bindings count from 1) and cursor column offset+0.
         */
        public final static Property Url = new Property(0, String.class, "url", true, "URL");
        public final static Property Path = new Property(1, String.class, "path", false, "PATH");
        public final static Property Token = new Property(2, String.class, "token", false, "TOKEN");
    }

    public WeexBundleDao(DaoConfig config) {
        super(config);
    }

    public WeexBundleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here fixes the Property ordinals and read offsets below; reordering
        // columns without changing those would mix up path and token.
        db.execSQL("CREATE TABLE " + constraint + "\"WEEX_BUNDLE\" (" + //
                "\"URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: url
                "\"PATH\" TEXT," + // 1: path
                "\"TOKEN\" TEXT);"); // 2: token
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WEEX_BUNDLE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WeexBundle entity) {
        // Clearing first matters because statements are reused: a field skipped below as null then
        // goes in as SQL NULL, not as the previous entity's value.
        stmt.clearBindings();
        String url = entity.getUrl();
        // A null url stays unbound, i.e. NULL, which the NOT NULL primary key refuses on insert.
        if (url != null) {
            stmt.bindString(1, url);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WeexBundle entity) {
        stmt.clearBindings();
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(3, token);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public WeexBundle readEntity(Cursor cursor, int offset) {
        // offset lets the entity sit anywhere in a wider cursor, e.g. offset 3 reads URL, PATH and
        // TOKEN from columns 3, 4 and 5.
        return new WeexBundle(
                cursor.isNull(offset) ? null : cursor.getString(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    public void readEntity(Cursor cursor, WeexBundle entity, int offset) {
        // Refills an existing instance in place, with the same offsets as the constructing
        // variant.
        entity.setUrl(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final String updateKeyAfterInsert(WeexBundle entity, long rowId) {
        // The key is the URL the entity already carries, so the SQLite rowId is not used.
        return entity.getUrl();
    }

    @Override
    public String getKey(WeexBundle entity) {
        return entity != null ? entity.getUrl() : null;
    }

    @Override
    public boolean hasKey(WeexBundle entity) {
        // Unlike getKey, this dereferences the entity directly, so the entity must be non-null
        // here.
        return entity.getUrl() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates on these entities by their URL key.
        return true;
    }
}
