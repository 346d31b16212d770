/*
 * Bundles an item id with two counts, careNum and replayNum, all set in the constructor and read
 * through getters; nothing changes them afterwards.
 */
package com.xh.judicature.bbs.event;

public class UpdateEvent {

	private int itemId;
	private int careNum;
	private int replayNum;

	public UpdateEvent(int itemId, int careNum, int replayNum) {
		super();
		this.itemId = itemId;
		this.careNum = careNum;
		this.replayNum = replayNum;
	}

	public int getCareNum() {
		return careNum;
	}

	public int getReplayNum() {
		return replayNum;
	}

	public int getItemId() {
		return itemId;
	}
}
