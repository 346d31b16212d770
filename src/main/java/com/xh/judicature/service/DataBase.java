/*
 * Keeps a static registry of named SQLite files, one DataBase per name, each wrapping a
 * SQLiteOpenHelper that builds a fixed set of tables for the temp and audio files and none for the
 * sifa file. init must run first, because it stores the Context that recreate uses to build
 * helpers. Each one-shot method locks on its helper, opens the connection, hands off to the
 * overload that takes a DataBase, and closes the helper in a finally block. Those overloads use
 * the target's db field directly, so their caller must already have called open() and handles
 * transactions and closing.
 */
package com.xh.judicature.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class DataBase {

	/**
	 * This is passed to SQLiteOpenHelper as the schema version, so a file stored with a lower
	 * version runs onUpgrade on its next open.
	 */
	private final int DB_VERSION_LAST = 3;
	
	// 系统参数表
	private final String SYSTEM_CONFIG_DROP = "DROP TABLE IF EXISTS system_config;";
	/**
	 * Each CREATE is paired with a DROP IF EXISTS, and onCreate runs the drop first so that a
	 * leftover table cannot make the create fail.
	 */
	private final String SYSTEM_CONFIG_CREATE = "CREATE TABLE system_config (_id INTEGER PRIMARY KEY AUTOINCREMENT,sys_key text, sys_value TEXT);";

	// 卡点表
	private final String KINK_DROP = "DROP TABLE IF EXISTS kink;";
	private final String KINK_CREATE = "CREATE TABLE kink(rowid INTEGER PRIMARY KEY AUTOINCREMENT,topic_id text);";

	// 收藏表
	private final String FAVORITE_DROP = "DROP TABLE IF EXISTS favorite;";
	private final String FAVORITE_CREATE = "CREATE TABLE favorite(rowid INTEGER PRIMARY KEY AUTOINCREMENT,topic_id text);";
	
	// 最近选题表
	private final String TIME_DROP = "DROP TABLE IF EXISTS time;";
	private final String TIME_CREATE = "CREATE TABLE time(rowid INTEGER PRIMARY KEY AUTOINCREMENT,nian_juan text,time text);";
	
	// 选题答案表
	private final String DAAN_DROP = "DROP TABLE IF EXISTS daan;";
	private final String DAAN_CREATE = "CREATE TABLE daan(rowid INTEGER PRIMARY KEY AUTOINCREMENT,biaoshi text,daan text,title text);";
		
	// 错题本表
	private final String HISTORY_WRONG_DROP = "DROP TABLE IF EXISTS wrong;";
	private final String HISTORY_WRONG_CREATE = "CREATE TABLE wrong(rowid INTEGER PRIMARY KEY AUTOINCREMENT,biaoshi text,wrong_count int);";
	
	// 重点章节
	private final String IMPORTANT_DROP = "DROP TABLE IF EXISTS imparotant;";
	private final String IMPORTANT_CREATE = "CREATE TABLE imparotant(rowid INTEGER PRIMARY KEY AUTOINCREMENT,db_name text,db_rowId int,scope text);";
	
	// 迷你题
	private final String MINI_DROP = "DROP TABLE IF EXISTS minipercentage;";
	private final String MINI_CREATE = "CREATE TABLE minipercentage(rowid INTEGER PRIMARY KEY AUTOINCREMENT,tcount int,tpercentage int,juan text);";
	
	
	// 口诀收藏表
	private final String KOUJUE_DROP = "DROP TABLE IF EXISTS koujue_shoucang_info;";
	private final String KOUJUE_CREATE = "create table koujue_shoucang_info(_id integer PRIMARY KEY AUTOINCREMENT,KouJueId integer, Userid TEXT,Type TEXT, Title TEXT, Instruction TEXT, Explain TEXT, Related TEXT, Username TEXT, Downloadcount TEXT, Time TEXT);";
		
	// 音频表
	private final String audio_info_drop = "DROP TABLE IF EXISTS download_audio_info;";
	private final String audio_info_create = "create table download_audio_info(_id integer PRIMARY KEY AUTOINCREMENT,ID TEXT, fileoriname TEXT, tag TEXT, desc TEXT, filepath TEXT,paixu INTEGER,savepath TEXT);";
	
	// 音频下载数量表
	private final String total_count_drop = "DROP TABLE IF EXISTS download_total_count;";
	private final String total_count_create = "create table download_total_count(_id integer PRIMARY KEY AUTOINCREMENT, DownFileName TEXT);";

	// 播放进度表
	private final String play_info_drop = "DROP TABLE IF EXISTS play_info;";
	private final String play_info_create = "create table play_info(_id integer PRIMARY KEY AUTOINCREMENT,Progress TEXT, FileName TEXT);";

	// 口诀表
	private final String koujue_info_drop = "DROP TABLE IF EXISTS koujue_info;";
	private final String koujue_info_create = "create table koujue_info("
			+ "_id integer PRIMARY KEY AUTOINCREMENT,"
			+ "KouJueId TEXT,"
			+ "Type TEXT,"
			+ "TypeId TEXT,"
			+ "Title TEXT,"
			+ "Instruction TEXT,"
			+ "Explain TEXT,"
			+ "Related TEXT,"
			+ "Username TEXT,"
			+ " Downloadcount TEXT,"
			+ "Time TEXT,"
			+ "Flag TEXT,"
			+ "Errormsg TEXT,"
			+ "Userid TEXT" + ");";
	
	
	/**
	 * These names are registry keys and are also compared in onCreate and onUpgrade to choose
	 * tables. SIFA_DB and AUDIO_DB are not final, so changing them after init leaves the existing
	 * entries under the old names.
	 */
	public static String SIFA_DB = "sifa_new.sqlite";
	
	public final static String TEMP_DB = "temp.sqlite";
	
	public static String AUDIO_DB = "audio_new.db";
	
	public static String CUSTOM_DB = "";
	
	
	/**
	 * Only open() sets this, so it is null before the first open and the overloads that take a
	 * DataBase then fail.
	 */
	SQLiteDatabase db;
	
	/**
	 * recreate and remove synchronize on the class, while getDataBase reads the map without
	 * locking.
	 */
	private static Map<String, DataBase> dataBaseMap = new HashMap<String, DataBase>();

	public DatabaseHelper DBHelper;
	
	/**
	 * Stored by init and used by every later recreate; a recreate before init builds its helper
	 * with a null Context.
	 */
	static Context context;

	/**
	 * Building the helper does not open the file; the first open() does, and that is when onCreate
	 * or onUpgrade runs.
	 */
	protected DataBase(Context c, String dbname) {
		DBHelper = new DatabaseHelper(c, dbname);
	}

	/**
	 * Returns null for a name that is not registered, either because it was never registered or
	 * because remove dropped it.
	 */
	public static DataBase getDataBase(String dbname) {
		return dataBaseMap.get(dbname);
	}

	public static void init(Context c) {
		context = c;
		recreate(SIFA_DB);
		
		recreate(TEMP_DB);
		
		recreate(AUDIO_DB);
	}

	/**
	 * Closes any instance already registered under this name and replaces it, so code still
	 * holding the old instance holds a closed helper. The new instance opens lazily.
	 */
	public synchronized static DataBase recreate(String dbname) {

		DataBase dataBase = dataBaseMap.get(dbname);
		if (dataBase != null) {
			dataBase.close();
		}

		DataBase newDataBase = new DataBase(context, dbname);
		dataBaseMap.put(dbname, newDataBase);
		return newDataBase;
	}

	public synchronized static void remove(String dbname) {
		DataBase dataBase = dataBaseMap.get(dbname);
		if (dataBase != null) {
			dataBase.close();
			dataBaseMap.remove(dbname);
		}
	}
	
	
	class DatabaseHelper extends SQLiteOpenHelper {

		String dbName;

		DatabaseHelper(Context context, String dbname) {
			super(context, dbname, null, DB_VERSION_LAST);
			dbName = dbname;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// No tables are created for the sifa file, and none for a name that matches none of
			// the three.
			if (SIFA_DB.equals(dbName)) {
				//do nothing
			}else if(TEMP_DB.equals(dbName)){

				// 系统参数
				db.execSQL(SYSTEM_CONFIG_DROP);
				db.execSQL(SYSTEM_CONFIG_CREATE);
				
				// 卡点
				db.execSQL(KINK_DROP);
				db.execSQL(KINK_CREATE);
				
				// 收藏
				db.execSQL(FAVORITE_DROP);
				db.execSQL(FAVORITE_CREATE);
				
				// 最近选题
				db.execSQL(TIME_DROP);
				db.execSQL(TIME_CREATE);
				
				// 选题答案
				db.execSQL(DAAN_DROP);
				db.execSQL(DAAN_CREATE);
				
				// 错题本
				db.execSQL(HISTORY_WRONG_DROP);
				db.execSQL(HISTORY_WRONG_CREATE);
				
				// 重点章节
				db.execSQL(IMPORTANT_DROP);
				db.execSQL(IMPORTANT_CREATE);
				
				// 迷你题
				db.execSQL(MINI_DROP);
				db.execSQL(MINI_CREATE);
				
				// 口诀收藏表
				db.execSQL(KOUJUE_DROP);
				db.execSQL(KOUJUE_CREATE);
				
				// 口诀表
				db.execSQL(koujue_info_drop);
				db.execSQL(koujue_info_create);
			}else if(AUDIO_DB.equals(dbName)){
				// 音频列表
				db.execSQL(audio_info_drop);
				db.execSQL(audio_info_create);
				
				//音频下载数量
				db.execSQL(total_count_drop);
				db.execSQL(total_count_create);
				
				// 播放进度
				db.execSQL(play_info_drop);
				db.execSQL(play_info_create);
			}
			

		}


		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// The cases fall through. From version 1, onCreate drops and rebuilds every table of
			// this file, and then the case 2 step runs too. From version 2, only the audio file's
			// download_audio_info is dropped and rebuilt, losing its rows. So an audio file at
			// version 1 rebuilds that table twice.
			switch (oldVersion) {
			
				case 1:
					onCreate(db);
					
				case 2:
					
					if (AUDIO_DB.equals(dbName)) {
						// 音频列表
						db.execSQL(audio_info_drop);
						db.execSQL(audio_info_create);
					}
				default:
					break;
			}

		}
	}

	
	
	public SQLiteDatabase open() throws SQLException {
		// Reuses a handle that is still open; getWritableDatabase may run onCreate or onUpgrade on
		// first use.
		if (db == null || !db.isOpen()) {
			db = DBHelper.getWritableDatabase();
		}
		return db;
	}
	

	/**
	 * 开始事务
	 */
	public void beginTransaction() {
		// Works on db directly, so open() must come first. The one-shot methods close the helper
		// in their finally block, so calling one between beginTransaction and endTransaction
		// closes the database the transaction runs on.
		db.beginTransaction();
	}
	
	
	/**
	 * 设置事务成功
	 */
	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}
	
	
	
	/**
	 * 结束事务
	 */
	public void endTransaction() {
		db.endTransaction();
	}

	public void close() {
		DBHelper.close();
	}

	
	

	public long rawCount(String table_name, String where, String[] selectionArgs) {
		synchronized (DBHelper) {
			Cursor cursor = null;
			// Stays -1 only if the cursor has no first row. The where text is appended as it
			// stands, so table "wrong" with "wrong_count > ?" gives SELECT COUNT(*) FROM wrong
			// where wrong_count > ?. Exceptions are not caught, but the cursor and helper are
			// still closed.
			long returnCount = -1;
			try {
				String sql = "SELECT COUNT(*) FROM " + table_name;
				if (!TextUtils.isEmpty(where)) {
					sql += " where " + where;
				}
				SQLiteDatabase database = open();
				cursor = database.rawQuery(sql, selectionArgs);
				if (cursor.moveToFirst()) {
					returnCount = cursor.getLong(0);
				}
				
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				close();
			}

			return returnCount;
		}
	}
	
	/**
	 * 查询语句
	 * 
	 * @param querySql
	 * @param selectionArgs
	 * @param queryCall
	 * @return
	 */
	public Object rawQuery(String querySql, String[] selectionArgs, QueryCall queryCall) {
		synchronized (DBHelper) {
			Cursor cursor = null;
			Object returnObject = null;
			try {
				SQLiteDatabase database = open();
				cursor = database.rawQuery(querySql, selectionArgs);
				// The callback must read all it needs before returning, because the cursor and
				// helper are closed right after. Any exception, including one the callback throws,
				// is printed and leaves the result null.
				returnObject = queryCall.queryCall(database, cursor);
			} catch (Exception e) {
				System.out.println(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
			return returnObject;
		}
	}
	
	/**
	 * 查询语句（事务用）
	 * 
	 * @param dataBase
	 * @param querySql
	 * @param selectionArgs
	 */
	public void rawQuery(DataBase dataBase, String querySql, String[] selectionArgs) throws SQLException {
		synchronized (DBHelper) {
			// No callback reads the result, so the cursor is closed at once.
			dataBase.db.rawQuery(querySql, selectionArgs).close();
		}
	}
	
	/**
	 * 查询语句（事务用）
	 * 
	 * @param querySql
	 * @param selectionArgs
	 * @param queryCall
	 * @return
	 */
	public Object rawQuery(DataBase dataBase, String querySql, String[] selectionArgs, QueryCall queryCall) {
		synchronized (DBHelper) {
			// The cursor goes to the callback and is not closed here, so the callback owns it. The
			// lock taken is this instance's helper, even when dataBase is another instance.
			Object returnObject = queryCall.queryCall(dataBase.db,dataBase.db.rawQuery(querySql, selectionArgs));
			return returnObject;
		}
	}
	
	/**
	 * 删除
	 * 
	 * @param whereClause
	 *            删除的条件
	 * @param whereArgs
	 *            删除的条件值
	 * @return
	 */
	public int delete(String whereClause, String[] whereArgs, String tableName) {
		synchronized (DBHelper) {
			try {
				// Opening first sets db, which the delegated call reads. Exceptions reach the
				// caller after the finally closes the helper. insert, update and execSQL below
				// follow the same open, delegate and close steps.
				open();
				return delete(this, whereClause, whereArgs, tableName);
			} finally {
				close();
			}
		}
	}
	

	/**
	 * 删除（事务用）
	 * 
	 * @param dataBase
	 *            数据库
	 * @param whereClause
	 *            删除的条件
	 * @param whereArgs
	 *            删除的条件值
	 * @return
	 */
	public int delete(DataBase dataBase, String whereClause, String[] whereArgs, String tableName) {
		synchronized (DBHelper) {
			// Returns the number of rows deleted.
			return dataBase.db.delete(tableName, whereClause, whereArgs);
		}
	}

	
	
	/**
	 * 插入
	 * 
	 * @param table
	 * @param nullColumnHack
	 * @param values
	 * @return
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		synchronized (DBHelper) {
			try {
				open();
				return insert(this, table, nullColumnHack, values);
			} finally {
				close();
			}
		}

	}


	/**
	 * 插入（事务用）
	 * 
	 * @param dataBase
	 *            数据库
	 * @param table
	 * @param nullColumnHack
	 * @param values
	 * @return
	 */
	public long insert(DataBase dataBase, String table, String nullColumnHack, ContentValues values) {
		synchronized (DBHelper) {
			// Returns the new row id, or -1 if the insert fails.
			return dataBase.db.insert(table, nullColumnHack, values);
		}
	}
	
	
	
	
	public int update(String table, String whereClause, String[] whereArgs,
			ContentValues values) {
		synchronized (DBHelper) {
			try {
				open();
				return update(this, table, whereClause, whereArgs, values);
			} finally {
				close();
			}
		}
	}
	
	
	

	/**
	 * 更新（事务用）
	 * 
	 * @param dataBase
	 *            数据库
	 * @param table
	 * @param whereClause
	 *            更新的条件
	 * @param whereArgs
	 *            更新的条件值
	 * @return
	 */
	public int update(DataBase dataBase, String table, String whereClause, String[] whereArgs,
			ContentValues values) {
		synchronized (DBHelper) {
			// Here values move to the second argument, the order that SQLiteDatabase.update
			// expects. Returns the number of rows changed.
			return dataBase.db.update(table, values, whereClause,whereArgs);
		}
	}
	
	
	/**
	 * 执行SQL
	 * 
	 * @param sql
	 *            SQL
	 */
	public void execSQL(String sql) {
		synchronized (DBHelper) {
			try {
				open();
				execSQL(this, sql);
			} finally {
				close();
			}
		}
	}
	
	

	/**
	 * 执行SQL（事务用）
	 * 
	 * @param dataBase
	 *            数据库
	 * @param sql
	 *            SQL
	 */
	public void execSQL(DataBase dataBase, String sql) {
		synchronized (DBHelper) {
			dataBase.db.execSQL(sql);
		}
	}
	
	
	/**
	 * 查询
	 * 
	 * @param distinct
	 * @param table
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param limit
	 * @param queryCall
	 * @return
	 */
	public Object query(boolean distinct, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit, QueryCall queryCall) {

		synchronized (DBHelper) {
			Cursor cursor = null;
			try {
				SQLiteDatabase database = open();
				cursor = database
						.query(distinct, table, columns, selection, selectionArgs, groupBy, having,
								orderBy, limit);

				// The result is computed before the finally closes the cursor and helper, so a
				// callback that returned the cursor itself would hand back a closed cursor. On an
				// exception the method goes on to return null.
				return queryCall.queryCall(database, cursor);
			} catch (Exception e) {
				System.out.println(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
			return null;
		}
	}

	/**
	 * 查询
	 * 
	 * @param table
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param limit
	 * @param queryCall
	 * @return
	 */
	public Object query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit, QueryCall queryCall) {
		// This is the non-distinct form; the shorter overload below also passes a null limit.
		return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy,
				limit, queryCall);
	}
	
	
	/**
	 * 查询
	 * @param table
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param queryCall
	 * @return
	 */
	public Object query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, QueryCall queryCall){
		return query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null, queryCall);
	}

	public interface QueryCall {
		/**
		 * Receives the open database and the query's cursor. In the one-shot query methods, the
		 * cursor is valid only during this call.
		 */
		public Object queryCall(SQLiteDatabase database, Cursor cursor);
	}
}
