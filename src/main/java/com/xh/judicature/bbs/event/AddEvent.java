package com.xh.judicature.bbs.event;

/**
 * Holds only the section type id, fixed when constructed.
 */
public class AddEvent {

	public int getSectionTypeId() {
		return SectionTypeId;
	}

	private int SectionTypeId;

	public AddEvent(int sectionTypeId) {
		super();
		SectionTypeId = sectionTypeId;
	}
}
