/*
 * Bean for a report type: a numeric ID, a ReportName and a memo, each with plain accessors. Unlike
 * the bbs beans, it does not implement Serializable.
 */
package com.xh.judicature.model.info;

/* bbs举报类型表
*/
public class tb_BBs_Report_Type {

    private int ID;

    private String ReportName;

    private String memo;

    public int getID() {
        return ID;
    }

    public String getReportName() {
        return ReportName;
    }

    public String getMemo() {
        return memo;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setReportName(String reportName) {
        ReportName = reportName;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
