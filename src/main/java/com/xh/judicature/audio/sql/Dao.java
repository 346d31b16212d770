/*
 * Stores and reads two tables in the audio database: download_audio_info, one row per downloaded
 * audio item mapped to and from AudioBean, and play_info, a playback progress per file name mapped
 * to PlayInfo. One shared instance serves all callers, and every public query or write method is
 * synchronized on it. Each such method opens a connection through getConnection, does its single
 * operation and closes that connection before returning, so no connection outlives a call. Lookups
 * by ID, file path or original name return the first matching row in paixu order, or null when
 * none matches.
 */
package com.xh.judicature.audio.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.xh.judicature.model.AudioBean;
import com.xh.judicature.model.PlayInfo;
import com.xh.judicature.service.DataBase;

import java.util.LinkedList;

public class Dao {
	/**
	 * Created on the first getInstance call and then reused; the context passed on any later call
	 * is ignored.
	 */
	private static Dao dao = null;
	private Context context;

	private Dao(Context context) {
		this.context = context;
	}

	public static Dao getInstance(Context context) {
		if (dao == null) {
			dao = new Dao(context);
		}
		return dao;
	}

	/**
	 * Opens the audio database handle from DataBase on each call; if opening throws, the exception
	 * is swallowed and null is returned.
	 */
	public SQLiteDatabase getConnection() {
		SQLiteDatabase db = null;
		try {
			db = DataBase.getDataBase(DataBase.AUDIO_DB).open();
		} catch (Exception e) {

		}
		return db;
	}

	/**
	 * 根据文件路径，查询是否已经下载本地
	 */
	public synchronized boolean isDownloadedByPath(String filePath) {
		// True as soon as at least one row has this exact file path; the cursor is closed before
		// the connection.
		SQLiteDatabase db = getConnection();
		Cursor cursor = db.query("download_audio_info", null, "filepath=?", new String[] { filePath }, null, null, null, null);
		boolean found = false;
		if (cursor.getCount() > 0) {
			found = true;
		}
		cursor.close();
		if (db != null) {
			db.close();
		}
		return found;
	}

