/*
 * Stores and reads text rows in a local SQLite database whose helper creates the tables wt_lsc and
 * old_lsc on first open. Each call opens the database through the helper, runs its work inside a
 * transaction, and closes the database before returning, so no connection is kept between calls.
 * The write methods report success as a boolean, while queryData returns one text value.
 * Exceptions are caught and become a false or empty result.
 */
package com.dalbelia.bankcard.lisence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.List;

public class SqliteHelperUtils {

	
	/**
	 * Held per instance, so every SqliteHelperUtils builds its own helper for the given name and
	 * version.
	 */
	private SqliteHelper sqlitehelper = null;

	public SqliteHelperUtils(Context context,String dbname,int version){
		if(sqlitehelper==null){
			sqlitehelper = new SqliteHelper(context, dbname, version);
		}
	}
	
	/**
	 * --------------- 执行sql语句
	 */
	public boolean executeData(String sql, Object[] param) {
		// True only when the statement ran and setTransactionSuccessful was reached; an exception
		// leaves it false, and endTransaction then rolls back.
		boolean ret = false;
		SQLiteDatabase sqlite = sqlitehelper.getWritableDatabase();
		sqlite.beginTransaction();
		try {
			if (sqlite != null && sqlite.isOpen() && !sqlite.isReadOnly()) {
				if (param != null && param.length > 0) {
					sqlite.execSQL(sql, param);
				}else{
					// The local is typed SQLiteDatabase, so for any non-null value this test is
					// false and the instrumented execSQL branch runs.
					if (!(sqlite instanceof SQLiteDatabase)) {
						sqlite.execSQL(sql);
					}else {
						NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)sqlite, sql);
					}
				}
				ret = true;
				sqlite.setTransactionSuccessful();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (sqlite != null) {
				sqlite.endTransaction();
				sqlite.close();
			}
		}
		return ret;
	}

	/**
	 * ---- 数据库一次多条数据
	 */
	public boolean executeBatch(String[] sql, List<Object[]> params) {
		boolean ret = false;
		if (sql != null && sql.length > 0) {
			SQLiteDatabase sqlite = sqlitehelper.getWritableDatabase();
			if (sqlite != null && sqlite.isOpen() && !sqlite.isReadOnly()) {
				sqlite.beginTransaction();
				try {
					// Statements pair with params by position: the nth params entry belongs to
					// sql[n], and a null or empty entry runs that statement without arguments.
					// More entries than statements throws an index error, which becomes false with
					// a rollback; statements past the end of params are not run.
					if (params != null && params.size() > 0) {
						// ---- 有参数
						int i = 0;
						for (Object[] objs : params) {
							if (objs != null && objs.length > 0) {
								sqlite.execSQL(sql[i], objs);
								i++;
							} else {
								String ssql = sql[i];
								if (!(sqlite instanceof SQLiteDatabase)) {
									sqlite.execSQL(ssql);
								}else{
									NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)sqlite, ssql);
								}
								i++;
							}
						}
					} else {
						// ---- 没有参数
						for (String ssql : sql) {
							// Null entries are skipped; the rest run in array order.
							if (ssql != null) {
								if (!(sqlite instanceof SQLiteDatabase)) {
									sqlite.execSQL(ssql);
								}else{
									NBSSQLiteInstrumentation.execSQL((SQLiteDatabase)sqlite, ssql);
								}
							}
						}
					}
					sqlite.setTransactionSuccessful();
					ret = true;
				} catch (Exception e) {
					ret = false;
				} finally {
					if (sqlite != null) {
						sqlite.endTransaction();
						sqlite.close();
					}
				}
			} else {
				ret = false;
			}
		} else {
			// A null or empty statement array counts as success with nothing executed.
			ret = true;
		}
		return ret;
	}
	
	public String queryData(String sql,Object[] param){
		// Stays empty when the database is not open, sql is null, no rows match, or the query
		// throws.
		String wtlsc = "";
		SQLiteDatabase sqlite = sqlitehelper.getReadableDatabase();
		Cursor cur = null;
		if(sqlite!=null&&sqlite.isOpen()){
			if(sql!=null){
				sqlite.beginTransaction();
				try{
					if(param!=null&&param.length>0){
						if(!(sqlite instanceof SQLiteDatabase)){
							// The cast needs param to be a String[] at runtime; any other array
							// type throws and the method returns empty.
							cur = sqlite.rawQuery(sql,(String[])param);
						}else{
							cur = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)sqlite, sql,(String[])param);
						}
					}else{
						if(!(sqlite instanceof SQLiteDatabase)){
							cur = sqlite.rawQuery(sql, null);
						}else{
							cur = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase)sqlite, sql, null);
						}
					}
					sqlite.setTransactionSuccessful();
					if(cur.getCount()>0){
						// keeps the content of the last row
						while(cur.moveToNext()){
							// Each row overwrites the result, so rows holding "a" then "b" return
							// "b"; the query must select a column named wt_content.
							String wt_content = cur.getString(cur.getColumnIndex("wt_content"));
							wtlsc = wt_content;
							
						}
					}else if(cur.getCount()==0){
						wtlsc = "";
					}
				}catch(Exception e){
					System.out.println("异常");
				}finally{
					if(sqlite!=null){
						sqlite.endTransaction();
					}
					if(cur!=null){
						cur.close();
					}
					sqlite.close();
				}
			}
		}
		return wtlsc;
	}


	/**
	 * Uses the default cursor factory; onCreate runs only when the database file is first created,
	 * and onUpgrade only logs, so raising the version leaves existing tables unchanged.
	 */
	class SqliteHelper extends SQLiteOpenHelper {

		public SqliteHelper(Context context, String dbname, int version) {
			super(context, dbname, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL("Create table IF NOT EXISTS wt_lsc( _id INTEGER PRIMARY KEY AUTOINCREMENT, wt_content TEXT)");
			}else {
				NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, 
						"Create table IF NOT EXISTS wt_lsc( _id INTEGER PRIMARY KEY AUTOINCREMENT, wt_content TEXT)");
			}
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL("Create table IF NOT EXISTS old_lsc( _id INTEGER PRIMARY KEY AUTOINCREMENT, wt_content TEXT)");
			}else {
				NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, 
						"Create table IF NOT EXISTS old_lsc( _id INTEGER PRIMARY KEY AUTOINCREMENT, wt_content TEXT)");
				
			}
			System.out.println("创建表");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			System.out.println("更新了");
		}
	}
}
