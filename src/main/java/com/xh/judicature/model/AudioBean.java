/*
 * Plain bean whose getters and setters do no checks, except for the display label. It is
 * Serializable so it can be written whole. The field keeps the name ID while its accessors are
 * getId and setId.
 */
package com.xh.judicature.model;

import java.io.Serializable;

/**
 * An audio lecture. Gson fills it from the server's audio list (keys ID, fileoriname, tag, desc,
 * filepath, paixu); savepath is the local file, set once it is downloaded. Dao stores it in
 * download_audio_info under the same column names.
 */
public class AudioBean implements Serializable {
	private String ID;
	private String fileoriname;// 原文件名
	private String tag;// 所属科目
	private String desc;// 简介，HTML
	private String filepath;// 下载地址
	private int paixu;// 排序
	private String savepath;// 本地路径

	public String getId() {
		return ID;
	}

	public void setId(String id) {
		ID = id;
	}

	public String getFileoriname() {
		return fileoriname;
	}

	public void setFileoriname(String fileoriname) {
		this.fileoriname = fileoriname;
	}

	/**
	 * The name shown to the user: the original file name without its extension.
	 */
	public String getFileorinameLabel() {
		// A bean filled without fileoriname shows an empty label rather than null.
		if (fileoriname == null) {
			return "";
		}
		// lastIndexOf finds the last dot, so "lesson.1.mp3" gives "lesson.1" and a trailing dot
		// ("a.") gives "a". With a dot only at index 0 (".mp3") or no dot at all, the name is
		// returned unchanged.
		int dot = fileoriname.lastIndexOf('.');
		return dot > 0 ? fileoriname.substring(0, dot) : fileoriname;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public int getPaixu() {
		return paixu;
	}

	public void setPaixu(int paixu) {
		this.paixu = paixu;
	}

	public String getSavepath() {
		return savepath;
	}

	public void setSavepath(String savepath) {
		this.savepath = savepath;
	}
}
