/*
 * Receives next and previous requests triggered by horizontal flings in FinalCheckScrollView.
 */
package com.xh.judicature.view;

public interface FlipListener{
	public void showNext();
	public void showPrevious();
}
