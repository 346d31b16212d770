/*
 * Immutable pair set once through the constructor; with no setters, a new progress needs a new
 * PlayInfo.
 */
package com.xh.judicature.model;

/**
 * A row of play_info: how far (Progress, in milliseconds) the audio named FileName was played.
 */
public class PlayInfo {
	private int Progress;
	private String FileName;

	public PlayInfo(int progress, String fileName) {
		Progress = progress;
		FileName = fileName;
	}

	public int getProgress() {
		return Progress;
	}

	public String getFileName() {
		return FileName;
	}
}
