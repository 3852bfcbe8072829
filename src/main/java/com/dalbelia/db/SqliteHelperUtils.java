/*
 * Wraps a local SQLite database whose helper creates doctypetable, wt_lsc and old_lsc on first
 * open. One helper is kept in a static field, so every instance shares the database named by the
 * first constructor call. Write calls run inside a transaction and close the database afterwards,
 * reporting success as a boolean. queryData instead hands back a raw Cursor and leaves the
 * database open for the caller to read it. Exceptions are caught and become false or null results.
 */
package com.dalbelia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.List;

public class SqliteHelperUtils {

	
	/**
	 * Static and set only once: later constructor calls with another name or version are ignored
	 * and keep using the first database.
	 */
	private static SqliteHelper sqlitehelper = null;

	public SqliteHelperUtils(Context context,String dbname,int version){
		if(sqlitehelper==null){
			sqlitehelper = new SqliteHelper(context, dbname, version);
		}
	}
	
	/**
	 * --------------- 执行sql语句
	 */
	public boolean executeData(String sql, Object[] param) {
		// True only when the statement ran and commit was marked; an exception leaves it false and
		// endTransaction rolls back.
		boolean ret = false;
		SQLiteDatabase sqlite = sqlitehelper.getWritableDatabase();
		sqlite.beginTransaction();
		try {
			if (sqlite != null && sqlite.isOpen() && !sqlite.isReadOnly()) {
				if (param != null && param.length > 0) {
					sqlite.execSQL(sql, param);
				}else{
					// Because the local is typed SQLiteDatabase, this test fails for any non-null
					// value and the instrumented execSQL runs.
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
				// Closing here means the shared helper reopens the database on the next call.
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
					// The nth params entry belongs to sql[n]; a null or empty entry runs that
					// statement without arguments, statements past the end of params are not run,
					// and more entries than statements throws an index error that turns into
					// false.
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
			// A null or empty statement array counts as success.
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Returns null when the database is not open, sql is null, or the query throws; otherwise the
	 * caller owns the returned cursor and must close it.
	 */
	public Cursor queryData(String sql,Object[] param){
		
		SQLiteDatabase sqlite = sqlitehelper.getReadableDatabase();
		Cursor cur = null;
		if(sqlite!=null&&sqlite.isOpen()){
			if(sql!=null){
				sqlite.beginTransaction();
				try{
					if(param!=null&&param.length>0){
						if(!(sqlite instanceof SQLiteDatabase)){
							// The cast requires param to be a String[] at runtime; any other array
							// type throws and null is returned.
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
				}catch(Exception e){
					System.out.println("异常");
				}finally{
					if(sqlite!=null){
						// Only the transaction ends here; unlike the write methods, the database
						// stays open.
						sqlite.endTransaction();
					}
				}
			}
		}
		return cur;
	}


	/**
	 * Passes a null cursor factory; onCreate runs only for a new database file, and onUpgrade only
	 * logs, so a higher version number does not alter existing tables.
	 */
	class SqliteHelper extends SQLiteOpenHelper {

		public SqliteHelper(Context context, String dbname, int version) {
			super(context, dbname, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL("Create table IF NOT EXISTS doctypetable( _id INTEGER PRIMARY KEY AUTOINCREMENT, documentType TEXT,nMainID TEXT)");
			}else {
				NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, 
						"Create table IF NOT EXISTS doctypetable( _id INTEGER PRIMARY KEY AUTOINCREMENT, documentType TEXT,nMainID TEXT)");
			}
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
