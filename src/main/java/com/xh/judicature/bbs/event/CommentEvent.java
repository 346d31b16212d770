/*
 * Holds an item id and a count, set once in the constructor and exposed through two getters.
 */
package com.xh.judicature.bbs.event;

public class CommentEvent {

	private int itemId;
	private int count;

	public int getItemId() {
		return itemId;
	}

	public int getCount() {
		return count;
	}

	public CommentEvent(int itemId, int count) {
		super();
		this.itemId = itemId;
		this.count = count;
	}

}
