/*
 * Stores one timestamp per nian and juan pair in the "time" table. getTitle joins the pair into
 * one key, and every read, insert, update and delete matches on that key through the shared
 * DataBase helper.
 */
package com.xh.judicature.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;

public class TimeDB {
	public static final String TABLE_NAME = "time";

	public static final String ROWID = "rowid";
	public static final String TITLE = "nian_juan";
	public static final String TIME = "time";

	DataBase dataBase;

	public TimeDB(String dataBaseName) {
		dataBase = DataBase.getDataBase(dataBaseName);
	}

	public long getTimeByTitle(String nian, String juan) {
		// The callback returns 0 when no row matches, so 0 means no time is stored for the pair.
		// The long result is boxed, which lets the Long cast succeed.
		return (Long) dataBase.query(TABLE_NAME, new String[] { TIME }, TITLE + "=?", new String[] { getTitle(nian, juan) },
				null, null, null, new DataBase.QueryCall() {
					@Override
					public Object queryCall(SQLiteDatabase db, Cursor cursor) {
						long result = 0;
						if (cursor.moveToFirst()) {
							result = cursor.getLong(cursor.getColumnIndex(TIME));
						}
						return result;
					}
				});
	}

	@SuppressWarnings("unchecked")
	public HashSet<String> getTimeList() {
		return (HashSet<String>) dataBase.query(TABLE_NAME, new String[] { TITLE }, null, null, null, null, null,
				new DataBase.QueryCall() {
					@Override
					public Object queryCall(SQLiteDatabase db, Cursor cursor) {
						HashSet<String> result = new HashSet<String>();
						// Collects the title column of every row. The set drops repeated titles.
						while (cursor.moveToNext()) {
							result.add(cursor.getString(cursor.getColumnIndex(TITLE)));
						}
						return result;
					}
				});
	}

	/**
	 * Inserts without looking for an existing row with this title; updateTime is the call that
	 * changes a stored row.
	 */
	public long addTime(String nian, String juan, String time) {
		ContentValues cova = new ContentValues();
		cova.put(TITLE, getTitle(nian, juan));
		cova.put(TIME, time);
		return dataBase.insert(TABLE_NAME, null, cova);
	}

	public long updateTime(String nian, String juan, String time) {
		ContentValues cova = new ContentValues();
		cova.put(TIME, time);
		return dataBase.update(TABLE_NAME, TITLE + "=?", new String[] { getTitle(nian, juan) }, cova);
	}

	public int deleteTime(String nian, String juan) {
		return dataBase.delete(TITLE + "=?", new String[] { getTitle(nian, juan) }, TABLE_NAME);
	}

	public String getTitle(String nian, String juan) {
		// For example, nian "a" and juan "b" give "a_b". A null part becomes the text "null".
		return new StringBuilder(String.valueOf(nian)).append("_").append(juan).toString();
	}

}
