/*
 * Serves two uses: a per-juan running average score kept in the minipercentage table of the
 * customer database, and question lookups against Kaoshi in SIFA_DB for mini papers. MiniService
 * calls getFlagIdList once per tixingFlag to get candidate rowIDs, then getTopicListByRowIds to
 * load the chosen rows as Topic objects marked with favorite and kink status. updateNewPercentage
 * reads the stored average, recomputes it and replaces the row.
 */
package com.xh.judicature.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.xh.judicature.service.DataBase.QueryCall;
import com.xh.judicature.view.Topic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

public class MiniDB {
	DataBase dataBase;
	public static final String TABLE_NAME = "minipercentage";
	public static final String TEMP_COUNT = "tcount";
	public static final String TEMP_PERCENTAGE = "tpercentage";
	public static final String JUAN = "juan";
	public static final String ROWID = "rowid";

	public MiniDB(String customer) {
		this.dataBase = DataBase.getDataBase(customer);
	}

	public MiniPercentage getPercentage(String juan) {
		String sqlTemp = "SELECT " + TEMP_COUNT + "," + TEMP_PERCENTAGE + " from " + TABLE_NAME + " where " + JUAN + "=?";
		return (MiniPercentage) dataBase.rawQuery(sqlTemp, new String[] { juan }, new QueryCall() {
			@Override
			public MiniPercentage queryCall(SQLiteDatabase db, Cursor cursor) {
				MiniPercentage result = null;
				// Only the first matching row is read, and null is returned when the juan has no
				// row.
				if (cursor.moveToFirst()) {
					result = new MiniPercentage();
					result.tCount = cursor.getInt(cursor.getColumnIndex(TEMP_COUNT));
					result.tPercentage = cursor.getInt(cursor.getColumnIndex(TEMP_PERCENTAGE));
				}
				return result;
			}
		});
	}

	public void updateMiniPercentage(MiniPercentage miniPercentage, String juan) {
		// Removing the old row first keeps one row per juan after each update.
		clearMiniPercentage(juan);
		ContentValues cValues = new ContentValues();
		cValues.put(TEMP_COUNT, miniPercentage.tCount);
		cValues.put(TEMP_PERCENTAGE, miniPercentage.tPercentage);
		cValues.put(JUAN, juan);
		dataBase.insert(TABLE_NAME, null, cValues);
	}

	public void clearMiniPercentage(String juan) {
		dataBase.delete(JUAN + "=?", new String[] { juan }, TABLE_NAME);
	}

	public void updateNewPercentage(int newPercentage, String juan) {
		MiniPercentage miniPercentage = getPercentage(juan);
		// With no stored row the count and average start at 0, so the first result is stored as
		// the average itself.
		if (miniPercentage == null) {
			miniPercentage = new MiniPercentage();
		}
		// Integer running mean: with tCount 2, average 80 and a new score of 66, (2*80+66)/3 =
		// 226/3 = 75, and the count becomes 3.
		miniPercentage.tPercentage = ((miniPercentage.tCount * miniPercentage.tPercentage + newPercentage) / (miniPercentage.tCount + 1));
		miniPercentage.tCount++;
		updateMiniPercentage(miniPercentage, juan);
	}

