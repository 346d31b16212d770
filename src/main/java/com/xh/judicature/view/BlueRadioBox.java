/*
 * Radio button whose text is sys_blue when checked and txt_gray when unchecked.
 */
package com.xh.judicature.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.xh.judicature.R;

public class BlueRadioBox extends RadioButton{
	public BlueRadioBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BlueRadioBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BlueRadioBox(Context context) {
		super(context);
	}

	
	  @Override public void setChecked(boolean checked) { 
		  super.setChecked(checked);
	  
	  // Reads the state after the super call, so the colour follows the state that was actually
	  // stored.
	  if(isChecked()){
	   setTextColor(getContext().getResources().getColor(R.color.sys_blue));
	   
	  }else{
	   setTextColor(getContext().getResources().getColor(R.color.txt_gray));
	   } }
	 
}
