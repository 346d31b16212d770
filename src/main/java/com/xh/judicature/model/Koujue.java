/*
 * Plain data holder: every field, id and time included, is a String with a getter and setter that
 * do no checks. Values are kept exactly as the server or database gave them.
 */
package com.xh.judicature.model;

import java.io.Serializable;

/**
 * A mnemonic. The list screens fill it from the server's JSON keys id, type, title, instruction,
 * explain, related and time; KouJueDB keeps a favourite in the columns of the same names.
 * Serializable because it travels in Intent extras.
 */
public class Koujue implements Serializable {
	private String id;
	private String type;
	private String title;
	private String instruction;
	private String explain;
	private String related;
	/**
	 * Kept as the text received; nothing here parses or formats it.
	 */
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public String getRelated() {
		return related;
	}

	public void setRelated(String related) {
		this.related = related;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
