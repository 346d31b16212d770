/*
 * Carries an item id together with a section type id, both set by the constructor and never
 * changed afterwards.
 */
package com.xh.judicature.bbs.event;

public class DeleteEvent {

	private int itemId;
	private int sectionTypeId;
	
	public int getItemId() {
		return itemId;
	}

	public int getSectionTypeId() {
		return sectionTypeId;
	}

	public DeleteEvent(int itemId,int sectionTypeId) {
		super();
		
		this.itemId = itemId;
		this.sectionTypeId = sectionTypeId;
	}
}
