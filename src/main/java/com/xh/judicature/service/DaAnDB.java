/*
 * Bound at construction to one registered database by name, as CustomerDB.bind does. Reads collect
 * every row of a title into a map, and writes replace a single (title, biaoshi) row by delete then
 * insert. deleteDaan clears a whole paper.
 */
package com.xh.judicature.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/**
 * The answers a user has chosen in an unfinished paper, in the "daan" table of the customer
 * database: one row per question (biaoshi) of a paper (title), holding the selection in
 * Topic.getSelection's format, e.g. "A, C".
 */
public class DaAnDB {
	public static final String TABLE_NAME = "daan";
	public static final String ROWID = "rowid";
	public static final String BIAOSHI = "biaoshi";
	public static final String DAAN = "daan";
	public static final String TITLE = "title";

	DataBase dataBase;

	public DaAnDB(String dbName) {
		dataBase = DataBase.getDataBase(dbName);
	}

	/**
	 * Saved answers of one paper, keyed by biaoshi. Empty when none are saved.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, String> getDaAnSetByTitle(String title) {
		HashMap<String, String> result = (HashMap<String, String>) dataBase.query(TABLE_NAME, new String[] { BIAOSHI, DAAN },
				TITLE + "=?", new String[] { title }, null, null, null, new DataBase.QueryCall() {
					@Override
					public Object queryCall(SQLiteDatabase db, Cursor cursor) {
						HashMap<String, String> map = new HashMap<String, String>();
						while (cursor.moveToNext()) {
							// If two rows share a biaoshi, the one read last wins in the map.
							map.put(cursor.getString(cursor.getColumnIndex(BIAOSHI)), cursor.getString(cursor.getColumnIndex(DAAN)));
						}
						return map;
					}
				});
		// A null query result becomes an empty map, so callers never get null.
		return result == null ? new HashMap<String, String>() : result;
	}

	/**
	 * Keeps one row per (title, biaoshi). A null daan (nothing selected) removes the saved answer.
	 */
	public void addOrUpdateDaan(String title, String biaoshi, String daan) {
		// Deleting first gives replace behaviour without a unique index: saving "A" then "B" for
		// the same question leaves only "B".
		dataBase.delete(TITLE + "=? AND " + BIAOSHI + "=?", new String[] { title, biaoshi }, TABLE_NAME);
		if (daan != null) {
			ContentValues values = new ContentValues();
			values.put(TITLE, title);
			values.put(BIAOSHI, biaoshi);
			values.put(DAAN, daan);
			dataBase.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * Removes every saved answer of the paper.
	 */
	public int deleteDaan(String title) {
		// Returns the number of rows removed, 0 when the paper had none saved.
		return dataBase.delete(TITLE + "=?", new String[] { title }, TABLE_NAME);
	}
}
