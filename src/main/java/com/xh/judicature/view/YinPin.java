package com.xh.judicature.view;

import java.io.Serializable;

/**
 * Serializable value holder. The no-arg constructor leaves all four strings null.
 */
public class YinPin implements Serializable {
	private String kemu;
	private String mingcheng;
	private String neirong;
	private String fileName;


	public YinPin(){
	}

	/**
	 * Arguments are stored as given, with no null or empty checks.
	 */
	public YinPin(String kemu, String mingcheng, String neirong,String fileName) {
		this.kemu = kemu;
		this.mingcheng = mingcheng;
		this.neirong = neirong;
		this.fileName = fileName;
	}

	public String getFileName(){
		return fileName;
	}
	public void setFileName(String fileName){
		this.fileName = fileName;
	}
	public String getKemu() {
		return kemu;
	}
	/**
	 * @return the mingcheng
	 */
	public String getMingcheng() {
		return mingcheng;
	}
	/**
	 * @return the neirong
	 */
	public String getNeirong() {
		return neirong;
	}
	/**
	 * @param kemu the kemu to set
	 */
	public void setKemu(String kemu) {
		this.kemu = kemu;
	}
	/**
	 * @param mingcheng the mingcheng to set
	 */
	public void setMingcheng(String mingcheng) {
		this.mingcheng = mingcheng;
	}
	/**
	 * @param neirong the neirong to set
	 */
	public void setNeirong(String neirong) {
		this.neirong = neirong;
	}

}
