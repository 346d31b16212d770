/*
 * Reads outline rows from the DaGang table of one registered DataBase: the sorted subject list,
 * the outline of one subject, the outline of rows that carry importance marks, and a toast text.
 * Both outline readers group rows into an insertion-ordered map keyed by chapter title, and attach
 * to each JiangYi the ranges that CustomerDB's importance map holds for its row id. Every read
 * goes through DataBase's one-shot methods, which close the cursor as soon as the callback
 * returns, so each callback builds its full result first.
 */
package com.xh.judicature.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.xh.judicature.view.JiangYi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class DaGangDB {

	// 大纲的表名
	public static final String TABLE_NAME = "DaGang";
	// 大纲的id
	public static final String ROWID = "rowID";

	// 章
	public static final String ZHANG = "zhang";
	// 章名称
	public static final String ZHANGMINGCHENG = "zhangmingcheng";
	// 节
	public static final String JIE = "jie";
	// 节名称
	public static final String JIEMINGCHENG = "jiemingcheng";
	// 大纲内容
	public static final String NEIRONG = "neirong";
	// 科目
	public static final String KEMU = "kemu";

	// 是否可见
	public static final String ISSHOW = "availabe";

	DataBase dataBase;

	public DaGangDB(String DBNAME) {
		// This is null unless DataBase.init or DataBase.recreate registered this name beforehand,
		// and every method here then fails.
		dataBase = DataBase.getDataBase(DBNAME);
	}
	


	/**
	 * 获取大纲科目列表
	 * 
	 * @return 大纲科目列表
	 */
	public ArrayList<String> getDirectory() {
		

		// Selects the distinct subject values, sorted by subject. DataBase.query catches any
		// exception and returns null, so on failure callers get null rather than an empty list.
		return (ArrayList<String>) dataBase.query(true, TABLE_NAME, new String[] { KEMU }, null, null,
				null, null,  KEMU, null,new DataBase.QueryCall() {

					@Override
					public Object queryCall(SQLiteDatabase database, Cursor cursor) {
						ArrayList<String> returnValue = new ArrayList<String>();
						while (cursor.moveToNext()) {
							returnValue.add(cursor.getString(cursor.getColumnIndex(KEMU)));
						}
						return returnValue;
					}
				});
		
	}

	/**
	 * 获取大纲
	 * 
	 * @return 大纲
	 */
	public LinkedHashMap<String, LinkedList<JiangYi>> getDaGangMapByKemu(String kemu) {

		// 选择查询
		HashMap<String, String> importMap = CustomerDB.getImportantDB().getImportantMap(TABLE_NAME);

		// Reads only the given subject's rows with flag=1, availabe=0 and status=0, with the
		// subject bound as a parameter. There is no ORDER BY, so chapters and sections come in
		// whatever order SQLite returns.
		String sqlStr = "SELECT " + ZHANG + "," + ZHANGMINGCHENG + "," + ROWID + "," + KEMU + "," + JIE + ","
				+ JIEMINGCHENG + "," + NEIRONG + " FROM " + TABLE_NAME + " WHERE " + KEMU + "=? and flag=1 and "
				+ ISSHOW + "=0" + " and status=0";
		return (LinkedHashMap<String, LinkedList<JiangYi>>)dataBase.rawQuery(sqlStr, new String[] { kemu }, new DataBase.QueryCall() {

					@Override
					public Object queryCall(SQLiteDatabase database, Cursor cursor) {
						// Each key is the chapter number and chapter name joined by one space, so
						// "3" and "Contracts" give "3 Contracts". Chapters keep the order in which
						// their first row appears.
						LinkedHashMap<String, LinkedList<JiangYi>> daGangList = new LinkedHashMap<String, LinkedList<JiangYi>>();
						while (cursor.moveToNext()) {

							String zhang = cursor.getString(cursor.getColumnIndex(ZHANG));
							String zhangNeirong = cursor.getString(cursor.getColumnIndex(ZHANGMINGCHENG));

							// 用于展开左边栏目名称
							String title = zhang + " " + zhangNeirong;

							if (!daGangList.containsKey(title)) {
								daGangList.put(title, new LinkedList<JiangYi>());
							}

							String rowId = cursor.getString(cursor.getColumnIndex(ROWID));
							JiangYi jiangYi = new JiangYi(rowId, cursor.getString(cursor.getColumnIndex(KEMU)), zhang,
									zhangNeirong, cursor.getString(cursor.getColumnIndex(JIE)),
									cursor.getString(cursor.getColumnIndex(JIEMINGCHENG)),
									cursor.getString(cursor.getColumnIndex(NEIRONG)));
							// The value is a comma-separated list of start-end pairs, so
							// "3-10,20-25" adds the marks {3,10} and {20,25}. A segment with no
							// "-" or with a non-number throws; DataBase.rawQuery catches it and
							// the whole call returns null.
							String scope = importMap.get(rowId);
							if (!TextUtils.isEmpty(scope)) {
								String[] ranges = scope.split(",");
								for (String s : ranges) {
									String[] bounds = s.split("-");
									jiangYi.addMark(new int[] { Integer.valueOf(bounds[0]),
											Integer.valueOf(bounds[1]) });
								}
							}

							daGangList.get(title).add(jiangYi);
						}
						return daGangList;
					}
				});
	

		
	}

	/**
	 * 获取大纲
	 * 
	 * @return 大纲
	 */
	public LinkedHashMap<String, LinkedList<JiangYi>> getDaGangMap() {

		// 选择查询
		HashMap<String, String> importMap = CustomerDB.getImportantDB().getImportantMap(TABLE_NAME);

		// Reads across all subjects, but only rows whose rowID is a key of the importance map,
		// through the IN list that CustomerDB.getStrByCollection builds; the same three filters
		// apply.
		String sqlStr = "SELECT " + ZHANG + "," + ZHANGMINGCHENG + "," + ROWID + "," + KEMU + "," + JIE + ","
				+ JIEMINGCHENG + "," + NEIRONG + " FROM " + TABLE_NAME + " where " + ROWID + " in "
				+ CustomerDB.getStrByCollection(importMap.keySet()) + " and flag=1 and " + ISSHOW + "=0"
				+ " and status=0";
		

		return (LinkedHashMap<String, LinkedList<JiangYi>>) dataBase.rawQuery(sqlStr, null, new DataBase.QueryCall() {

					@Override
					public Object queryCall(SQLiteDatabase database, Cursor cursor) {
						// Grouping and mark parsing repeat getDaGangMapByKemu step for step.
						LinkedHashMap<String, LinkedList<JiangYi>> daGangList = new LinkedHashMap<String, LinkedList<JiangYi>>();
						while (cursor.moveToNext()) {

							String zhang = cursor.getString(cursor.getColumnIndex(ZHANG));
							String zhangNeirong = cursor.getString(cursor.getColumnIndex(ZHANGMINGCHENG));

							// 用于展开左边栏目名称
							String title = zhang + " " + zhangNeirong;

							if (!daGangList.containsKey(title)) {
								daGangList.put(title, new LinkedList<JiangYi>());
							}

							String rowId = cursor.getString(cursor.getColumnIndex(ROWID));
							JiangYi jiangYi = new JiangYi(rowId, cursor.getString(cursor.getColumnIndex(KEMU)), zhang,
									zhangNeirong, cursor.getString(cursor.getColumnIndex(JIE)),
									cursor.getString(cursor.getColumnIndex(JIEMINGCHENG)),
									cursor.getString(cursor.getColumnIndex(NEIRONG)));
							String scope = importMap.get(rowId);
							if (!TextUtils.isEmpty(scope)) {
								String[] ranges = scope.split(",");
								for (String s : ranges) {
									String[] bounds = s.split("-");
									jiangYi.addMark(new int[] { Integer.valueOf(bounds[0]),
											Integer.valueOf(bounds[1]) });
								}
							}

							daGangList.get(title).add(jiangYi);
						}
						return daGangList;
					}
				});
		
	}

	public String getToastMsg() {
		
		// Reads tValue for the dagang_empty_toast key. The callback returns a built-in default
		// when no row matches, but if the query throws, DataBase.query returns null.
		return (String) dataBase.query(true, "toast", new String[] { "tValue" }, "tKey = 'dagang_empty_toast'",
				null, null, null, null, null,new DataBase.QueryCall() {
					
					@Override
					public String queryCall(SQLiteDatabase database, Cursor cursor) {
						String toast = "敬请期待";
						if (cursor.moveToFirst()) {
							toast = cursor.getString(0);
						}
						return toast;
					}
				});
		
	}

}
