/*
 * Carries one section type id, fixed at construction and read through its getter.
 */
package com.xh.judicature.bbs.event;

public class AddEvent {

	public int getSectionTypeId() {
		return sectionTypeId;
	}

	private int sectionTypeId;

	public AddEvent(int sectionTypeId) {
		super();
		this.sectionTypeId = sectionTypeId;
	}
}
