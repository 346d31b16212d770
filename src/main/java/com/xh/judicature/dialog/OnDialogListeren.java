/*
 * Callback for dialog button clicks and for filling a dialog's text view; CamreaDialog and
 * XieyiDialog call only OnClick.
 */
package com.xh.judicature.dialog;

import android.app.Dialog;
import android.view.View;

public interface OnDialogListeren {

	public void OnClick(Dialog dialog, View view, int position, boolean checkedState, Object data);
	
	public void setTextViewContent(Dialog dialog, View view);
}
