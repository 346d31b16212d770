/*
 * Wraps a registered DataBase. getVersion runs one SELECT through rawQuery, and setVersion creates
 * the table if needed, empties it and inserts the new value, so the table keeps a single row.
 */
package com.xh.judicature.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Version number of a question bank, kept in the bank itself: table db_version, one row, column
 * version (an integer; a higher number is a newer bank). PRAGMA user_version is not used because
 * DataBase's helper owns it. A bank without the table reads as version 0.
 */
public class DBVersion {
	public static final String TABLE_NAME = "db_version";
	public static final String VERSION = "version";

	DataBase dataBase;

	/**
	 * dbname must already be registered in DataBase (init or recreate).
	 */
	public DBVersion(String dbname) {
		dataBase = DataBase.getDataBase(dbname);
	}

	/**
	 * The bank's version, 0 when the table or its row is missing.
	 */
	public int getVersion() {
		Object version = dataBase.rawQuery("SELECT " + VERSION + " FROM " + TABLE_NAME + " LIMIT 1", null,
				new DataBase.QueryCall() {
					@Override
					public Object queryCall(SQLiteDatabase db, Cursor cursor) {
						// An empty table gives 0, like a missing one.
						return cursor.moveToFirst() ? cursor.getInt(0) : 0;
					}
				});
		// A null query result maps to 0 as well.
		return version == null ? 0 : (Integer) version;
	}

	/**
	 * Stores version as the bank's version, creating the table when it is missing.
	 */
	public void setVersion(int version) {
		dataBase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + VERSION + " INTEGER);");
		// Emptying the table first makes a repeated call replace rather than add: setVersion(3)
		// then setVersion(4) leaves one row holding 4.
		dataBase.delete(null, null, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put(VERSION, version);
		dataBase.insert(TABLE_NAME, null, values);
	}
}
