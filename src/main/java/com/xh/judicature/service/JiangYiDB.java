/*
 * Reads lecture-note rows from the JiangYi table and groups them into JiangYi objects by chapter.
 * A LinkedHashMap keeps chapters in the order their first row arrives. Before each query, the
 * marks stored in ImportantDB under this table's name are loaded and attached to each matching
 * object as int pairs. Both grouping queries keep only rows with flag=1, availabe=0 and status=0.
 * One variant filters by law name; the other returns only rows that have marks.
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

/**
 * 讲义
 */
public class JiangYiDB {

	DataBase dataBase;

	/**
	 * 表名
	 */
	public static final String TABLE_NAME = "JiangYi";
	/**
	 * 对象标识
	 */
	public static final String ROWID = "rowID";
	/**
	 * 讲义法律
	 */
	public static final String FALV = "falv";
	/**
	 * 讲义章节
	 */
	public static final String ZHANG = "zhangjie";

	/**
	 * 章标题
	 */
	public static final String ZHANGNAME = "zhangjiebiaoti";

	/**
	 * 讲义小节
	 */
	public static final String JIE = "jie";
	/**
	 * 讲义小节标题
	 */
	public static final String JIENAME = "xiaojiebiaoti";
	/**
	 * 讲义内容
	 */
	public static final String NEIRONG = "neirong";

	public JiangYiDB(String DBNAME) {
		dataBase = DataBase.getDataBase(DBNAME);
	}

	/**
	 * Collects the FALV value of each returned row, in cursor order; the true flag and FALV
	 * argument are passed through to DataBase.query.
	 */
	public ArrayList<String> getDirectory() {
		return (ArrayList<String>) dataBase.query(true, TABLE_NAME,
				new String[] { FALV }, null, null, null, null, FALV, null,
				new DataBase.QueryCall() {

					@Override
					public Object queryCall(SQLiteDatabase sqLiteDatabase,
							Cursor c) {
						ArrayList<String> result = new ArrayList<String>();
						while (c.moveToNext()) {
							result.add(c.getString(c
									.getColumnIndex(FALV)));
						}
						return result;
					}
				});
	}

	public LinkedHashMap<String, LinkedList<JiangYi>> getJiangYiMapByKemu(
			final String flavName) {
		// Marks are read before the main query, keyed by row ID, so each object can be given its
		// ranges while its row is read.
		final HashMap<String, String> importMap = CustomerDB.getImportantDB()
				.getImportantMap(TABLE_NAME);
		StringBuilder sqlStr = new StringBuilder();
		// The law name is bound through the "?" argument rather than written into the SQL text.
		sqlStr.append("SELECT ") .append(ZHANG).append(",").append(ZHANGNAME).append(",")
				.append(ROWID).append(",").append(FALV).append(",")
				.append(JIE).append(",").append(JIENAME).append(",")
				.append(NEIRONG).append(" FROM ").append(TABLE_NAME)
				.append(" WHERE ").append(FALV).append("=?")
				.append(" and flag=1 and availabe=0 and status=0");
		return (LinkedHashMap<String, LinkedList<JiangYi>>) dataBase.rawQuery(
				sqlStr.toString(),new String[]{flavName},
				new DataBase.QueryCall() {

					@Override
					public Object queryCall(SQLiteDatabase sqLiteDatabase,
							Cursor c) {
						LinkedHashMap<String, LinkedList<JiangYi>> result = new LinkedHashMap<String, LinkedList<JiangYi>>();
						while (c.moveToNext()) {
							String zhang = c
									.getString(c.getColumnIndex(ZHANG));
							String zhangNeirong = c.getString(c
									.getColumnIndex(ZHANGNAME));
							// The key is chapter number plus a space plus chapter title, for
							// example "1" and "Intro" give "1 Intro"; rows with the same key share
							// one list.
							String title = zhang + " " + zhangNeirong;
							if (!result.containsKey(title)) {
								result.put(title, new LinkedList<JiangYi>());
							}
							String rowId = c.getString(c.getColumnIndex(ROWID));
							JiangYi jiangYi = new JiangYi(rowId, c.getString(c
									.getColumnIndex(FALV)), zhang,
									zhangNeirong, c.getString(c
											.getColumnIndex(JIE)), c
											.getString(c
													.getColumnIndex(JIENAME)), c
													.getString(c
															.getColumnIndex(NEIRONG)));
							// Scope text such as "3-7,10-12" gives addMark([3,7]) and then
							// addMark([10,12]); each piece must be two integers joined by "-".
							String scope = importMap.get(rowId);
							if (!TextUtils.isEmpty(scope)) {
								String[] ranges = scope.split(",");
								for (String s : ranges) {
									String[] bounds = s.split("-");
									jiangYi.addMark(new int[] {
											Integer.valueOf(bounds[0]),
											Integer.valueOf(bounds[1]) });
								}
							}
							result.get(title).add(jiangYi);
						}
						return result;
					}
				});
	}
	
