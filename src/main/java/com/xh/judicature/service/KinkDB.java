/*
 * Keeps the user's wrong-answer topic ids in the "kink" table of a per-customer database and
 * matches them against the Kaoshi question table in the SIFA database. getKinkSet reads the stored
 * ids. The query methods place that set into an "in" clause to count wrong questions per kemu, to
 * list them for one juan and kemu, or to find which juans hold enough of them for a mini paper.
 * Writes go through addOrUpdateKink, which deletes before it inserts. Every Kaoshi query here also
 * filters on flag=1, availabe=0 and status=0.
 */
package com.xh.judicature.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xh.judicature.service.DataBase.QueryCall;
import com.xh.judicature.view.Topic;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class KinkDB {
	/**
	 * Customer database handle from DataBase.getDataBase(customer); only the kink rows live here,
	 * while question text is read from SIFA_DB.
	 */
	DataBase dataBase;
	public static final String TABLE_NAME = "kink";
	public static final String TOPICID = "topic_id";
	public static final String ROWID = "rowid";

	public KinkDB(String customer) {
		this.dataBase = DataBase.getDataBase(customer);
	}

	public HashSet<String> getKinkSet() {
		// Reads every topic_id in the kink table into a set, so repeated rows collapse into one
		// entry.
		return (HashSet<String>) dataBase.query(TABLE_NAME, new String[] { TOPICID }, null, null, null, null, null, new QueryCall() {
			@Override
			public Object queryCall(SQLiteDatabase db, Cursor cursor) {
				HashSet<String> result = new HashSet<String>();

				while (cursor.moveToNext()) {
					result.add(cursor.getString(cursor.getColumnIndex(TOPICID)));
				}
				return result;
			}
		});

	}
	
	/**
	 * 按科目统计本卷中错题的数量
	 * 
	 * @param juan
	 * @return
	 */
	public LinkedHashMap<String, String> getMyKind(String juan) {
		// The kink set is read again on each call, so the counts reflect any add or delete made
		// just before.
		String sqlStr = "SELECT count(*) as ct,kemu FROM Kaoshi WHERE juan=? and flag=1 and availabe=0 and status=0 AND biaoshi in "
				+ CustomerDB.getStrByCollection(getKinkSet()) + " GROUP BY kemu";

		return (LinkedHashMap<String, String>) DataBase.getDataBase(DataBase.SIFA_DB).rawQuery(sqlStr, new String[] { juan }, new QueryCall() {

			@Override
			public LinkedHashMap<String, String> queryCall(SQLiteDatabase db, Cursor cursor) {
				LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
				while (cursor.moveToNext()) {
					// Keys keep the order in which SQLite returns the groups, and the count is
					// stored as a string taken from the ct column.
					result.put(cursor.getString(cursor.getColumnIndex("kemu")), cursor.getString(cursor.getColumnIndex("ct")));
				}
				return result;
			}
		});
	}
	
	/**
	 * 取出本卷某科目下的错题列表
	 * 
	 * @param juan
	 * @param kemu
	 * @return
	 */
	public LinkedList<Topic> getMyKindList(String juan, String kemu) {
		// The favorite set is loaded once before the query, so each row's collected flag is a set
		// lookup rather than another query.
		final HashSet<String> favoriteSet = CustomerDB.getFavoriteDB().getMyFavoriteSet();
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
					// Options are read only when tixingFlag is nonzero; for 0 they stay null.
					// Full-width spaces are turned into ASCII spaces before trimming.
					if (tixingF != 0) {
						xuanxA = cursor.getString(cursor.getColumnIndex("xuanxiang_A")).replace("　", " ").trim();
						xuanxB = cursor.getString(cursor.getColumnIndex("xuanxiang_B")).replace("　", " ").trim();
						xuanxC = cursor.getString(cursor.getColumnIndex("xuanxiang_C")).replace("　", " ").trim();
						xuanxD = cursor.getString(cursor.getColumnIndex("xuanxiang_D")).replace("　", " ").trim();
					}

					String biaoshi = cursor.getString(cursor.getColumnIndex("biaoshi"));

					Topic topic = new Topic("", cursor.getString(cursor.getColumnIndex("timu")), cursor.getString(cursor.getColumnIndex("biaoshi")), xuanxA, xuanxB, xuanxC, xuanxD, tixingF, cursor.getString(cursor.getColumnIndex("kaodian")), cursor.getString(cursor.getColumnIndex("jiexi")), cursor.getString(cursor.getColumnIndex("daan")));
					topic.setCollected(favoriteSet.contains(biaoshi));
					// TimuNO below 10 gets a leading zero: 7 becomes "07", while 12 stays "12".
					topic.setIndex((cursor.getInt(cursor.getColumnIndex("TimuNO")) < 10 ? "0" + cursor.getString(cursor.getColumnIndex("TimuNO")) : "" + cursor.getString(cursor.getColumnIndex("TimuNO"))));
					topic.setNianfen(cursor.getString(cursor.getColumnIndex("nianfen")));
					list.add(topic);
				}
				return list;
			}
		};
		String sqlStr = "SELECT nianfen,tixingFlag,timu,xuanxiang_A,xuanxiang_B,xuanxiang_C,xuanxiang_D,daan,kaodian,biaoshi,jiexi,TimuNO from Kaoshi where juan=? and kemu=? and biaoshi in " + CustomerDB.getStrByCollection(getKinkSet()) + " and flag=1 and availabe=0 and status=0;";

		return (LinkedList<Topic>) DataBase.getDataBase(DataBase.SIFA_DB).rawQuery(sqlStr, new String[] { juan, kemu }, queryCall);
	}
	
	/**
	 * 取出包含这些题目的所有juan
	 * @param inBS
	 * @return
	 */
	private LinkedList<String> checkKindHasJuan(String inBS) {
		// Returns each juan holding at least one of the given ids once, in ascending order, for
		// checkKindMini to test one by one.
		String sqlStr = "SELECT juan FROM Kaoshi where biaoshi in "+inBS+" and flag=1 and availabe=0 and status=0 group by juan order by juan";
		return (LinkedList<String>) DataBase.getDataBase(DataBase.SIFA_DB).rawQuery(sqlStr, null, new QueryCall() {
			@Override
			public LinkedList<String> queryCall(SQLiteDatabase dataBase, Cursor cursor) {
				LinkedList<String> result = new LinkedList<String>();
				while (cursor.moveToNext()) {
					result.add(cursor.getString(cursor.getColumnIndex("juan")));
				}
				return result;
			}
		});
	}
	/**
	 * 检查每个juan按题型的题量能组成多少道题的迷你卷(15、9或6)
	 * 不能组成迷你卷的juan不放入返回的LinkedHashMap
	 * 
	 * @return
	 */
	public LinkedHashMap<String, Integer> checkKindMini(String inBs) {
		LinkedHashMap<String, Integer> result = new LinkedHashMap<String, Integer>();
		LinkedList<String> juanList = checkKindHasJuan(inBs);
		for(int i=0;i<juanList.size();i++){
			// Runs one grouped count per juan, so the query count grows with the number of juans
			// found.
			String sqlStr = "SELECT count(*) as ct,tixingFlag FROM Kaoshi WHERE juan=? and biaoshi in "+inBs+" and flag=1 and availabe=0 and status=0 group by tixingFlag order by tixingFlag";
			
			int max = (Integer)DataBase.getDataBase(DataBase.SIFA_DB).rawQuery(sqlStr, new String[] { juanList.get(i) }, new QueryCall() {

				@Override
				public Object queryCall(SQLiteDatabase db, Cursor cursor) {
					// Slots 0, 1 and 2 hold the counts for tixingFlag 1, 2 and 3; other flags are
					// ignored and a type with no rows stays 0.
					int[] tempTypeCount = new int[3];
					while (cursor.moveToNext()) {
						String type = cursor.getString(cursor.getColumnIndex("tixingFlag"));
						int count = cursor.getInt(cursor.getColumnIndex("ct"));
						if (type.equals("1")) {
							tempTypeCount[0] = count;
						} else if (type.equals("2")) {
							tempTypeCount[1] = count;
						} else if (type.equals("3")) {
							tempTypeCount[2] = count;
						}
					}
					// Picks the largest size whose per-type minimums are met, the same splits
					// MiniService draws. Example: counts 6/4/1 fail 15 (6 < 8) but pass 9 (5/3/1),
					// so 9 is returned.
					return (tempTypeCount[0] >= 8 && tempTypeCount[1] >= 5 && tempTypeCount[2] >= 2) ? 15 : (tempTypeCount[0] >= 5 && tempTypeCount[1] >= 3 && tempTypeCount[2] >= 1) ? 9 : (tempTypeCount[0] >= 3 && tempTypeCount[1] >= 2 && tempTypeCount[2] >= 1) ? 6 : 0;
				}
			});
			// A juan that reaches none of the sizes is left out, and the map keeps the ascending
			// juan order.
			if(0!=max){
				result.put(juanList.get(i), max);
			}
		}
		
		return result;
	}

	public long addOrUpdateKink(String topicId) {
		// Deleting first removes every row for this id, so the table ends with exactly one row for
		// it; the insert's row id is returned.
		deleteKink(topicId);
		return addKink(topicId);
	}
	
	private long addKink(String topicId){
		ContentValues cova = new ContentValues();
		cova.put(TOPICID, topicId);
		return dataBase.insert(TABLE_NAME, null, cova);
	}
	
	public int deleteKink(String topicId){
		return dataBase.delete(TOPICID + "=?", new String[] { topicId }, TABLE_NAME);
	}
}
