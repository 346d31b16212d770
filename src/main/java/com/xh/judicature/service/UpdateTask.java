/*
 * A background job that first decides whether to run, then runs.
 */
package com.xh.judicature.service;

import com.xh.judicature.SifaApplication;

public interface UpdateTask {
	/**
	 * 是否应该执行任务
	 */
	boolean isDoWork(SifaApplication application);
	/**
	 * 做事情
	 */
	void doWork();
}