	/**
	 * Returns only rows whose ID has stored marks, across all law names.
	 */
	public LinkedHashMap<String, LinkedList<JiangYi>> getJiangYiMapByKemu() {
		final HashMap<String, String> importMap = CustomerDB.getImportantDB()
				.getImportantMap(TABLE_NAME);
		StringBuilder sqlStr = new StringBuilder();
		sqlStr.append("SELECT ") .append(ZHANG).append(",").append(ZHANGNAME).append(",")
				.append(ROWID).append(",").append(FALV).append(",")
				.append(JIE).append(",").append(JIENAME).append(",")
				.append(NEIRONG).append(" FROM ").append(TABLE_NAME)
				.append(" where ").append(ROWID).append(" in ")
				.append(CustomerDB.getStrByCollection(importMap.keySet()))
				.append(" and flag=1 and availabe=0 and status=0");
		// The IN list is built into the SQL text from the mark keys by
		// CustomerDB.getStrByCollection, so rawQuery gets no bind arguments.
		return (LinkedHashMap<String, LinkedList<JiangYi>>) dataBase.rawQuery(
				sqlStr.toString(), null,
				new DataBase.QueryCall() {

					@Override
					public Object queryCall(SQLiteDatabase sqLiteDatabase,
							Cursor c) {
						LinkedHashMap<String, LinkedList<JiangYi>> result = new LinkedHashMap<String, LinkedList<JiangYi>>();
						while (c.moveToNext()) {
							String zhang = c
									.getString(c.getColumnIndex(ZHANG));
							String zhangNeirong = c.getString(c
									.getColumnIndex(ZHANGNAME));
							// Keys use the chapter title alone, so chapters with the same title
							// from different laws go into one list.
							String title = zhangNeirong;
							if (!result.containsKey(title)) {
								result.put(title, new LinkedList<JiangYi>());
							}
							String rowId = c.getString(c.getColumnIndex(ROWID));
							JiangYi jiangYi = new JiangYi(rowId, c.getString(c
									.getColumnIndex(FALV)), zhang,
									zhangNeirong, c.getString(c
											.getColumnIndex(JIE)), c
											.getString(c
													.getColumnIndex(JIENAME)), c
													.getString(c
															.getColumnIndex(NEIRONG)));
							// Parses the scope the same way as the filtered variant, one addMark
							// call per "start-end" piece.
							String scope = importMap.get(rowId);
							if (!TextUtils.isEmpty(scope)) {
								String[] ranges = scope.split(",");
								for (String s : ranges) {
									String[] bounds = s.split("-");
									jiangYi.addMark(new int[] {
											Integer.valueOf(bounds[0]),
											Integer.valueOf(bounds[1]) });
								}
							}
							result.get(title).add(jiangYi);
						}
						return result;
					}
				});
	}
	
}