	protected LinkedList<Topic> getTopicListByRowIds(String daanTitle, LinkedList<Integer> resultRowIds) {

		// The favorite and kink sets are each loaded once, before the query, so each row is marked
		// with two set lookups.
		final HashSet<String> favoriteSet = CustomerDB.getFavoriteDB().getMyFavoriteSet();
		final HashSet<String> kinkSet = CustomerDB.getKinkDB().getKinkSet();
		QueryCall queryCall = new QueryCall() {
			@Override
			public Object queryCall(SQLiteDatabase db, Cursor cursor) {
				LinkedList<Topic> list = new LinkedList<Topic>();
				while (cursor.moveToNext()) {

					int tixingF = cursor.getInt(cursor.getColumnIndex("tixingFlag"));
					String xuanxA = null;
					String xuanxB = null;
					String xuanxC = null;
					String xuanxD = null;
					if (tixingF != 0) {
						xuanxA = cursor.getString(cursor.getColumnIndex("xuanxiang_A")).replace("　", " ").trim();
						xuanxB = cursor.getString(cursor.getColumnIndex("xuanxiang_B")).replace("　", " ").trim();
						xuanxC = cursor.getString(cursor.getColumnIndex("xuanxiang_C")).replace("　", " ").trim();
						xuanxD = cursor.getString(cursor.getColumnIndex("xuanxiang_D")).replace("　", " ").trim();
					}
					String biaoshi = cursor.getString(cursor.getColumnIndex("biaoshi"));
					Topic topic = new Topic("", cursor.getString(cursor.getColumnIndex("timu")), biaoshi, xuanxA, xuanxB, xuanxC, xuanxD, tixingF, cursor.getString(cursor.getColumnIndex("kaodian")), cursor.getString(cursor.getColumnIndex("jiexi")), cursor.getString(cursor.getColumnIndex("daan")));
					topic.setNianfen(cursor.getString(cursor.getColumnIndex("nianfen")));
					topic.setIndex((cursor.getInt(cursor.getColumnIndex("TimuNO")) < 10 ? "0" + cursor.getString(cursor.getColumnIndex("TimuNO")) : "" + cursor.getString(cursor.getColumnIndex("TimuNO"))));
					topic.setCollected(favoriteSet.contains(biaoshi));
					topic.setKink(kinkSet.contains(biaoshi));
					// Appends the type label in parentheses to the question text after the Topic
					// is built.
					topic.setContent(topic.getContent() + "\n(题型:" + topic.getTypeStr() + ")");
					list.add(topic);
				}
				return list;
			}
		};
		// ORDER BY tixingFlag groups the returned questions by type, whatever order the ids were
		// drawn in.
		String sqlString = "SELECT tixingFlag,timu,xuanxiang_A,xuanxiang_B,xuanxiang_C,xuanxiang_D,daan,TimuNO,kaodian,jiexi,biaoshi,nianfen FROM Kaoshi where rowID in " + CustomerDB.getStrByCollection(resultRowIds) + " and flag=1 and availabe<>1 and status=0 order by tixingFlag;";
		return (LinkedList<Topic>) DataBase.getDataBase(DataBase.SIFA_DB).rawQuery(sqlString, null, queryCall);

	}

	public ArrayList<Integer> getFlagIdList(final String flag, String juan, String wrongWhere) {

		String sql = "SELECT rowID FROM Kaoshi where juan = ? and tixingFlag = ? and flag=1 and availabe<>1 and status=0";
		// A non-empty wrongWhere limits candidates to those biaoshi and skips the year lock;
		// otherwise, while locked, questions from locked years are excluded.
		if(!TextUtils.isEmpty(wrongWhere)){
			sql+=" and biaoshi in "+wrongWhere;
		}else if(Lock.isLock()){
			String inStr = CustomerDB.getStrByCollection(Lock.getLockyear());
			sql+=" and nianfen not in "+inStr;
		}
		
		// juan and flag are bound as parameters, while wrongWhere and the locked-year list are
		// joined into the SQL text.
		return (ArrayList<Integer>) DataBase.getDataBase(DataBase.SIFA_DB).rawQuery(sql, new String[] { juan, flag }, new QueryCall() {
			@Override
			public ArrayList<Integer> queryCall(SQLiteDatabase db, Cursor cursor) {
				ArrayList<Integer> result = new ArrayList<Integer>();
				while (cursor.moveToNext()) {
					result.add(cursor.getInt(cursor.getColumnIndex("rowID")));
				}
				return result;
			}
		});
	}

	/**
	 * Both fields default to 0, so a new record acts as having no earlier attempts.
	 */
	public static class MiniPercentage {
		public int tCount = 0;
		public int tPercentage = 0;
	}
}
