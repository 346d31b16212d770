/*
 * Stores favourite topic ids in a `favorite` table in the per-user database chosen at
 * construction, and reads question data from the separate `DataBase.SIFA_DB` database. Each read
 * method first loads the current favourite id set through `getMyFavoriteSet`. It then splices the
 * text that `CustomerDB.getStrByCollection` builds from that set into an `in` clause against the
 * `Kaoshi` table. Writes (`addFavorite`, `deleteFavorite`, `clearFavorite`) touch only the
 * per-user table.
 */
package com.xh.judicature.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xh.judicature.view.Topic;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class FavoriteDB {
	
	public static final String TABLE_NAME = "favorite";
	public static final String ROWID = "rowid";
	public static final String TOPICID = "topic_id";
	/**
	 * Per-user database from `DataBase.getDataBase(userid)`; all favourite inserts and deletes go
	 * here, while question lookups fetch the `SIFA_DB` database on each call.
	 */
	DataBase dataBase;
	
	public FavoriteDB(String userid) {
		dataBase = DataBase.getDataBase(userid);
	}
	
	public HashSet<String> getMyFavoriteSet(){
		DataBase.QueryCall query=new DataBase.QueryCall() {
			@Override
			public Object queryCall(SQLiteDatabase db, Cursor cursor) {
				HashSet<String> resultMap=new HashSet<String>();
            	 while (cursor.moveToNext()) {
     				resultMap.add(cursor.getString(cursor.getColumnIndex(TOPICID)));
     			}
     			return resultMap;
			}
		};
		String sqlStr="SELECT topic_id from favorite";
		
		// The set removes duplicate topic ids.
		return (HashSet<String>)dataBase.rawQuery(sqlStr, null, query);
		
	}
	
	public LinkedHashMap<String,String> getMyFavorite(String juan) {
		// Because of the GROUP BY, each `kemu` occurs once, so no map entry is overwritten. The
		// count comes back as a string value rather than an int.
		String sqlStr="SELECT count(*) as ct,kemu FROM Kaoshi WHERE juan=? and flag=1 and availabe=0 and status=0 AND biaoshi in "+CustomerDB.getStrByCollection(getMyFavoriteSet())+" GROUP BY kemu";
		return (LinkedHashMap<String,String>)DataBase.getDataBase(DataBase.SIFA_DB).rawQuery(sqlStr,new String[]{juan},new DataBase.QueryCall() {
			@Override
			public LinkedHashMap<String,String> queryCall(SQLiteDatabase db, Cursor cursor) {
				LinkedHashMap<String,String> result=new LinkedHashMap<String,String>();
				while (cursor.moveToNext()) {
					result.put(cursor.getString(cursor.getColumnIndex("kemu")), cursor.getString(cursor.getColumnIndex("ct")));
				}
     			return result;
			}
			
		});
		
		
	}
	
	/**
	 * Returns every favourited question for one `juan` and `kemu`. Each returned `Topic` is marked
	 * collected, since it came from the favourite set.
	 */
	public LinkedList<Topic> getMyFavoriteList(String juan,String kemu) {
		
		DataBase.QueryCall queryCall=new DataBase.QueryCall() {
			
			@Override
			public Object queryCall(SQLiteDatabase db, Cursor cursor) {
				LinkedList<Topic> list=new LinkedList<Topic>();
				while (cursor.moveToNext()) {
					
					Topic topic;
					String topicId = "";
					String timu = cursor.getString(cursor.getColumnIndex("timu"));
					String biaoshi = cursor.getString(cursor.getColumnIndex("biaoshi"));
					String xuanxiang_A = null;
					String xuanxiang_B = null;
					String xuanxiang_C = null;
					String xuanxiang_D = null;
					int tixingFlag = cursor.getInt(cursor.getColumnIndex("tixingFlag"));
					
					// Option columns are read only when `tixingFlag` is non-zero. For flag 0 the
					// four options stay null.
					if(tixingFlag!=0){
						// Full-width spaces are turned into ASCII spaces before trimming, so the
						// trim also removes them.
						xuanxiang_A = cursor.getString(cursor.getColumnIndex("xuanxiang_A")).replace("　", " ").trim();
						xuanxiang_B = cursor.getString(cursor.getColumnIndex("xuanxiang_B")).replace("　", " ").trim();
						xuanxiang_C = cursor.getString(cursor.getColumnIndex("xuanxiang_C")).replace("　", " ").trim();
						xuanxiang_D = cursor.getString(cursor.getColumnIndex("xuanxiang_D")).replace("　", " ").trim();
						
					}
					String kaodian = cursor.getString(cursor.getColumnIndex("kaodian"));
					String jiexi = cursor.getString(cursor.getColumnIndex("jiexi"));
					String daan = cursor.getString(cursor.getColumnIndex("daan"));
					
					topic = new Topic(topicId, timu, biaoshi, xuanxiang_A, xuanxiang_B, xuanxiang_C, xuanxiang_D, tixingFlag, kaodian, jiexi, daan);
					topic.setCollected(true);
					
					String index="";
					int timuPos=cursor.getInt(cursor.getColumnIndex("TimuNO"));
					// Zero-pads one-digit question numbers to two characters, for example 7
					// becomes "07", while 12 stays "12".
					if(timuPos<10){
						index="0"+cursor.getString(cursor.getColumnIndex("TimuNO"));
					}else{
						index=""+cursor.getString(cursor.getColumnIndex("TimuNO"));
					}
					topic.setIndex(index);
					
					
					
					topic.setNianfen(cursor.getString(cursor.getColumnIndex("nianfen")));
					list.add(topic);
				}
				return list;
			}
		};
		String sqlStr="SELECT nianfen,tixingFlag,timu,xuanxiang_A,xuanxiang_B,xuanxiang_C,xuanxiang_D,daan,kaodian,biaoshi,jiexi,TimuNO from Kaoshi where juan=? and kemu=? and biaoshi in "+CustomerDB.getStrByCollection(getMyFavoriteSet())+" and flag=1 and availabe=0 and status=0;";
		return (LinkedList<Topic>)DataBase.getDataBase(DataBase.SIFA_DB).rawQuery(sqlStr,new String[]{juan,kemu},queryCall);
		
	}
	
	/**
	 * Lists each distinct `juan` that has at least one matching question, in sorted order. `inBS`
	 * is spliced into the SQL as written, so it must already be a valid parenthesised list.
	 */
	private LinkedList<String> checkFavoriteHasJuan(String inBS){
		String sqlStr="SELECT juan FROM Kaoshi where biaoshi in "+inBS+" and flag=1 and availabe=0 and status=0 group by juan order by juan";
		return (LinkedList<String>)DataBase.getDataBase(DataBase.SIFA_DB).rawQuery(sqlStr, null, new DataBase.QueryCall() {
			@Override
			public LinkedList<String> queryCall(SQLiteDatabase db, Cursor cursor) {
				LinkedList<String> result=new LinkedList<String>();
				while (cursor.moveToNext()) {
					result.add(cursor.getString(cursor.getColumnIndex("juan")));
				}
				return result;
			}
		});
	}
	
	/**
	 * Issues one query per `juan` from `checkFavoriteHasJuan`. The map keeps that sorted order and
	 * holds only the `juan` values that reach a set size above 0.
	 */
	public LinkedHashMap<String,Integer> checkFavoriteMini(String inBs){
		LinkedHashMap<String,Integer> result=new LinkedHashMap<String,Integer>();
		LinkedList<String> juanList=checkFavoriteHasJuan(inBs);
		for(int i=0;i<juanList.size();i++){
			String sqlStr="SELECT count(*) as ct,tixingFlag FROM Kaoshi WHERE juan=? and biaoshi in "+inBs+" and flag=1 and availabe=0 and status=0 group by tixingFlag order by tixingFlag";
			int max=(Integer)DataBase.getDataBase(DataBase.SIFA_DB).rawQuery(sqlStr, new String[]{juanList.get(i)},new DataBase.QueryCall() {
				@Override
				public Integer queryCall(SQLiteDatabase db, Cursor cursor) {
					 // Slots 0–2 hold counts for `tixingFlag` "1", "2" and "3". Any other flag
					 // value is ignored, and a missing flag stays 0.
					 int[] tempTypeCount = new int[3];
           			 while (cursor.moveToNext()) {
           				 String type = cursor.getString(cursor.getColumnIndex("tixingFlag"));
           				 int count = cursor.getInt(cursor.getColumnIndex("ct"));
           				 if(type.equals("1")){
           					 tempTypeCount[0] = count;
           				 }
           				 else if(type.equals("2")){
           					 tempTypeCount[1] = count;
           				 }
           				 else if(type.equals("3")){
           					 tempTypeCount[2] = count;
           				 }
           			 }
           			 		// largest set size (15, 9 or 6) the per-type counts allow, 0 if none
           			 		if(tempTypeCount[0]>=8&&tempTypeCount[1]>=5&&tempTypeCount[2]>=2){
           			 			// Example: counts 6, 4 and 1 fail this tier because 6 < 8. They
           			 			// pass the next tier (6 ≥ 5, 4 ≥ 3, 1 ≥ 1), so the method returns
           			 			// 9.
           			 			return 15;
           			 		}else if(tempTypeCount[0]>=5&&tempTypeCount[1]>=3&&tempTypeCount[2]>=1){
           			 			return 9;
           			 		}else if(tempTypeCount[0]>=3&&tempTypeCount[1]>=2&&tempTypeCount[2]>=1){
           			 			return 6;
           			 		}else{
           			 			return 0;
           			 		}
				}
			});
			
			if(max!=0){
				result.put(juanList.get(i), max);
			}
			
			
		}
			
		return result;
	}
	
	/**
	 * 题目收藏
	 */
	public long addOrUpdateFavorite(String topicID) {
		// Deleting first means a topic id is stored at most once, however often it is added. The
		// result is the value returned by the insert.
		deleteFavorite(topicID);
		return addFavorite(topicID);

	}
	
	public long addFavorite(String topicID){
		ContentValues values = new ContentValues();
		values.put(TOPICID, topicID);
		long id = dataBase.insert(TABLE_NAME, null, values);
		return id;
	}
	
	public int deleteFavorite(String id){
		// Removes every row whose `topic_id` matches and returns how many rows `DataBase.delete`
		// reports.
		int count=dataBase.delete(TOPICID +"=?", new String[]{id} , TABLE_NAME);
		return count;
	}
	
	public void clearFavorite(String userid){
		// Passes no where clause, so the delete is not limited to one topic. It runs against the
		// database chosen in the constructor, not the one named by the `userid` argument.
		dataBase.delete(null,null , TABLE_NAME);
	}
	
}
