/*
 * Keeps a per-user SQLite table of phone numbers and their version numbers, so a caller can tell
 * which contacts are new or changed. Writes go through insert and update, which open the database,
 * change rows and close it again; insertAll, saveAll and updateAll loop over those and use
 * isContain to choose by phone. getDifferentFromLocal looks up each phone through query and
 * returns the entries that are absent or carry another version. All methods share the db field,
 * which each call reassigns.
 */
package com.renvora.friends.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.friends.bean.VersionContact;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper{

    private static final String DB_NAME = "xgdcontacts.db";
    private static final int DB_VERSION = 1;
    /**
     * Evaluated once, when the class is initialized, so the user name read at that moment fixes
     * the table name for the rest of the process.
     */
    private static final String TABLE_NAME = "constacts"+ AccountManager.getInstance().getUserName();
    /**
     * Phone has no unique constraint, so one phone stays on one row only while callers go through
     * isContain first; a bare insert can add a duplicate.
     */
    private static final String CREATE_TABLE = "create table if not exists "+TABLE_NAME+"(id integer primary key autoincrement ,phone varchar(20),version integer)";

    private SQLiteDatabase db;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the database file is first created, so a table for a user name seen later
        // is made by the CREATE_TABLE call in getDifferentFromLocal.
        this.db = sqLiteDatabase;
        this.db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }


    /**
     * Adds one row without checking for an existing phone, then closes the database; the next
     * call's getWritableDatabase or getReadableDatabase reopens it.
     */
    public void insert(VersionContact contact){
        this.db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("phone",contact.getPhone());
        values.put("version",contact.getVersion());

        db.insert(TABLE_NAME,null,values);
        db.close();
    }

    /**
     * Adds only phones not yet stored; rows that already exist keep their old version.
     */
    public void insertAll(List<VersionContact> contactList){
        for (VersionContact bean : contactList){
            if(!isContain(bean)){
                insert(bean);
            }
        }
    }

    /**
     * 如果存在则更新，如果不存在则插入
     * @param contactList
     */
    public void saveAll(List<VersionContact> contactList){
        // Upsert by phone: a new phone is inserted, a known one has its version overwritten.
        // Update repeats the isContain lookup, so each known phone costs two queries.
        for (VersionContact bean : contactList){
            if(!isContain(bean)){
                insert(bean);
            }else{
                update(bean);
            }
        }
    }

    /**
     * 获取和本地数据库中不一样的数据
     * @param contactList
     */
    public List<VersionContact> getDifferentFromLocal(List<VersionContact> contactList){
        // Re-runs CREATE_TABLE ("if not exists") so the lookups work even when this user's table
        // was never created. Nothing is written. Example: stored {A:1, B:2}, input [A:1, B:3, C:1]
        // gives [B:3, C:1].
        this.db = getWritableDatabase();
        this.db.execSQL(CREATE_TABLE);
        List<VersionContact> list = new ArrayList<>();
        VersionContact temp = null;
        for (VersionContact bean : contactList){
            temp = query(bean.getPhone());
            // A null or empty phone makes query return null, so such an entry always lands in the
            // result through the second branch.
            if(temp!=null&&temp.getVersion()!=bean.getVersion()){
                list.add(bean);
            }else if(temp==null){
                list.add(bean);
            }
        }

        return list;
    }

    /**
     * Removes every row but keeps the table.
     */
    public void deleteAll(){
        this.db = getWritableDatabase();
        db.delete(TABLE_NAME,null,null);
        db.close();
    }

    public void update(VersionContact bean){
        // A missing phone is skipped, not inserted; when the phone matches several rows, all of
        // them get the new version.
        if(isContain(bean)){
            this.db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("phone",bean.getPhone());
            values.put("version",bean.getVersion());

            db.update(TABLE_NAME, values, "phone=?",new String[]{bean.getPhone()});
            db.close();
        }
    }

    public void updateAll(List<VersionContact> contactList){
        for (VersionContact bean : contactList){
            update(bean);
        }
    }

    public boolean isContain(VersionContact bean){
        this.db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{"phone"}, "phone=?", new String[]{bean.getPhone()}, null, null, null);

        // True as soon as one matching row exists; the database is left open after the cursor
        // closes.
        boolean contains = cursor.moveToNext();
        cursor.close();
        return contains;
    }

    public VersionContact query(String phone){
        VersionContact contact = null;
        // A null or empty phone returns null without opening the database.
        if(phone!=null&&!TextUtils.isEmpty(phone)){
            this.db = getReadableDatabase();
            Cursor cursor = db.query(TABLE_NAME, new String[]{"phone","version"}, "phone=?", new String[]{phone}, null, null, null);

            // Only the first matching row is read.
            if(cursor.moveToNext()){
                String ph = cursor.getString(cursor.getColumnIndex("phone"));
                int version = cursor.getInt(cursor.getColumnIndex("version"));
                contact = new VersionContact(ph,version);
            }
            cursor.close();
        }
        return contact;
    }

    public List<VersionContact> queryAll(){
        List<VersionContact> contactList = new ArrayList<>();
        this.db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        // Builds one VersionContact per row in the order the query returns them, then closes both
        // the cursor and the database.
        while(cursor.moveToNext()){
            String ph = cursor.getString(cursor.getColumnIndex("phone"));
            int version = cursor.getInt(cursor.getColumnIndex("version"));
            contactList.add(new VersionContact(ph,version));
        }
        cursor.close();
        db.close();

        return contactList;
    }
}
