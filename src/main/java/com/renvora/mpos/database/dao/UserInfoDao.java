/*
 * Maps UserInfo objects to rows of the SQLite table USER_INFO through greenDAO's AbstractDao, with
 * a nullable Long key in column "_id" and thirty-three TEXT columns. On the write path, the base
 * class calls bindValues to fill statement parameters from the entity's getters. On the read path,
 * readEntity builds or refreshes an entity from a cursor, and readKey reads only the key. After an
 * insert, updateKeyAfterInsert writes the new row id back into the entity. Column position n is
 * tied to Properties ordinal n, to statement parameter n+1 and to cursor index offset+n, so all
 * four must change together.
 */
package com.renvora.mpos.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.renvora.mpos.bean.UserInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_INFO".
*/
public class UserInfoDao extends AbstractDao<UserInfo, Long> {

    /**
     * Used as the table name, but createTable and dropTable spell out "USER_INFO" in their SQL
     * themselves, so renaming the table means editing those strings too.
     */
    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, with the Java field id mapped to column "_id". It is a
         * boxed Long, so an entity that has not been stored yet can carry a null key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The column behind this property is declared UNIQUE in createTable. Storing a second row
         * with the same non-null customer_id fails with a constraint error, while SQLite still
         * allows any number of rows whose value is NULL.
         */
        public final static Property Customer_id = new Property(1, String.class, "customer_id", false, "CUSTOMER_ID");
        public final static Property Nick_name = new Property(2, String.class, "nick_name", false, "NICK_NAME");
        public final static Property User_img = new Property(3, String.class, "user_img", false, "USER_IMG");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        public final static Property Has_pwd = new Property(5, String.class, "has_pwd", false, "HAS_PWD");
        public final static Property Merch_name = new Property(6, String.class, "merch_name", false, "MERCH_NAME");
        public final static Property Merch_no = new Property(7, String.class, "merch_no", false, "MERCH_NO");
        public final static Property Reg_method = new Property(8, String.class, "reg_method", false, "REG_METHOD");
        public final static Property Bank_code = new Property(9, String.class, "bank_code", false, "BANK_CODE");
        public final static Property Bank_name = new Property(10, String.class, "bank_name", false, "BANK_NAME");
        public final static Property Card_status = new Property(11, String.class, "card_status", false, "CARD_STATUS");
        public final static Property Card_desc = new Property(12, String.class, "card_desc", false, "CARD_DESC");
        public final static Property Cert_no = new Property(13, String.class, "cert_no", false, "CERT_NO");
        public final static Property User_name = new Property(14, String.class, "user_name", false, "USER_NAME");
        public final static Property User_status = new Property(15, String.class, "user_status", false, "USER_STATUS");
        public final static Property User_desc = new Property(16, String.class, "user_desc", false, "USER_DESC");
        public final static Property Has_deposit = new Property(17, String.class, "has_deposit", false, "HAS_DEPOSIT");
        public final static Property Pid = new Property(18, String.class, "pid", false, "PID");
        public final static Property Auth_msg = new Property(19, String.class, "auth_msg", false, "AUTH_MSG");
        public final static Property Pos_sn = new Property(20, String.class, "pos_sn", false, "POS_SN");
        public final static Property Deposit_status = new Property(21, String.class, "deposit_status", false, "DEPOSIT_STATUS");
        public final static Property Phone = new Property(22, String.class, "phone", false, "PHONE");
        /**
         * Unlike its neighbours, the Java name here is camelCase, so the column name is split as
         * EXTEND_JSON rather than copied from the field name.
         */
        public final static Property ExtendJson = new Property(23, String.class, "extendJson", false, "EXTEND_JSON");
        public final static Property Force_update = new Property(24, String.class, "force_update", false, "FORCE_UPDATE");
        public final static Property Full_url = new Property(25, String.class, "full_url", false, "FULL_URL");
        public final static Property Ver_id = new Property(26, String.class, "ver_id", false, "VER_ID");
        public final static Property Full_abstract = new Property(27, String.class, "full_abstract", false, "FULL_ABSTRACT");
        public final static Property Union_id = new Property(28, String.class, "union_id", false, "UNION_ID");
        public final static Property Wexin_access_token = new Property(29, String.class, "wexin_access_token", false, "WEXIN_ACCESS_TOKEN");
        public final static Property Alipay_access_token = new Property(30, String.class, "alipay_access_token", false, "ALIPAY_ACCESS_TOKEN");
        public final static Property Qq_access_token = new Property(31, String.class, "qq_access_token", false, "QQ_ACCESS_TOKEN");
        public final static Property Logintype = new Property(32, String.class, "logintype", false, "LOGINTYPE");
        /**
         * The last ordinal is 33, so each row has 34 columns. A new property would take ordinal
         * 34, a column appended at the end of createTable, parameter 35 in both bindValues
         * methods, cursor index offset+34 in both readEntity methods, and a matching UserInfo
         * constructor argument.
         */
        public final static Property Openid = new Property(33, String.class, "openid", false, "OPENID");
    }


    /**
     * Passes only the configuration to the base class, so this DAO has no DaoSession.
     */
    public UserInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Hands the DaoSession to the base class along with the configuration.
     */
    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the SQL gets "IF NOT EXISTS ", so calling this on a database that
        // already has the table does nothing instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because "_id" is declared INTEGER PRIMARY KEY, it becomes SQLite's rowid. An insert that
        // leaves it NULL gets a number assigned by SQLite. The column order here must match the
        // Properties ordinals, since reads use fixed cursor positions.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CUSTOMER_ID\" TEXT UNIQUE ," + // 1: customer_id
                "\"NICK_NAME\" TEXT," + // 2: nick_name
                "\"USER_IMG\" TEXT," + // 3: user_img
                "\"EMAIL\" TEXT," + // 4: email
                "\"HAS_PWD\" TEXT," + // 5: has_pwd
                "\"MERCH_NAME\" TEXT," + // 6: merch_name
                "\"MERCH_NO\" TEXT," + // 7: merch_no
                "\"REG_METHOD\" TEXT," + // 8: reg_method
                "\"BANK_CODE\" TEXT," + // 9: bank_code
                "\"BANK_NAME\" TEXT," + // 10: bank_name
                "\"CARD_STATUS\" TEXT," + // 11: card_status
                "\"CARD_DESC\" TEXT," + // 12: card_desc
                "\"CERT_NO\" TEXT," + // 13: cert_no
                "\"USER_NAME\" TEXT," + // 14: user_name
                "\"USER_STATUS\" TEXT," + // 15: user_status
                "\"USER_DESC\" TEXT," + // 16: user_desc
                "\"HAS_DEPOSIT\" TEXT," + // 17: has_deposit
                "\"PID\" TEXT," + // 18: pid
                "\"AUTH_MSG\" TEXT," + // 19: auth_msg
                "\"POS_SN\" TEXT," + // 20: pos_sn
                "\"DEPOSIT_STATUS\" TEXT," + // 21: deposit_status
                "\"PHONE\" TEXT," + // 22: phone
                "\"EXTEND_JSON\" TEXT," + // 23: extendJson
                "\"FORCE_UPDATE\" TEXT," + // 24: force_update
                "\"FULL_URL\" TEXT," + // 25: full_url
                "\"VER_ID\" TEXT," + // 26: ver_id
                "\"FULL_ABSTRACT\" TEXT," + // 27: full_abstract
                "\"UNION_ID\" TEXT," + // 28: union_id
                "\"WEXIN_ACCESS_TOKEN\" TEXT," + // 29: wexin_access_token
                "\"ALIPAY_ACCESS_TOKEN\" TEXT," + // 30: alipay_access_token
                "\"QQ_ACCESS_TOKEN\" TEXT," + // 31: qq_access_token
                "\"LOGINTYPE\" TEXT," + // 32: logintype
                "\"OPENID\" TEXT);"); // 33: openid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without "IF EXISTS", SQLite reports an error when asked to drop a table that is not
        // there, so ifExists false only suits callers that know the table exists.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Copies every entity field into the insert or update statement. Parameters are 1-based, so
     * ordinal n goes to parameter n+1. A null field is skipped rather than bound, which leaves
     * that parameter NULL. For example, an entity with a null id, email "a" and every other field
     * null binds only parameter 5.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfo entity) {
        // A statement object can be reused across entities. Clearing first resets every parameter
        // to NULL, so a field that is null now does not keep the previous entity's value through
        // the skipped bind below.
        stmt.clearBindings();
 
        // A new entity has a null id, which leaves parameter 1 NULL, and SQLite then assigns the
        // rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Bound as parameter 2. This is the UNIQUE column, so a duplicate non-null value makes the
        // statement fail at execution, not here.
        String customer_id = entity.getCustomer_id();
        if (customer_id != null) {
            stmt.bindString(2, customer_id);
        }
 
        String nick_name = entity.getNick_name();
        if (nick_name != null) {
            stmt.bindString(3, nick_name);
        }
 
        String user_img = entity.getUser_img();
        if (user_img != null) {
            stmt.bindString(4, user_img);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
 
        String has_pwd = entity.getHas_pwd();
        if (has_pwd != null) {
            stmt.bindString(6, has_pwd);
        }
 
        String merch_name = entity.getMerch_name();
        if (merch_name != null) {
            stmt.bindString(7, merch_name);
        }
 
        String merch_no = entity.getMerch_no();
        if (merch_no != null) {
            stmt.bindString(8, merch_no);
        }
 
        String reg_method = entity.getReg_method();
        if (reg_method != null) {
            stmt.bindString(9, reg_method);
        }
 
        String bank_code = entity.getBank_code();
        if (bank_code != null) {
            stmt.bindString(10, bank_code);
        }
 
        String bank_name = entity.getBank_name();
        if (bank_name != null) {
            stmt.bindString(11, bank_name);
        }
 
        String card_status = entity.getCard_status();
        if (card_status != null) {
            stmt.bindString(12, card_status);
        }
 
        String card_desc = entity.getCard_desc();
        if (card_desc != null) {
            stmt.bindString(13, card_desc);
        }
 
        String cert_no = entity.getCert_no();
        if (cert_no != null) {
            stmt.bindString(14, cert_no);
        }
 
        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(15, user_name);
        }
 
        String user_status = entity.getUser_status();
        if (user_status != null) {
            stmt.bindString(16, user_status);
        }
 
        String user_desc = entity.getUser_desc();
        if (user_desc != null) {
            stmt.bindString(17, user_desc);
        }
 
        String has_deposit = entity.getHas_deposit();
        if (has_deposit != null) {
            stmt.bindString(18, has_deposit);
        }
 
        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(19, pid);
        }
 
        String auth_msg = entity.getAuth_msg();
        if (auth_msg != null) {
            stmt.bindString(20, auth_msg);
        }
 
        String pos_sn = entity.getPos_sn();
        if (pos_sn != null) {
            stmt.bindString(21, pos_sn);
        }
 
        String deposit_status = entity.getDeposit_status();
        if (deposit_status != null) {
            stmt.bindString(22, deposit_status);
        }
 
        // Parameter 23 corresponds to Properties ordinal 22 and cursor index offset+22. The
        // one-off gap between the bind index and the ordinal holds for every field.
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(23, phone);
        }
 
        String extendJson = entity.getExtendJson();
        if (extendJson != null) {
            stmt.bindString(24, extendJson);
        }
 
        String force_update = entity.getForce_update();
        if (force_update != null) {
            stmt.bindString(25, force_update);
        }
 
        String full_url = entity.getFull_url();
        if (full_url != null) {
            stmt.bindString(26, full_url);
        }
 
        String ver_id = entity.getVer_id();
        if (ver_id != null) {
            stmt.bindString(27, ver_id);
        }
 
        String full_abstract = entity.getFull_abstract();
        if (full_abstract != null) {
            stmt.bindString(28, full_abstract);
        }
 
        String union_id = entity.getUnion_id();
        if (union_id != null) {
            stmt.bindString(29, union_id);
        }
 
        String wexin_access_token = entity.getWexin_access_token();
        if (wexin_access_token != null) {
            stmt.bindString(30, wexin_access_token);
        }
 
        String alipay_access_token = entity.getAlipay_access_token();
        if (alipay_access_token != null) {
            stmt.bindString(31, alipay_access_token);
        }
 
        String qq_access_token = entity.getQq_access_token();
        if (qq_access_token != null) {
            stmt.bindString(32, qq_access_token);
        }
 
        String logintype = entity.getLogintype();
        if (logintype != null) {
            stmt.bindString(33, logintype);
        }
 
        // Parameter 34 is the last one and matches the 34th column in createTable. A statement
        // with fewer placeholders would reject this index.
        String openid = entity.getOpenid();
        if (openid != null) {
            stmt.bindString(34, openid);
        }
    }

    /**
     * This overload takes Android's own SQLiteStatement, while the one above takes greenDAO's
     * DatabaseStatement wrapper. Its bindings are identical, field by field and index by index, so
     * any change to one must be copied to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // Cleared for the same reason as in the other overload: a reused statement would otherwise
        // keep the previous entity's values wherever a field is null now.
        stmt.clearBindings();
 
        // As in the other overload, a null id leaves parameter 1 NULL so that SQLite picks the
        // rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String customer_id = entity.getCustomer_id();
        if (customer_id != null) {
            stmt.bindString(2, customer_id);
        }
 
        String nick_name = entity.getNick_name();
        if (nick_name != null) {
            stmt.bindString(3, nick_name);
        }
 
        String user_img = entity.getUser_img();
        if (user_img != null) {
            stmt.bindString(4, user_img);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
 
        String has_pwd = entity.getHas_pwd();
        if (has_pwd != null) {
            stmt.bindString(6, has_pwd);
        }
 
        String merch_name = entity.getMerch_name();
        if (merch_name != null) {
            stmt.bindString(7, merch_name);
        }
 
        String merch_no = entity.getMerch_no();
        if (merch_no != null) {
            stmt.bindString(8, merch_no);
        }
 
        String reg_method = entity.getReg_method();
        if (reg_method != null) {
            stmt.bindString(9, reg_method);
        }
 
        String bank_code = entity.getBank_code();
        if (bank_code != null) {
            stmt.bindString(10, bank_code);
        }
 
        String bank_name = entity.getBank_name();
        if (bank_name != null) {
            stmt.bindString(11, bank_name);
        }
 
        String card_status = entity.getCard_status();
        if (card_status != null) {
            stmt.bindString(12, card_status);
        }
 
        String card_desc = entity.getCard_desc();
        if (card_desc != null) {
            stmt.bindString(13, card_desc);
        }
 
        String cert_no = entity.getCert_no();
        if (cert_no != null) {
            stmt.bindString(14, cert_no);
        }
 
        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(15, user_name);
        }
 
        String user_status = entity.getUser_status();
        if (user_status != null) {
            stmt.bindString(16, user_status);
        }
 
        String user_desc = entity.getUser_desc();
        if (user_desc != null) {
            stmt.bindString(17, user_desc);
        }
 
        String has_deposit = entity.getHas_deposit();
        if (has_deposit != null) {
            stmt.bindString(18, has_deposit);
        }
 
        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(19, pid);
        }
 
        String auth_msg = entity.getAuth_msg();
        if (auth_msg != null) {
            stmt.bindString(20, auth_msg);
        }
 
        String pos_sn = entity.getPos_sn();
        if (pos_sn != null) {
            stmt.bindString(21, pos_sn);
        }
 
        String deposit_status = entity.getDeposit_status();
        if (deposit_status != null) {
            stmt.bindString(22, deposit_status);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(23, phone);
        }
 
        String extendJson = entity.getExtendJson();
        if (extendJson != null) {
            stmt.bindString(24, extendJson);
        }
 
        String force_update = entity.getForce_update();
        if (force_update != null) {
            stmt.bindString(25, force_update);
        }
 
        String full_url = entity.getFull_url();
        if (full_url != null) {
            stmt.bindString(26, full_url);
        }
 
        String ver_id = entity.getVer_id();
        if (ver_id != null) {
            stmt.bindString(27, ver_id);
        }
 
        String full_abstract = entity.getFull_abstract();
        if (full_abstract != null) {
            stmt.bindString(28, full_abstract);
        }
 
        String union_id = entity.getUnion_id();
        if (union_id != null) {
            stmt.bindString(29, union_id);
        }
 
        String wexin_access_token = entity.getWexin_access_token();
        if (wexin_access_token != null) {
            stmt.bindString(30, wexin_access_token);
        }
 
        String alipay_access_token = entity.getAlipay_access_token();
        if (alipay_access_token != null) {
            stmt.bindString(31, alipay_access_token);
        }
 
        String qq_access_token = entity.getQq_access_token();
        if (qq_access_token != null) {
            stmt.bindString(32, qq_access_token);
        }
 
        String logintype = entity.getLogintype();
        if (logintype != null) {
            stmt.bindString(33, logintype);
        }
 
        String openid = entity.getOpenid();
        if (openid != null) {
            // Same final index, 34, as the other overload. Both must name the same parameter for
            // openid.
            stmt.bindString(34, openid);
        }
    }

    /**
     * Reads just the primary key from the cursor column at offset. Here offset is the position of
     * this entity's first column in the row, which is non-zero when the query puts other columns
     * before it. A NULL column yields null rather than 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // getLong on a NULL column would return 0, which looks like a real key, so isNull is
        // checked first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity from cursor columns offset to offset+33, passed in
        // constructor-argument order. This order must match both UserInfo's constructor and the
        // Properties ordinals. SQL NULL becomes a Java null, while an empty string is read back as
        // an empty string.
        UserInfo entity = new UserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // customer_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nick_name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // user_img
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // email
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // has_pwd
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // merch_name
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // merch_no
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // reg_method
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // bank_code
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // bank_name
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // card_status
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // card_desc
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // cert_no
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // user_name
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // user_status
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // user_desc
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // has_deposit
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // pid
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // auth_msg
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // pos_sn
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // deposit_status
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // phone
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // extendJson
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // force_update
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // full_url
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // ver_id
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // full_abstract
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // union_id
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // wexin_access_token
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // alipay_access_token
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // qq_access_token
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // logintype
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33) // openid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // Refreshes an existing entity in place instead of creating one. Every setter runs, so a
        // NULL column clears a field that held a value before. Column positions match the
        // constructor version above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCustomer_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNick_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUser_img(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHas_pwd(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMerch_name(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMerch_no(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setReg_method(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBank_code(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBank_name(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCard_status(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCard_desc(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCert_no(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUser_name(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUser_status(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUser_desc(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setHas_deposit(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setPid(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setAuth_msg(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setPos_sn(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setDeposit_status(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setPhone(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        // Cursor index offset+23 holds EXTEND_JSON, in line with ordinal 23 and bind parameter 24.
        entity.setExtendJson(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setForce_update(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setFull_url(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setVer_id(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setFull_abstract(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setUnion_id(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setWexin_access_token(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setAlipay_access_token(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setQq_access_token(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setLogintype(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        // The last column, offset+33. A cursor with fewer than 34 columns after offset makes this
        // read fail.
        entity.setOpenid(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(UserInfo entity, long rowId) {
        // rowId is the id SQLite returned for the insert. Since "_id" aliases the rowid, it is the
        // row's key. For example, inserting an entity with a null id that SQLite stores as row 7
        // leaves entity.getId() equal to 7, and 7 is returned.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserInfo entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(UserInfo entity) {
        // Unlike getKey, there is no null check on the entity, so a null argument throws a
        // NullPointerException. A non-null entity whose id is still null counts as having no key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class that rows of this table may be updated by key, and
        // updates use the same bindValues methods as inserts.
        return true;
    }
    
}
