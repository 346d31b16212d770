/*
 * Stores marked ranges for rows of other tables, keyed by a table name (DBNAME) and a row ID
 * (DBROWID). Ranges are saved in SCOPE as text such as "3-7,10-12". addOrUpdate writes that text,
 * and getImportantMap returns it per row ID for readers to parse back into pairs.
 */
package com.xh.judicature.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ImportantDB {

	DataBase dataBase;

	public static final String TABLE_NAME = "imparotant";

	public static final String DBNAME = "db_name";

	public static final String DBROWID = "db_rowId";

	public static final String SCOPE = "scope";

	public static final String ROWID = "rowid";

	/**
	 * The parameter hides the DBNAME column constant; here it names the database opened through
	 * DataBase.getDataBase, not a column value.
	 */
	public ImportantDB(String DBNAME) {
		dataBase = DataBase.getDataBase(DBNAME);
	}

	/**
	 * The cast depends on DataBase.query returning the object that the callback builds; a row ID
	 * stored more than once is kept once.
	 */
	public HashSet<String> getImportantSet(String dbName) {
		// The set holds the DBROWID values stored under dbName.
		return (HashSet<String>) dataBase.query(TABLE_NAME,
				new String[] { DBROWID }, DBNAME + "=?", new String[] { dbName }, null, null, null,
				new DataBase.QueryCall() {

					@Override
					public Object queryCall(SQLiteDatabase sqLiteDatabase,
							Cursor c) {
						HashSet<String> result = new HashSet<String>();
						while (c.moveToNext()) {
							result.add(c.getString(c.getColumnIndex(DBROWID)));
						}
						return result;
					}
				});
	}

	public HashMap<String, String> getImportantMap(String dbName) {
		return (HashMap<String, String>) dataBase.query(TABLE_NAME,new String[]{DBROWID,SCOPE},DBNAME+"=?",new String[]{dbName},null,null,null,new DataBase.QueryCall() {
			
			@Override
			public Object queryCall(SQLiteDatabase sqLiteDatabase, Cursor c) {
				HashMap<String, String> result = new HashMap<String, String>();
				while (c.moveToNext()) {
					// Maps row ID to its raw scope text; if a row ID appears twice, the later row
					// wins.
					result.put(c.getString(c.getColumnIndex(DBROWID)),c.getString(c.getColumnIndex(SCOPE)));
				}
				return result;
			}
		});
	}

	public void addOrUpdate(String dbName, String rowId,
			ArrayList<int[]> scopes) {
		// Joins each pair as "start-end," and then drops the final comma: [[3,7],[10,12]] gives
		// "3-7,10-12", and an empty list gives "".
		StringBuffer buffer = new StringBuffer();
		for (int[] n : scopes) {
			buffer.append(n[0] + "-" + n[1] + ",");
		}
		if (buffer.length() > 0) {
			buffer.deleteCharAt(buffer.length() - 1);
		}
		ContentValues values = new ContentValues();
		values.put(SCOPE, buffer.toString());
		// Tries an update first; when no row matched (ret is 0), the key columns are added to the
		// same values and a new row is inserted.
		int ret=dataBase.update(TABLE_NAME, DBNAME + "=? AND " + DBROWID
				+ "=?", new String[] { dbName, rowId }, values);
		if(ret==0){
			values.put(DBNAME, dbName);
			values.put(DBROWID, rowId);
			dataBase.insert(TABLE_NAME, null, values);
		}
	}

	public void clearTable(String dbName) {
		// Deletes every mark stored under dbName, whatever the row ID.
		dataBase.delete(DBNAME + "=?", new String[] { dbName }, TABLE_NAME);
	}

	public void clear(String dbName, String rowId) {
		dataBase.delete(DBNAME + "=? AND " + DBROWID + "=?", new String[] {
				dbName, rowId }, TABLE_NAME);
	}
}
