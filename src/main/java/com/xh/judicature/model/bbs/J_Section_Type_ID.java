/*
 * Serializable bean for a section: a numeric ID, an m_SecType string and an int SectionStyle code,
 * each with plain accessors. BBSModel holds one per post, and J_Section_Update extends it with a
 * count.
 */
package com.xh.judicature.model.bbs;

import java.io.Serializable;

/* Judicial_SectionType_ID
*/
public class J_Section_Type_ID implements Serializable{

    private int ID;

    private String m_SecType;

    private int SectionStyle;

    public int getID() {
        return ID;
    }

    public String getM_SecType() {
        return m_SecType;
    }

    public int getSectionStyle() {
        return SectionStyle;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setM_SecType(String m_SecType) {
        this.m_SecType = m_SecType;
    }

    public void setSectionStyle(int sectionStyle) {
        SectionStyle = sectionStyle;
    }
}
