/*
 * A serializable holder for one outline row: an int row id, kemu, zhang and zhangName, jie and
 * jieName, and neirong. The constructor fills all seven fields at once, and the setters change
 * them one at a time.
 */
package com.xh.judicature.view;

import java.io.Serializable;

public class DaGang implements Serializable {
	/**
	 * Unlike JiangYi, the row id here is an int rather than a String.
	 */
	private int rowId;//id
	private String kemu;//科目
	private String zhang;//章id
	private String zhangName;//章名称
	private String jie;//节
	private String jieName;//节名称
	private String neirong;//内容
	
	
	
	public int getRowId() {
		return rowId;
	}
	public String getKemu() {
		return kemu;
	}
	public String getZhang() {
		return zhang;
	}
	public String getZhangName() {
		return zhangName;
	}
	public String getJie() {
		return jie;
	}
	public String getJieName() {
		return jieName;
	}
	public String getNeirong() {
		return neirong;
	}
	public void setRowId(int rowId) {
		this.rowId = rowId;
	}
	public void setKemu(String kemu) {
		this.kemu = kemu;
	}
	public void setZhang(String zhang) {
		this.zhang = zhang;
	}
	public void setZhangName(String zhangName) {
		this.zhangName = zhangName;
	}
	public void setJie(String jie) {
		this.jie = jie;
	}
	public void setJieName(String jieName) {
		this.jieName = jieName;
	}
	public void setNeirong(String neirong) {
		this.neirong = neirong;
	}
	/**
	 * This is the only constructor, so every instance gets all seven values in field order. Any of
	 * the six strings may be passed as null.
	 */
	public DaGang(int rowId,String kemu,String zhang,String zhangName,String jie,String jieName,String neirong) {
		this.rowId = rowId;
		this.kemu = kemu;
		this.zhang = zhang;
		this.zhangName = zhangName;
		this.jie = jie;
		this.jieName = jieName;
		this.neirong = neirong;
	}
	
	
}
