/*
 * Bean for a job entry: an int ID, a JobName and a Memo, each with plain accessors. The ID comment
 * marks 0 as other, and an ID never set also reads 0, so an unset entry looks like the other job.
 */
package com.xh.judicature.model.info;

/* 职业信息表
*/
public class tb_job_Info {
    //ID 0  -其他
    private int ID;

    private String JobName;

    private String Memo;

    public int getID() {
        return ID;
    }

    public String getJobName() {
        return JobName;
    }

    public String getMemo() {
        return Memo;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setJobName(String jobName) {
        JobName = jobName;
    }

    public void setMemo(String memo) {
        Memo = memo;
    }
}
