/*
 * Copies SQLite database files packaged in the app's assets into a "database" folder under the
 * app's data directory and opens them. A single shared manager caches the open handles by file
 * name. initManager must run before getManager returns anything but null. getDatabase copies a
 * file on first use, or when the copied file is gone, and records each successful copy in
 * SharedPreferences. query and queryByID read region rows into RegionBean objects and close the
 * handle after each call, so the next call reopens the file.
 */
package com.elrinex.mpos.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elrinex.mpos.bean.RegionBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * AssetsDatabase 管理类
 */
public class AssetsDatabaseManager {
	/** 保存单例 */
	private static AssetsDatabaseManager mInstance = null;
	/** 保存的数据库 */
	private Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();
	/** 日志输出标志 */
	private static String tag = "AssetsDatabase";
	/** 上下文 */
	private Context context = null;
	/** 数据库目录格式 */
	private static String databasepath = "%s/database";

	/** 私有构造 */
	private AssetsDatabaseManager(Context context) {
		// With a null context, getDatabase can only return handles already cached and otherwise
		// returns null.
		this.context = context;
	}

	/**
	 * 初始化管理器
	 * 
	 * @param context
	 *            上下文 需要Context.getApplicationConext()
	 */
	public static void initManager(Context context) {
		// Only the first call's context is kept, and later calls change nothing.
		if (mInstance == null) {
			mInstance = new AssetsDatabaseManager(context);
		}
	}

	/**
	 * 获取管理器
	 * 
	 * @return 数据库管理
	 */
	public static AssetsDatabaseManager getManager() {
		// Returns null until initManager has been called.
		return mInstance;
	}

