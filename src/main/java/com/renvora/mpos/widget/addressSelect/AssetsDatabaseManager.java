/*
 * Copies SQLite database files shipped in the app assets into a package-specific directory and
 * opens them, keeping open handles in a map keyed by asset name. A SharedPreferences flag for each
 * name records a finished copy, so an asset is copied again only when its flag is missing or its
 * file is gone. query and queryByID get a database through getDatabase, map each result row to a
 * RegionBean by column name, and close that database in a finally block, so each query opens the
 * file again. One shared instance is handed out by getManager.
 */
package com.renvora.mpos.widget.addressSelect;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AssetsDatabaseManager {
    /**
     * Created on the first getManager call; later calls ignore the context they pass.
     */
    private static AssetsDatabaseManager mInstance;
    /**
     * Open handles by database name; entries are removed by closeDatabase and closeAllDatabase.
     */
    private Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();
    private Context context = null;
    private static String tag = "AssetsDatabase";
    /**
     * Formatted with the package name, e.g. package a.b gives /data/data/a.b/database.
     */
    private static String databasepath = "/data/data/%s/database";

    private AssetsDatabaseManager(Context context) {
        this.context = context;
    }

    // 单例
    public static AssetsDatabaseManager getManager(Context context) {
        if (mInstance == null) {
            mInstance = new AssetsDatabaseManager(context);
        }
        return mInstance;
    }


    public SQLiteDatabase getDatabase(String dbName) {
        // A cached handle is returned as is, without checking the file or the flag again.
        if (databases.get(dbName) != null) {
            return databases.get(dbName);
        }
        if (context == null)
            return null;
        String pathdir=getDatabaseFilepath();
        String pathfile=getDatabaseFile(dbName);
        File dbfile = new File(pathfile);
        // The preferences file is named after the class string; each key is a database name
        // holding a boolean copy flag.
        SharedPreferences sp = context.getSharedPreferences(
                AssetsDatabaseManager.class.toString(), Context.MODE_PRIVATE);
        // 判断数据库是否存在，且判断是否已经进行过文件复制
        if (!(sp.getBoolean(dbName, false)) || !dbfile.exists()) {
            // Directory creation fails only if it is absent and mkdirs returns false, in which
            // case nothing is copied and null is returned.
            File files = new File(pathdir);
            if (!files.exists() && !files.mkdirs())
                return null;
            // The flag is written only after a full copy, so a failed copy is redone on the next
            // call; commit writes it before returning.
            if (!copyAssetsToFilesystem(dbName, pathfile)){
                return null;
            }
            // 复制完成后修改标识符为true
            sp.edit().putBoolean(dbName, true).commit();
        }
        // 复制完成后将数据库文件读取到SQLiteDatabase对象
        SQLiteDatabase db = SQLiteDatabase.openDatabase(pathfile, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // Opened read-write, since no OPEN_READONLY flag is passed, and without the LOCALIZED
        // collator; only a non-null handle is cached.
        if(db!=null){
            databases.put(dbName, db);// 将读取到的数据库对象放到map中
        }
        return db;
    }
    
    //path directory
    private String getDatabaseFilepath() {
        return String.format(databasepath, context.getApplicationInfo().packageName);
    }
        
    //path file
    private String getDatabaseFile(String dbName){
        // The copy is named exactly as the asset, e.g. /data/data/a.b/database/jlacc.db.
        return getDatabaseFilepath() + "/" + dbName;
    }

    /**
     * Streams the asset assetsSrc to the file des in 1024-byte chunks, overwriting any existing
     * file; on any exception it closes whichever streams were opened and returns false.
     */
    private boolean copyAssetsToFilesystem(String assetsSrc, String des) {
        InputStream istream = null;
        OutputStream ostream = null;
        try {
            AssetManager am = context.getAssets();
            istream = am.open(assetsSrc);
            ostream = new FileOutputStream(des);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the asset, which ends the loop.
            while ((length = istream.read(buffer)) > 0) {
                ostream.write(buffer, 0, length);
            }
            istream.close();
            ostream.close();
                    
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (istream != null) {
                    istream.close();
                }
                if (ostream != null) {
                    ostream.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return false;
        }
        return true;
    }

    // 关闭数据库
    public boolean closeDatabase(String dbName) {
        // Returns true only when a cached handle was closed and removed; an unknown name gives
        // false.
        if (databases.get(dbName) != null) {
            SQLiteDatabase db = databases.get(dbName);
            db.close();
            databases.remove(dbName);
            return true;
        }
        return false;
    }

    // 关闭所有数据库
    public static void closeAllDatabase() {
        if (mInstance != null) {
            // Closes every cached handle and then empties the map; does nothing before the first
            // getManager call.
            for (SQLiteDatabase db : mInstance.databases.values()) {
                if (db != null) {
                    db.close();
                }
            }
            mInstance.databases.clear();
        }
    }

    /**
     * Runs sql as given with no bound arguments and returns one RegionBean per row; returns null
     * when dbName is null or the database cannot be opened.
     */
    public ArrayList<RegionBean> query(String dbName,String sql) {
        if (dbName == null) {
            return null;
        }
        SQLiteDatabase database = getDatabase(dbName);
        if (database == null)
            return null;
        ArrayList<RegionBean> beans = new ArrayList<RegionBean>();
        
        try {
            Cursor cursor = database.rawQuery(sql, new String[]{});
            while (cursor.moveToNext()) {
                // Columns are matched by name, so any SELECT works: unknown columns are ignored
                // and absent ones leave their fields null.
                int num=cursor.getColumnCount();
                RegionBean regionBean=new RegionBean();
                for(int i=0;i<num;i++){
                    String name = cursor.getColumnName(i);
                    if(name.equals("REGION_ID")){
                        regionBean.setREGION_ID(cursor.getString(i));
                    }else if(name.equals("REGION_RANK")){
                        regionBean.setREGION_RANK(cursor.getString(i));
                    }else if(name.equals("REGION_SUPERIOR_ID")){
                        regionBean.setREGION_SUPERIOR_ID(cursor.getString(i));
                    }else if(name.equals("COUNTRY_ID")){
                        regionBean.setCOUNTRY_ID(cursor.getString(i));
                    }else if(name.equals("VIRTUAL_REGION_SUPERIOR_ID")){
                        regionBean.setVIRTUAL_REGION_SUPERIOR_ID(cursor.getString(i));
                    }else if(name.equals("REGION_TYPE")){
                        regionBean.setREGION_TYPE(cursor.getString(i));
                    }else if(name.equals("REGION_NAME_PY_EN")){
                        regionBean.setREGION_NAME_PY_EN(cursor.getString(i));
                    }else if(name.equals("REGION_NAME")){
                        regionBean.setREGION_NAME(cursor.getString(i));
                    }else if(name.equals("REGION_TEL_AREA_CODE")){
                        regionBean.setREGION_TEL_AREA_CODE(cursor.getString(i));
                    }
                }
                beans.add(regionBean);
            }
            cursor.close();
        }catch(Exception e){
            // On an error, the rows read so far are still returned.
            System.err.println(e.toString());
        }finally{
            // Runs on every path, so the handle is closed and dropped from the cache after each
            // query.
            closeDatabase(dbName);
        }
        return beans;
    }
    /**
     * 商户区域数据
     *
     * @param dbName
     * @param regionId
     * @return
     */
    public RegionBean queryByID(String dbName,String regionId) {
        // Looks up T_REGION by REGION_ID with a bound argument; if several rows match, the last
        // one read is returned, and null is returned when none match. String.valueOf turns a null
        // regionId into the text null.
        if (dbName == null) {
            return null;
        }
        SQLiteDatabase database = getDatabase(dbName);
        if (database == null)
            return null;
        RegionBean regionBean = null;
        String sql="select * from T_REGION where REGION_ID = ?";
        try {
            Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(regionId)});
            while (cursor.moveToNext()) {
                int num=cursor.getColumnCount();
                regionBean=new RegionBean();
                for(int i=0;i<num;i++){
                    String name = cursor.getColumnName(i);
                    if(name.equals("REGION_ID")){
                        regionBean.setREGION_ID(cursor.getString(i));
                    }else if(name.equals("REGION_RANK")){
                        regionBean.setREGION_RANK(cursor.getString(i));
                    }else if(name.equals("REGION_SUPERIOR_ID")){
                        regionBean.setREGION_SUPERIOR_ID(cursor.getString(i));
                    }else if(name.equals("COUNTRY_ID")){
                        regionBean.setCOUNTRY_ID(cursor.getString(i));
                    }else if(name.equals("VIRTUAL_REGION_SUPERIOR_ID")){
                        regionBean.setVIRTUAL_REGION_SUPERIOR_ID(cursor.getString(i));
                    }else if(name.equals("REGION_TYPE")){
                        regionBean.setREGION_TYPE(cursor.getString(i));
                    }else if(name.equals("REGION_NAME_PY_EN")){
                        regionBean.setREGION_NAME_PY_EN(cursor.getString(i));
                    }else if(name.equals("REGION_NAME")){
                        regionBean.setREGION_NAME(cursor.getString(i));
                    }else if(name.equals("REGION_TEL_AREA_CODE")){
                        regionBean.setREGION_TEL_AREA_CODE(cursor.getString(i));
                    }
                }
            }
            cursor.close();
        }catch(Exception e){
            System.err.println(e.toString());
        }finally{
            // As in query, the database is closed and uncached after the lookup.
            closeDatabase(dbName);
        }
        return regionBean;
    }
}
