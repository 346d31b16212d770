package com.xh.judicature.setting;

import android.app.Dialog;
import android.view.View;

/**
 * dialog监听器
 */
public interface OnDialogListeren {

	/**
	 * 点击事件
	 * 
	 * @param dialog
	 *            当前dialog
	 * @param view
	 *            被点击的view
	 * @param position
	 *            第几行
	 * @param cancel
	 *            是否按了cancel键
	 * @param data
	 *            附带数据
	 */
	public void OnClick(Dialog dialog, View view, int position,
			boolean cancel, Object data);

	/**
	 * 设置TextView内容
	 * 
	 * @param v
	 *            要设置内容的view
	 */
	public void setTextViewContent(Dialog dialog, View v);
}
