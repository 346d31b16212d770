/*
 * Shows one item of the static listData at a time in a two-page ViewFlipper, and horizontal flings
 * move to the next or previous item. showIndex picks which of the two TextPages gets the next
 * item's text, and currentIndex is that item's position in listData. A double tap enters selection
 * mode, which blocks page gestures. In that mode the right button saves the new mark to the item
 * and to importantDB; otherwise it clears the item's marks. listData must be set before this
 * activity starts and is set to null in finish.
 */
package com.xh.judicature.jiangyi;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.service.CustomerDB;
import com.xh.judicature.service.ImportantDB;
import com.xh.judicature.view.JiangYi;
import com.xh.judicature.view.TextPage;

import java.util.LinkedList;

public class JiangYiTestActivity extends BaseActivity {
	
	/**
	 * Filled by JiangYiListActivity before it starts this screen.
	 */
	public static LinkedList<JiangYi> listData = new LinkedList<JiangYi>();
	
	private TextView titleView;
	
	private int type;
	protected ViewFlipper viewFlipper;
	protected GestureDetector detector;

	/**
	 * Selection mode drives the right button label and whether touches reach the gesture detector.
	 */
	protected   boolean   isInSelect  = false;
	
	/**
	 * currentIndex is the item's position in listData; showIndex is 0 or 1 into flipViews.
	 */
	protected   int   currentIndex = 0;
	protected   int   showIndex = 0;
	
	private	Animation leftInAnimation;
	private	Animation rightInAnimation;
	private	Animation leftOutAnimation;
	private	Animation rightOutAnimation;
	
	private TextPage[] flipViews = new TextPage[2];
	
	private ImportantDB importantDB = CustomerDB.getImportantDB();
	
	@Override
	public void finish() {
		super.finish();
		listData = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiangyi_activity);
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		reCheckRightBtn();
		findViewById(R.id.top_right_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isInSelect){
					// A null result means no new range was selected, so the item's marks stay as
					// they were.
					int[] newMark = flipViews[showIndex].closeSelectAction();
					if(newMark != null){
						listData.get(currentIndex).addMark(newMark);
					}
					isInSelect = false;
					
					JiangYi topicCurrent = listData.get(currentIndex);
					// Re-renders the page so the added mark appears after leaving selection mode.
					flipViews[showIndex].initText(topicCurrent.getNeirong(), topicCurrent.getMarkList());
					// The storage key is "JiangYi" or "DaGang" by type, plus the item's row id as
					// text, and the whole mark list is stored.
					importantDB.addOrUpdate(type==1?"JiangYi":"DaGang", topicCurrent.getRowId()+"", topicCurrent.getMarkList());
				}else{
					
					JiangYi topicCurrent = listData.get(currentIndex);
					// Marks are cleared both in memory and in importantDB under the same key
					// scheme.
					topicCurrent.clearMark();
					flipViews[showIndex].initText(topicCurrent.getNeirong(), topicCurrent.getMarkList());
					
					importantDB.clear(type==1?"JiangYi":"DaGang", topicCurrent.getRowId()+"");
				}
				
				reCheckRightBtn();
		   }
		});
		
		titleView = (TextView) findViewById(R.id.top_txt);
		type = getIntent().getIntExtra("type", 0);
		
		leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.left_out);
		rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
		rightOutAnimation = AnimationUtils.loadAnimation(this, R.anim.right_out);
		
		detector = new GestureDetector(gestureListener);
		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		flipViews[0] = (TextPage) viewFlipper.findViewById(R.id.flip_a);
		flipViews[0].setMovementMethod(ScrollingMovementMethod.getInstance());
		flipViews[1] = (TextPage) viewFlipper.findViewById(R.id.flip_b);
		flipViews[1].setMovementMethod(ScrollingMovementMethod.getInstance());
		
		flipViews[0].setOnTouchListener(flipTouch);
		flipViews[1].setOnTouchListener(flipTouch);
		
		loadData();
	}
	
	private void loadData(){
		currentIndex = 0;
		// showIndex goes 0 to 1 here and back to 0 in readyForNext, so the first item is written
		// into flipViews[0].
		showIndex = 1-showIndex;
		readyForNext(getIntent().getIntExtra("index", 0));
	}
	
	private void reCheckRightBtn(){
		if(isInSelect ){
			((TextView) findViewById(R.id.top_right_btn)).setText("完成");
		}else{
			((TextView) findViewById(R.id.top_right_btn)).setText("擦除");
		}
	}
	
	// page gestures are ignored while text is being selected
	View.OnTouchListener   flipTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if(!isInSelect){
				detector.onTouchEvent(event);
			}
			// Returning false lets TextPage still handle the touch for scrolling and selection.
			return false;
		}
	};
	
	GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		@Override
		public void onShowPress(MotionEvent e) {	
		}  
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}
		@Override
		public void onLongPress(MotionEvent e) {
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {
			// A fling must travel more than a third of the flipper's width. With a width of 900
			// the limit is 300, so a move from x=700 to x=350 (350 pixels) shows the next item.
			int touchWidth = viewFlipper.getWidth()/3;
			if (e1.getX() - e2.getX() > touchWidth) {
				showNext();
			} else if (e1.getX() - e2.getX() < -touchWidth) {
				showPrevious();
			}
			return false;
		}
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			flipViews[showIndex].openSelectAction();
			isInSelect = true;
			reCheckRightBtn();
			return true;
		}
	};  
	
	public void animShowIndex(int index){
		// Out-of-range or unchanged indexes are ignored.
		if(  index !=  currentIndex  && index <= listData.size()-1  && index >= 0){
			
			int oldCurr = currentIndex;
			
			readyForNext(index);
			
			// readyForNext has already filled the hidden page; the direction is chosen by
			// comparing the new index with the old one.
			if(currentIndex > oldCurr){
				viewFlipper.setInAnimation(leftInAnimation);
				viewFlipper.setOutAnimation(leftOutAnimation);
				viewFlipper.showNext();  
			}else{
				viewFlipper.setInAnimation(rightInAnimation);
				viewFlipper.setOutAnimation(rightOutAnimation);
				viewFlipper.showPrevious();
			 }
		}
	}
  
	private void readyForNext( int index ){
		
		// Switches to the page that is not currently shown, so the visible text is not
		// overwritten.
		showIndex = 1 - showIndex;
		currentIndex = index;
		
		JiangYi topicCurrent = listData.get(currentIndex);
		
		titleView.setText(topicCurrent.getJieName());
		
		flipViews[showIndex].initText(topicCurrent.getNeirong(), topicCurrent.getMarkList());
		flipViews[showIndex].requestFocus();
	}
	
	private void showNext(){
		// Stops at the last item; showPrevious stops at the first.
		if( currentIndex !=  listData.size()-1){
			animShowIndex(currentIndex+1);
		}
	}
	private void showPrevious(){
		if( currentIndex != 0){
			animShowIndex(currentIndex-1);
		}
	}
}
