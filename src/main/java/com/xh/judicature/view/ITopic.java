/*
 * A contract for views that redisplay a Topic, plus a callback that carries a selected Topic.
 */
package com.xh.judicature.view;

public interface ITopic {
	/**
	 * 界面重设题目
	 */
	public void resetTopic(Topic topic);

	public interface ISelectCallBack {
		/**
		 * 被动点击题目
		 */
		public void callBackBySelect(Topic topic);
	}
}
