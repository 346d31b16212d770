/*
 * Shows one subject's subjective questions, grouped by year, one at a time in a two-page flipper.
 * onCreate loads the subject's year-to-questions map, fills a year gallery, and wires swipes, page
 * buttons and two popup checkboxes to the navigation methods. A year pick is debounced on a
 * watcher thread that posts the gallery position to loadHandler. On the UI thread, loadHandler
 * calls loadData and then shows either the questions or a purchase overlay for locked years.
 * Navigation runs through animShowIndex and readyForNext, which share currentIndex, showIndex and
 * listData.
 */
package com.xh.judicature.zhuguan;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.service.Lock;
import com.xh.judicature.service.LoginService;
import com.xh.judicature.service.SystemDB;
import com.xh.judicature.service.ZhuGuanTiDB;
import com.xh.judicature.view.AnswerView;
import com.xh.judicature.view.DirectoryView;
import com.xh.judicature.view.PopuDialog;
import com.xh.judicature.view.Topic;
import com.xh.judicature.view.ZhuGuanTi;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class ZhuGuanTiTestActivity extends BaseActivity implements
		GestureDetector.OnGestureListener {

	private LayoutInflater inflater;
	private String kemu;
	private CheckBox cbLeft;
	protected GestureDetector detector;
	protected ViewFlipper viewFlipper;
	private Animation leftInAnimation;
	private Animation leftOutAnimation;
	private Animation rightInAnimation;
	private Animation rightOutAnimation;
	private LinkedHashMap<String, LinkedList<ZhuGuanTi>> allData; 
	/**
	 * Position of the shown question in listData; animShowIndex and readyForNext read it as the
	 * starting index before readyForNext overwrites it.
	 */
	protected int currentIndex = 0;
	/**
	 * Which of the two flipViews holds the question on screen; it flips between 0 and 1 on every
	 * page change, as the two-child flipper moves to its other child.
	 */
	protected int showIndex = 0;

	private Gallery gallery;
	private GalleryAdapter adapter;
	private LinkedList<String> years = new LinkedList<String>();
	private RelativeLayout topSlider;
	private CheckBox cbRight;
	/**
	 * The selected year's questions; loadData refills it in place, and every index used by
	 * navigation and the popups points into it.
	 */
	private LinkedList<ZhuGuanTi> listData = new LinkedList<ZhuGuanTi>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.test_zhuguanti_activity);

		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is taken as the status bar height, so the explanation popup
		// sized from displayHeight fits below it.
		int statusBarHeight = frame.top;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels-statusBarHeight;

		inflater = LayoutInflater.from(this);

		findViewById(R.id.top_left_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		kemu = getIntent().getStringExtra("kemu");
		((TextView) findViewById(R.id.top_txt)).setText(kemu);

		allData = db.getZhuGuanTiMapByKemu(kemu);
		years.clear();
		// years copies the map's keys in order, so a gallery position, a msg.what value and a map
		// key all name the same year.
		years.addAll(allData.keySet());

		topSlider = (RelativeLayout) findViewById(R.id.top_slidingDrawer);
		leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.left_out);
		rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
		rightOutAnimation = AnimationUtils.loadAnimation(this, R.anim.right_out);
		// The detector reports to this activity's OnGestureListener methods, and only onFling acts
		// on them.
		detector = new GestureDetector(this);
		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		// The two question views fill the flipper and, being scrollable, take every touch before
		// it, so the detector listens on them too. onDown stays false to leave them their scroll.
		View.OnTouchListener swipe = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		};
		viewFlipper.setOnTouchListener(swipe);
		viewFlipper.findViewById(R.id.flip_a).setOnTouchListener(swipe);
		viewFlipper.findViewById(R.id.flip_b).setOnTouchListener(swipe);

		findViewById(R.id.page_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						turnLeft(v);
					}
				});
		findViewById(R.id.page_right).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						turnRight(v);
					}
				});

		initBottomRightCheckBox();

		initBottomCenterCheckBox();

		initBottomLeftCheckBox();

		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.dispatchSetSelected(true);
		adapter = new GalleryAdapter();
		gallery.setAdapter(adapter);
		// No selection callbacks fire during a fling, so the debounce below sees only positions
		// where the gallery stopped.
		gallery.setCallbackDuringFling(false);
		gallery.setAnimationDuration(500);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// Waits until the selection stays unchanged for a moment before loading the year
			Runnable runnable = new Runnable() {
				// This field lives in the one runnable that every watcher thread shares, so it
				// carries over between selections; starting at -1 makes the first pass record the
				// index instead of sleeping.
				int lastIndex = -1;

				@Override
				public void run() {
					// Example: the user stops on 3, the first pass records 3, the next finds 3
					// unchanged, sleeps 300 ms, still sees 3 and posts 3. If the user moves to 4
					// during the sleep, the second check fails, lastIndex becomes 4 and the wait
					// starts again.
					do {
						if (tempIndex == lastIndex) {
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (tempIndex == lastIndex) {
								// Cleared before posting so the next selection starts a fresh
								// watcher thread; one arriving just before is the tempIndex posted.
								thread = null;
								loadHandler.sendEmptyMessage(tempIndex);
								return;
							}
						}
						lastIndex = tempIndex;
					} while (true);
				}
			};

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The UI thread writes tempIndex here while the watcher thread reads it, hence its
				// volatile declaration.
				tempIndex = position;
				// Only one watcher runs at a time; later selections just move tempIndex for it.
				if (thread == null) {
					thread = new Thread(runnable);
					thread.start();
				}
				// Redraws the items so getView moves the blue highlight to the new position.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

			// volatile so that onItemSelected, on the UI thread, sees the watcher's null write.
			volatile Thread thread = null;
		});

		SlidingDrawer sliding = (SlidingDrawer) findViewById(R.id.slidingDrawer);
		sliding.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				// When the drawer closes, the gallery returns and the top area gets back its full
				// height; the open listener below hides the gallery and shrinks the area to the
				// handle's height.
				gallery.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams lp = topSlider.getLayoutParams();
				lp.height = (int) (getResources()
						.getDimension(R.dimen.sliding_hight));
				topSlider.setLayoutParams(lp);
			}
		});

		sliding.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				gallery.setVisibility(View.GONE);
				ViewGroup.LayoutParams lp = topSlider.getLayoutParams();
				lp.height = (int) (getResources()
						.getDimension(R.dimen.sliding_handler_height));
				topSlider.setLayoutParams(lp);
			}
		});
		// The two TextViews the flipper switches between; scrolling movement lets long questions
		// scroll inside them.
		flipViews[0] = (TextView) viewFlipper.findViewById(R.id.flip_a);
		flipViews[0].setMovementMethod(ScrollingMovementMethod.getInstance());
		flipViews[1] = (TextView) viewFlipper.findViewById(R.id.flip_b);
		flipViews[1].setMovementMethod(ScrollingMovementMethod.getInstance());
		
		// Starts on the index Lock picks from years; the selection listener above then loads it
		// through the debounce.
		gallery.setSelection(Lock.indexOfUnLock(years));
	}

	/**
	 * Runs on the UI thread with msg.what as the gallery position. The questions load before the
	 * lock check, so a locked year's content is already set behind the purchase overlay.
	 */
	Handler loadHandler = new Handler() {
		public void handleMessage(Message msg) {
			loadData(allData.get(years.get(msg.what)));
			if(Lock.isLockedYears(adapter.getItem(msg.what))){
				changeView(true);
				dialogLockHandler.sendEmptyMessage(0);
			}else {
				changeView(false);
			}
		}
	};

	/**
	 * Opens the purchase dialog from its own message; only a callback that reports a logged-in
	 * state reloads the year through afterUnLuck.
	 */
	Handler dialogLockHandler = new Handler(){
		public void handleMessage(Message msg) {
			Lock.alertToBuyDialog(ZhuGuanTiTestActivity.this, new LoginService.ILogin() {
				
				@Override
				public void afterLogChange(boolean isLogined) {
					if(isLogined){
						afterUnLuck();
					}
				}
			});
		};
	};
	
	int displayWidth;//要生成的view的宽度
	int displayHeight;//要生成的view的高度
	/**
	 * The explanation popup takes the full display size computed in onCreate. Its close button
	 * both dismisses it and unchecks the box, so the next check fires onCheckedChanged again. The
	 * listener acts only on checking, so unchecking alone never dismisses the popup.
	 */
	private void initBottomLeftCheckBox() {
		cbLeft = (CheckBox) findViewById(R.id.check_left);
		final AnswerView view = (AnswerView)inflater.inflate(R.layout.popu_jiexi, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, displayHeight));
		final PopuDialog popupWindow = new PopuDialog(ZhuGuanTiTestActivity.this,findViewById(R.id.bottom_lay));
		popupWindow.addView(view);
		popupWindow.setFullWindows();
		popupWindow.setCancelable(false);
		view.setCloseListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				cbLeft.setChecked(false);
			}
		});
		cbLeft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					// Reads the shown question at the moment of checking, so the popup always
					// matches the current page.
					ZhuGuanTi seleObj = listData.get(currentIndex);
					view.update(null, seleObj.getJiexi(), seleObj.getKaodian(), false);
					popupWindow.show();
				}
			}
		});
	}

	private void initBottomCenterCheckBox() {

	}

	/**
	 * The directory popup lists listData; picking an entry closes it, unchecks the box and jumps
	 * through animShowIndex, which picks the animation direction.
	 */
	private void initBottomRightCheckBox() {
		cbRight = (CheckBox) findViewById(R.id.check_right);
		final DirectoryView view = (DirectoryView)inflater.inflate(R.layout.popu_directory, null);
		view.initView();
		final PopuDialog popupWindow =new PopuDialog(ZhuGuanTiTestActivity.this);
		popupWindow.addView(view);
		popupWindow.setFullWindows();
		popupWindow.setCancelable(false);
		view.setCloseListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				cbRight.setChecked(false);
			}
		});
		
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popupWindow.dismiss();
				cbRight.setChecked(false);
				animShowIndex(position);
			}
		});
		
		cbRight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if(isChecked){
					// Refreshed on every opening, so it shows the most recently loaded year and
					// the current position.
					view.update(currentIndex, listData);
					popupWindow.show();
				}
			}
		});
	}

	/**
	 * Serves years to the gallery and reuses convertView. Each item shows its year, a lock icon
	 * when Lock reports the year locked, and a blue background with blue text only for the
	 * selected position.
	 */
	class GalleryAdapter extends BaseAdapter {

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public String getItem(int position) {
			return years.get(position);
		}

		@Override
		public int getCount() {
			return years.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.exam_year_item, null);
			
			if (Lock.isLockedYears(getItem(position))) {
				convertView.findViewById(R.id.image_lock).setVisibility(
						View.VISIBLE);
			}else{
				convertView.findViewById(R.id.image_lock).setVisibility(
						View.GONE);
			}
			
			TextView tvYear = (TextView) convertView
					.findViewById(R.id.textView1);
			tvYear.setText(getItem(position));
			if (position == gallery.getSelectedItemPosition()) {
				convertView.findViewById(R.id.bg).setBackgroundResource(
						R.drawable.examyearbluebg);
				tvYear.setTextColor(getResources().getColor(R.color.sys_blue));
			} else {
				convertView.findViewById(R.id.bg).setBackgroundResource(
						R.drawable.examyearbg);
				tvYear.setTextColor(getResources().getColor(R.color.sys_gray));
			}
			return convertView;
		}
	}

	volatile int tempIndex = 0;
	@Override
	protected void afterUnLuck() {
		loadHandler.sendEmptyMessage(tempIndex);
		adapter.notifyDataSetChanged();
	}
	/**
	 * showIndex toggles here and again in readyForNext, so it ends unchanged and the first
	 * question goes into the view already on screen, with no flip. With currentIndex already 0,
	 * readyForNext enables both buttons and then disables the left one.
	 */
	private void loadData(LinkedList<ZhuGuanTi> newData) {
		currentIndex = 0;
		listData.clear();
		listData.addAll(newData);
		showIndex = 1 - showIndex;
		readyForNext(0);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Example: a 900-pixel flipper gives a 300-pixel threshold; a fling from x=700 to x=350
		// covers 350 to the left, so the next question shows.
		int touchWidth = viewFlipper.getWidth() / 3;
		if ((e1.getX() - e2.getX()) > touchWidth) {
			showNext();
		} else if ((e1.getX() - e2.getX()) < -touchWidth) {
			showPrevious();
		}
		return false;
	}

	public void animShowIndex(int index){
		// Requests for the current index or outside listData do nothing, so swiping back on the
		// first question or forward on the last one is ignored.
		if(index==currentIndex||index>listData.size()-1||index<0){
			return ;
		}else{
			int oldCurr=currentIndex;
			readyForNext(index);
			// Example: jumping from 2 to 7 writes question 7 into the hidden view, and since 7 > 2
			// the flipper slides forward with the left animations.
			if(currentIndex>oldCurr){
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
	
	private void readyForNext(int index) {
		// Example with 5 questions: leaving index 4 enables both buttons again, and arriving at 0
		// disables the left one. With a single question, both buttons end up disabled.
		if (currentIndex == 0 || currentIndex == listData.size() - 1) {
			findViewById(R.id.page_right).setEnabled(true);
			findViewById(R.id.page_left).setEnabled(true);
		}
		if (index == listData.size() - 1) {
			findViewById(R.id.page_right).setEnabled(false);
		}

		if (index == 0) {
			findViewById(R.id.page_left).setEnabled(false);
		}
		// The text goes into the hidden view, so the content on screen stays put until the flipper
		// animates.
		showIndex = 1 - showIndex;
		currentIndex = index;
		Topic topicCurrent = listData.get(currentIndex);
		flipViews[showIndex].setText(topicCurrent.getContent());
	}

	private TextView flipViews[] = new TextView[2];

	private void showNext() {
		animShowIndex(currentIndex+1);
	}

	private void showPrevious() {
		animShowIndex(currentIndex-1);
	}

	protected void turnLeft(View view) {
		showPrevious();
	}

	protected void turnRight(View view) {
		showNext();
	}

	/**
	 * true shows the no-data overlay, the buy bar and a fixed purchase message; false hides both
	 * views.
	 */
	private void changeView(boolean isforpay){
		if(isforpay){
			findViewById(R.id.nodata_lay).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_buy).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.nodata_txt)).setText("解锁需要购买完整版哦");
		}else{
			findViewById(R.id.nodata_lay).setVisibility(View.GONE);
			findViewById(R.id.bottom_buy).setVisibility(View.GONE);
		}
	}
	
	/**
	 * A field initializer runs before onCreate, so db is ready when onCreate reads the question
	 * map.
	 */
	private ZhuGuanTiDB db =SystemDB.getZhuGuanTiDB();
}
