/*
 * Reads audio entries from the YinPin table of the database named at construction, each made of a
 * kemu, mingcheng, neirong and fileName. getDirectoryByYinpin lists the kemu values,
 * getYinPinListByKemu builds a YinPin for every row of one kemu, and getYinPinByMingcheng looks
 * one entry up by its mingcheng.
 */
package com.xh.judicature.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xh.judicature.view.YinPin;

import java.util.ArrayList;

/**
 * 音频
 */
public class YinPinDB {
    DataBase dataBase;
    public static final String TABLE_NAME = "YinPin";
    public static final String KEMU = "kemu";
    public static final String MINGCHENG = "mingcheng";
    public static final String NEIRONG = "neirong";
    public static final String FILENAME = "fileName";
    public static final String ROWID_STRING = "rowID";

    
    public YinPinDB(String dbName) {
        dataBase = DataBase.getDataBase(dbName);
    }
    
    public ArrayList<String> getDirectoryByYinpin(){
        // Collects the kemu of each row the query returns, in cursor order; the leading true is
        // the only argument that sets this call apart from the other queries here.
        return (ArrayList<String>) dataBase.query(true,TABLE_NAME, new String[]{KEMU}, null, null, null, null, null, null, new DataBase.QueryCall() {
            
            @Override
            public Object queryCall(SQLiteDatabase db, Cursor cursor) {
                ArrayList<String> result =new ArrayList<String>();
                while(cursor.moveToNext()){
                    result.add(cursor.getString(cursor.getColumnIndex(KEMU)));
                }
                return result;
            }
        });
    }
    
    public ArrayList<YinPin> getYinPinListByKemu(String kemu){
        // A null column list asks for every column, so all four fields read below are present.
        return (ArrayList<YinPin>) dataBase.query(TABLE_NAME, null, KEMU+"=?", new String[]{kemu}, null, null,null, new DataBase.QueryCall() {
            
            @Override
            public Object queryCall(SQLiteDatabase db, Cursor cursor) {
                ArrayList<YinPin> result = new ArrayList<YinPin>();
                while(cursor.moveToNext()){
                    result.add(new YinPin(cursor.getString(cursor.getColumnIndex(KEMU)), 
                            cursor.getString(cursor.getColumnIndex(MINGCHENG)), 
                            cursor.getString(cursor.getColumnIndex(NEIRONG)), 
                            cursor.getString(cursor.getColumnIndex(FILENAME))));
                }
                return result;
            }
        });
    }
    public YinPin getYinPinByMingcheng(String audioName){
        return (YinPin) dataBase.query(TABLE_NAME, null, MINGCHENG+"=?", new String[]{audioName}, null, null ,null, new DataBase.QueryCall() {
            
            @Override
            public Object queryCall(SQLiteDatabase db, Cursor cursor) {
                // Starts from an empty YinPin so a missing mingcheng yields that object rather
                // than null; when several rows match, only the first is used.
                YinPin result = new YinPin();
                if(cursor.moveToFirst()){
                    result = new YinPin(cursor.getString(cursor.getColumnIndex(KEMU)), 
                            cursor.getString(cursor.getColumnIndex(MINGCHENG)), 
                            cursor.getString(cursor.getColumnIndex(NEIRONG)), 
                            cursor.getString(cursor.getColumnIndex(FILENAME)));
                }
                return result;
            }
        });
    }
}