	/**
	 * 根据文件ID，查询是否已经下载本地
	 */
	public synchronized boolean isDownloadedById(String id) {
		// Same check as isDownloadedByPath, but matched on the ID column.
		SQLiteDatabase db = getConnection();
		Cursor cursor = db.query("download_audio_info", null, "ID=?", new String[] { id }, null, null, null, null);
		boolean found = false;
		if (cursor != null && cursor.getCount() > 0) {
			found = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
		return found;
	}

	/**
	 * 保存信息
	 */
	public synchronized void saveInfos(AudioBean info) {
		// Inserts one row of seven columns; an insert error is printed and not rethrown, and the
		// connection is closed in finally either way.
		SQLiteDatabase db = getConnection();
		try {
			ContentValues values = new ContentValues();
			values.put("ID", info.getId());
			values.put("tag", info.getTag());
			values.put("fileoriname", info.getFileoriname());
			values.put("filepath", info.getFilepath());
			values.put("desc", info.getDesc());
			values.put("paixu", info.getPaixu());
			values.put("savepath", info.getSavepath());
			db.insert("download_audio_info", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 根据标签获得音频对象
	 */
	public synchronized LinkedList<AudioBean> getAudioByTag(String tag) {
		LinkedList<AudioBean> list = new LinkedList<AudioBean>();
		SQLiteDatabase db = getConnection();
		Cursor cursor;
		// A null or empty tag drops the filter, so every downloaded row is returned; both branches
		// sort by paixu ascending.
		if (!TextUtils.isEmpty(tag)) {
			cursor = db.query("download_audio_info", null, "tag=?", new String[] { tag }, null, null, "paixu", null);
		} else {
			cursor = db.query("download_audio_info", null, null, null, null, null, "paixu", null);
		}
		// Each row becomes a new AudioBean; with no rows the returned list is empty, not null.
		while (cursor != null && cursor.moveToNext()) {
			list.add(getAudioBeanByCursor(cursor));
		}
		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
		return list;
	}

	/**
	 * 将数据库的字段转为对象
	 */
	private AudioBean getAudioBeanByCursor(Cursor cr) {
		// Reads columns by name from the row the cursor is on, so callers must move the cursor
		// onto a row first; paixu is read as an int, the rest as strings.
		AudioBean bean = new AudioBean();
		bean.setId(cr.getString(cr.getColumnIndex("ID")));
		bean.setFilepath(cr.getString(cr.getColumnIndex("filepath")));
		bean.setFileoriname(cr.getString(cr.getColumnIndex("fileoriname")));
		bean.setTag(cr.getString(cr.getColumnIndex("tag")));
		bean.setDesc(cr.getString(cr.getColumnIndex("desc")));
		bean.setSavepath(cr.getString(cr.getColumnIndex("savepath")));
		bean.setPaixu(cr.getInt(cr.getColumnIndex("paixu")));
		return bean;
	}

	/**
	 * 根据音频名称，获得音频对象
	 */
	public synchronized AudioBean getAudioBeanByFileoriname(String fileoriname) {
		SQLiteDatabase db = getConnection();
		Cursor cursor = db.query("download_audio_info", null, "fileoriname=?", new String[] { fileoriname }, null, null, "paixu", null);
		AudioBean bean = null;
		// moveToFirst fails on an empty result, leaving null; if several rows share this name, the
		// one with the lowest paixu is used.
		if (cursor != null && cursor.moveToFirst()) {
			bean = getAudioBeanByCursor(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
		return bean;
	}

	/**
	 * 根据文件路径获得音频对象
	 */
	public synchronized AudioBean getAudioBeanByFilePath(String filePath) {
		SQLiteDatabase db = getConnection();
		Cursor cursor = db.query("download_audio_info", null, "filepath=?", new String[] { filePath }, null, null, "paixu", null);
		AudioBean bean = null;
		if (cursor != null && cursor.moveToFirst()) {
			bean = getAudioBeanByCursor(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
		return bean;
	}

	/**
	 * Same shape as the name and path lookups, keyed on ID.
	 */
	public synchronized AudioBean getAudioBeanById(String id) {
		SQLiteDatabase db = getConnection();
		Cursor cursor = db.query("download_audio_info", null, "ID=?", new String[] { id }, null, null, "paixu", null);
		AudioBean bean = null;
		if (cursor != null && cursor.moveToFirst()) {
			bean = getAudioBeanByCursor(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
		return bean;
	}

	/**
	 * 根据文件ID删除信息
	 */
	public synchronized void deleteById(String id) {
		SQLiteDatabase db = getConnection();
		try {
			// Removes every row with this ID; zero matches is not an error.
			db.delete("download_audio_info", "ID=?", new String[] { id });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 根据FileName查询，play_info中的对象
	 */
	public synchronized PlayInfo searchPlay_info(String fileName) {
		SQLiteDatabase db = getConnection();
		PlayInfo playInfo = null;
		Cursor cursor = db.query("play_info", null, "FileName=?", new String[] { fileName }, null, null, null, null);
		// Every matching row is read and the last one read wins; with none, null is returned.
		while (cursor != null && cursor.moveToNext()) {
			String filename = cursor.getString(cursor.getColumnIndex("FileName"));
			int progress = cursor.getInt(cursor.getColumnIndex("Progress"));
			playInfo = new PlayInfo(progress, filename);
		}
		if (db != null) {
			db.close();
		}
		if (cursor != null) {
			cursor.close();
		}
		return playInfo;
	}

	/**
	 * 存储 PlayInfo信息
	 */
	public synchronized void savePlay_info(PlayInfo playInfo) {
		SQLiteDatabase db = getConnection();
		try {
			ContentValues values = new ContentValues();
			values.put("FileName", playInfo.getFileName());
			values.put("Progress", playInfo.getProgress());
			// Inserts a new row; updatePlay_info is the call that changes the progress of a row
			// already present.
			db.insert("play_info", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 删除 PlayInfo信息
	 */
	public synchronized void deletePlay_info(String fileName) {
		SQLiteDatabase db = getConnection();
		try {
			// Deletes every play_info row for this file name.
			db.delete("play_info", "FileName=?", new String[] { fileName });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public synchronized void updatePlay_info(String fileName, int progress) {
		SQLiteDatabase db = getConnection();
		ContentValues values = new ContentValues();
		values.put("Progress", progress);
		// Changes Progress only on rows already present for this name; when none match nothing is
		// written, so a first save must go through savePlay_info.
		db.update("play_info", values, "FileName=?", new String[] { fileName });
		if (db != null) {
			db.close();
		}
	}
}
