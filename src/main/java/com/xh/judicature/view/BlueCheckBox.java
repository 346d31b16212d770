/*
 * Check box whose text is white when checked and sys_blue when unchecked.
 */
package com.xh.judicature.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.xh.judicature.R;

public class BlueCheckBox extends CheckBox {
	public BlueCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BlueCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BlueCheckBox(Context context) {
		super(context);
	}

	
	  @Override public void setChecked(boolean checked) { 
		  super.setChecked(checked);
	  
	   // Reads isChecked() after the super call, so the colour always matches the state the super
	   // call left.
	   if(isChecked()){
	  setTextColor(getContext().getResources().getColor(android.R.color.white));
	
	  }else{
	  setTextColor(getContext().getResources().getColor(R.color.sys_blue));
	} }
	 
}