	/**
	 * 获取数据库
	 * 
	 * @param dbfile
	 *            数据库文件
	 * @return the database
	 */
	public SQLiteDatabase getDatabase(String dbfile) {
		// Stays null when the file is not cached and there is no context, or when the folder or
		// the copy fails.
		SQLiteDatabase sqlitedb = null;
		/* 检测数据是否打开过 */
		if (databases.get(dbfile) != null) {
			Log.i(tag, String.format("Return a database copy of %s", dbfile));
			sqlitedb = databases.get(dbfile);
		} else if (context != null) {
			Log.i(tag, String.format("Create database %s", dbfile));
			/* 数据库路径 */
			String spath = getDatabaseFilepath();
			/* 数据库文件 */
			String sfile = getDatabaseFile(dbfile);
			// A missing file forces a fresh copy even if the preference says it was already
			// installed.
			File file = new File(sfile);
			/* 获取数据库信息 */
			SharedPreferences dbs = context.getSharedPreferences(
					AssetsDatabaseManager.class.toString(), 0);
			/* 是否第一次创建 */
			boolean flag = dbs.getBoolean(dbfile, false);
			/* 开始安装数据库 */
			if (!flag || !file.exists()) { // 第一次创建
				// Create file and try open it;
				File file1 = new File(spath);
				// If the folder neither exists nor can be created, the method returns null without
				// copying anything.
				if (!file1.exists() && !file1.mkdirs()) {
					Log.i(tag, "Create \"" + spath + "\" fail!");
					return sqlitedb;
				}
				// On failure the preference flag stays false, so the next call tries the copy
				// again.
				if (!copyAssetsToFilesystem(dbfile, sfile)) {
					Log.i(tag, String.format("Copy %s to %s fail!",
							dbfile, sfile));
					return sqlitedb;
				}
				// The flag is set only after a full copy. A copy is skipped only when both the
				// flag and the file are present.
				dbs.edit().putBoolean(dbfile, true).commit();
			}
			// Try to open database
			sqlitedb = SQLiteDatabase.openDatabase(sfile, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (sqlitedb != null) {
				// Cached under the asset name, so repeated calls return the same handle until
				// closeDatabase removes it.
				databases.put(dbfile, sqlitedb);
			}
		}
		return sqlitedb;
	}

	/**
	 * 获取数据库目录
	 * @return 数据库目录
	 */
	private String getDatabaseFilepath() {
		// The app's own data directory, e.g. "/data/user/0/com.a.b/database" ("/data/data/com.a.b" is
		// only the first user's).
		return String.format(databasepath, context.getApplicationInfo().dataDir);
	}

	/**
	 * 获取文件数据库
	 * 
	 * @param dbfile
	 *            数据文件
	 * @return 数据库file
	 */
	private String getDatabaseFile(String dbfile) {
		// Example: for "region.db" this gives the data directory followed by
		// "/database/region.db".
		return getDatabaseFilepath() + "/" + dbfile;
	}

	/**
	 * 导入asses 数据库文件到系统文件
	 * 
	 * @param assetsSrc
	 *            assets下的数据库文件
	 * @param des
	 *            目标文件
	 * @return 是否成功
	 */
	private boolean copyAssetsToFilesystem(String assetsSrc, String des) {
		Log.i(tag, "Copy " + assetsSrc + " to " + des);
		InputStream istream = null;
		OutputStream ostream = null;
		try {
			AssetManager am = context.getAssets();
			istream = am.open(assetsSrc);
			ostream = new FileOutputStream(des);
			// Copies in 1024-byte chunks and stops when read returns -1 at the end of the asset.
			byte[] buffer = new byte[1024];
			int length;
			while ((length = istream.read(buffer)) > 0) {
				ostream.write(buffer, 0, length);
			}
			istream.close();
			ostream.close();
		} catch (Exception e) {
			// A partial file may be left at des. Because getDatabase leaves its flag false after a
			// failure, the next attempt copies over it again.
			e.printStackTrace();
			try {
				if (istream != null)
					istream.close();
				if (ostream != null)
					ostream.close();
			} catch (Exception ee) {
				ee.printStackTrace();
				return false;
			}
			return false;
		}
		return true;
	}


	
	/**
	 * 关闭数据库文件
	 * 
	 * @param dbfile 数据文件
	 * @return 关闭信息
	 */
	public boolean closeDatabase(String dbfile) {
		// True only when a cached handle existed and was closed. An unknown or already closed name
		// gives false.
		boolean result = false;

		if (databases.get(dbfile) != null) {
			SQLiteDatabase db = databases.get(dbfile);
			db.close();
			// Removing the entry makes the next getDatabase reopen the file from disk. No new copy
			// is made, because the flag is set and the file exists.
			databases.remove(dbfile);
			result = true;
		}

		return result;
	}

	/**
	 * 关闭所有数据库
	 */
	public static void closeAllDatabase() {
		// Works before initManager has run, when it only logs. Otherwise it closes every cached
		// handle.
		Log.i(tag, "closeAllDatabase");
		if (mInstance != null) {
			for (SQLiteDatabase db : mInstance.databases.values()) {
				if (db != null) {
					db.close();
				}
			}
			mInstance.databases.clear();
		}
	}

	/**
	 * 查询
	 * 
	 * @param db_name
	 *            数据库名
	 * @param sql
	 *            执行的sql语句
	 * @return 查询结果集
	 */

	public ArrayList<RegionBean> query(String db_name, String sql) {
		// Returns null for a null name or a database that cannot be opened. It returns an empty
		// list when no rows match.
		if (db_name == null) {
			Log.i(tag, " db_name is null");
			return null;
		}
		SQLiteDatabase sqlitedb = getDatabase(db_name);
		if (sqlitedb == null) {
			Log.i(tag, "query " + db_name + " not exist ");
			return null;
		}
		ArrayList<RegionBean> al = new ArrayList<RegionBean>();
		try {
			// The SQL runs as given with no bound arguments, so the caller supplies the complete
			// statement.
			Cursor cur = sqlitedb.rawQuery(sql, new String[0]);
			while (cur.moveToNext()) {
				// Column names are matched exactly and case-sensitively. Unknown columns are
				// ignored and every value is read as a string.
				int col = cur.getColumnCount();
				RegionBean rb = new RegionBean();
				for (int i = 0; i < col; i++) {
					String column_name = cur.getColumnName(i);
					if(column_name.equals("REGION_ID")){
						rb.setREGION_ID(cur.getString(i));
					}else if(column_name.equals("REGION_RANK")){
						rb.setREGION_RANK(cur.getString(i));
					}else if(column_name.equals("REGION_SUPERIOR_ID")){
						rb.setREGION_SUPERIOR_ID(cur.getString(i));
					}else if(column_name.equals("COUNTRY_ID")){
						rb.setCOUNTRY_ID(cur.getString(i));
					}else if(column_name.equals("VIRTUAL_REGION_SUPERIOR_ID")){
						rb.setVIRTUAL_REGION_SUPERIOR_ID(cur.getString(i));
					}else if(column_name.equals("REGION_TYPE")){
						rb.setREGION_TYPE(cur.getString(i));
					}else if(column_name.equals("REGION_NAME_PY_EN")){
						rb.setREGION_NAME_PY_EN(cur.getString(i));
					}else if(column_name.equals("REGION_NAME")){
						rb.setREGION_NAME(cur.getString(i));
					}else if(column_name.equals("REGION_TEL_AREA_CODE")){
						rb.setREGION_TEL_AREA_CODE(cur.getString(i));
					}
				}
				al.add(rb);
			}
			cur.close();
		} catch (Exception e) {
			// After an error, the list holds the rows read before it.
			System.err.println(e.toString());
		} finally {
			// Runs after every query, closing the handle and dropping it from the cache.
			closeDatabase(db_name);
		}
		return al;
	}
	
	public RegionBean queryByID(String db_name,String id){
		if (db_name == null) {
			Log.i(tag, " db_name is null");
			return null;
		}
		SQLiteDatabase sqlitedb = getDatabase(db_name);
		if (sqlitedb == null) {
			Log.i(tag, "query " + db_name + " not exist ");
			return null;
		}
		RegionBean bean = null;
		// The id is passed as a bound argument rather than pasted into the SQL text.
		String sql = "select * from T_REGION where REGION_ID = ?";
		try {
			Cursor cur = sqlitedb.rawQuery(sql, new String[]{id});
			// When several rows share the id, the bean ends up holding the last one.
			while (cur.moveToNext()) {
				int col = cur.getColumnCount();
				bean = new RegionBean();
				for (int i = 0; i < col; i++) {
					String column_name = cur.getColumnName(i);
					if(column_name.equals("REGION_ID")){
						bean.setREGION_ID(cur.getString(i));
					}else if(column_name.equals("REGION_RANK")){
						bean.setREGION_RANK(cur.getString(i));
					}else if(column_name.equals("REGION_SUPERIOR_ID")){
						bean.setREGION_SUPERIOR_ID(cur.getString(i));
					}else if(column_name.equals("COUNTRY_ID")){
						bean.setCOUNTRY_ID(cur.getString(i));
					}else if(column_name.equals("VIRTUAL_REGION_SUPERIOR_ID")){
						bean.setVIRTUAL_REGION_SUPERIOR_ID(cur.getString(i));
					}else if(column_name.equals("REGION_TYPE")){
						bean.setREGION_TYPE(cur.getString(i));
					}else if(column_name.equals("REGION_NAME_PY_EN")){
						bean.setREGION_NAME_PY_EN(cur.getString(i));
					}else if(column_name.equals("REGION_NAME")){
						bean.setREGION_NAME(cur.getString(i));
					}else if(column_name.equals("REGION_TEL_AREA_CODE")){
						bean.setREGION_TEL_AREA_CODE(cur.getString(i));
					}
				}
			}
			cur.close();
		} catch (Exception e) {
			System.err.println(e.toString());
		} finally {
			closeDatabase(db_name);
		}
		// Null when no row matched or the query failed.
		return bean;
	}
}
