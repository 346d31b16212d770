/*
 * Runs a quiz over one subject (kemu), test point (kaodian) and paper (juan), with one page of
 * topics for each year. The years come from FengNianDB and fill a Gallery. When the selection has
 * held still for 300 ms, a watcher thread posts the year index to loadHandler, which loads that
 * year's topics through loadData and covers the screen with a purchase overlay if the year is
 * locked. Two CheckScrollView pages in a ViewFlipper take turns: readyForNext fills the hidden
 * page and animShowIndex flips to it. Each answer is saved to DaAnDB under currTitle, and the
 * finish button passes the topics to FinishJuanActivity once every topic has a selection.
 */
package com.xh.judicature.fengke;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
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
import com.xh.judicature.bbs.BBSCreateAActivity;
import com.xh.judicature.kaodian.KaoDianListActivity;
import com.xh.judicature.service.CustomerDB;
import com.xh.judicature.service.DaAnDB;
import com.xh.judicature.service.FavoriteDB;
import com.xh.judicature.service.FengNianDB;
import com.xh.judicature.service.Lock;
import com.xh.judicature.service.LoginService;
import com.xh.judicature.service.SystemDB;
import com.xh.judicature.view.AnswerView;
import com.xh.judicature.view.CheckScrollView;
import com.xh.judicature.view.DirectoryView;
import com.xh.judicature.view.FlipListener;
import com.xh.judicature.view.ITopic;
import com.xh.judicature.view.PopuDialog;
import com.xh.judicature.view.Topic;

import java.util.LinkedList;

/**
 * Acts as the select callback and the flip listener for both topic pages.
 */
public class KaoDianTestJuanActivity extends BaseActivity implements
		ITopic.ISelectCallBack, FlipListener {
	/**
	 * Screen width, and height minus the status bar, used to size the answer popup; both must be
	 * set before initBottomCenterCheckBox runs.
	 */
	int displayWidth;
	int displayHeight;

	// 题目数据源
	protected LinkedList<Topic> listData = new LinkedList<Topic>();
	// data 被更新的 位置 表示
	protected int currentIndex = 0;
	/**
	 * Which slot of flipViews (0 or 1) holds the topic on screen; readyForNext toggles it before
	 * filling that slot.
	 */
	protected int showIndex = 0;

	// 视图层上的
	private LayoutInflater inflater;
	protected ViewFlipper viewFlipper;
	// 布局翻页视图加载
	private Animation leftInAnimation;
	private Animation rightInAnimation;
	private Animation leftOutAnimation;
	private Animation rightOutAnimation;
	/**
	 * Slots match the ViewFlipper's children in the order they are added in onCreate.
	 */
	private ITopic[] flipViews = new ITopic[2];
	// 底部 checkbox 收藏 答案 目录
	private CheckBox cbLeft, cbCenter, cbRight;

	/**
	 * Year labels; a Gallery position, tempIndex and loadHandler's msg.what all index this list.
	 */
	private LinkedList<String> years = new LinkedList<String>();
	private FengNianDB db = SystemDB.getFengNianDB();
	private FavoriteDB favoriteDB = CustomerDB.getFavoriteDB();
	private DaAnDB daanDB = CustomerDB.getDaAnDB();

	/**
	 * currTitle is the DaAnDB key for the loaded year, built by getDaanTitle in loadHandler; it
	 * stays null until the first load.
	 */
	private String kemu, kaodian, juan, currTitle;

	private GalleryAdapter adapter;
	private Gallery gallery;
	private RelativeLayout topSlider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_juan_activity);
		// 获取状态栏高度
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		// 获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		// For example, heightPixels 1920 with frame.top 60 gives 1860.
		displayHeight = dm.heightPixels - statusBarHeight;
		inflater = LayoutInflater.from(this);

		findViewById(R.id.top_left_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						KaoDianTestJuanActivity.this.finish();
					}
				});
		// find forwards id
		TextView tvRight = (TextView) findViewById(R.id.top_right_btn);
		tvRight.setText("附帖");
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing to quote before a year's topics are loaded.
				if (listData.isEmpty())
					return;
				// Reads the topic again by id to get its year, paper label and number for the
				// quote title passed to the post screen.
				Topic topic = SystemDB.getFengNianDB().getTopic(
						listData.get(currentIndex).getId());
				startActivity(new Intent(KaoDianTestJuanActivity.this,
						BBSCreateAActivity.class)
						.putExtra("witch", 0)
						.putExtra("quoteid", topic.getId() + "")
						.putExtra(
								"quoteTitle",
								String.format("%s年 %s第%s题",
										topic.getNianfen(),
										topic.getJuanlabel(),
										topic.getIndex())));
			}
		});

		kemu = getIntent().getStringExtra("kemu");
		kaodian = getIntent().getStringExtra("kaodian");
		juan = getIntent().getStringExtra("juan");

		((TextView) findViewById(R.id.top_txt)).setText(kaodian);
		years.clear();
		years.addAll(db.getNianFengByKemuAndKaoDian(kemu, kaodian, juan));

		topSlider = (RelativeLayout) findViewById(R.id.top_slidingDrawer);
		// animtion
		leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.left_out);
		rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
		rightOutAnimation = AnimationUtils
				.loadAnimation(this, R.anim.right_out);
		// find viewflipper id
		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		findViewById(R.id.page_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				turnLeft(v);
			}
		});
		findViewById(R.id.page_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						turnRight(v);
					}
				});

		// cbLeft must exist before the first readyForNext call; the center box needs displayWidth
		// and displayHeight, which are set above.
		initBottomRightCheckBox();
		initBottomCenterCheckBox();
		initBottomLeftCheckBox();

		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.dispatchSetSelected(true);
		adapter = new GalleryAdapter();
		gallery.setAdapter(adapter);
		// With this off, a fling fires onItemSelected only once it settles, which keeps the
		// debounce below from waking on every passing item.
		gallery.setCallbackDuringFling(false);// 设置滑动时禁止相应onItemSelect事件
		gallery.setAnimationDuration(500);// 设置图片切换时的动画时长
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// The running watcher, or null when there is none; it is volatile because the watcher
			// clears it while the UI thread reads it.
			volatile Thread thread = null;
			// 选中位置稳定 300ms 后才加载对应年份
			Runnable runnable = new Runnable() {
				// This field lives on because the Runnable is reused: a later watcher that starts
				// on the same index goes straight to the 300 ms wait.
				int lastIndex = -1;

				@Override
				public void run() {
					// Debounce: if the selection moves 3 to 4 during a sleep, lastIndex becomes 4
					// and the wait starts again; it breaks only after two reads 300 ms apart
					// agree.
					while (true) {
						if (tempIndex == lastIndex) {
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (tempIndex == lastIndex) {
								break;
							}
						}
						lastIndex = tempIndex;
					}
					// Cleared before posting, so a selection arriving after this starts a fresh
					// watcher instead of being lost; one arriving just before is the tempIndex
					// posted.
					thread = null;
					// The handler was created on the UI thread, so the year loads there, with
					// msg.what carrying the index.
					loadHandler.sendEmptyMessage(tempIndex);
				}
			};

			@Override
			public void onItemSelected(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				// Written before the thread check so that a watcher already running picks up the
				// new position.
				tempIndex = position;
				if (thread == null) {
					thread = new Thread(runnable);
					thread.start();
				}

				// Makes getView redraw, so that the blue highlight follows the new selection.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		SlidingDrawer sliding = (SlidingDrawer) findViewById(R.id.slidingDrawer);
		sliding.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				// A closed drawer shows the year gallery again and gives the top area its full
				// height; the open listener below hides it and shrinks the area to the handle
				// height.
				gallery.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams lp = topSlider.getLayoutParams();
				lp.height = (int) getResources().getDimension(
						R.dimen.sliding_hight);
				topSlider.setLayoutParams(lp);

			}
		});
		sliding.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				gallery.setVisibility(View.GONE);
				ViewGroup.LayoutParams lp = topSlider.getLayoutParams();
				lp.height = (int) getResources().getDimension(
						R.dimen.sliding_handler_height);
				topSlider.setLayoutParams(lp);

			}
		});

		// Builds the two alternating topic pages; both report flips and selections back to this
		// activity.
		CheckScrollView topicView = (CheckScrollView) inflater.inflate(
				R.layout.checkbox_group_lay, null);
		viewFlipper.addView(topicView);
		topicView.setFlipListener(this);
		topicView.initView(this);
		flipViews[0] = topicView;

		topicView = (CheckScrollView) inflater.inflate(
				R.layout.checkbox_group_lay, null);
		viewFlipper.addView(topicView);
		topicView.setFlipListener(this);
		topicView.initView(this);
		flipViews[1] = topicView;

		findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Refuses to finish while any topic lacks a selection; otherwise it clears this
				// year's saved answers, fills FinishJuanActivity's static list before starting it,
				// and closes this screen.
				if (notOverAllTopic()) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(KaoDianTestJuanActivity.this);
					dialog.setMessage("请先完成所有题目");
					dialog.setTitle("提示");
					dialog.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dialog.create().show();
				} else {
					daanDB.deleteDaan(currTitle);
					FinishJuanActivity.listData.clear();
					FinishJuanActivity.listData.addAll(listData);
					Intent intent = new Intent(KaoDianTestJuanActivity.this,
							FinishJuanActivity.class);
					intent.putExtra("title", kaodian);
					intent.putExtra("isSendToWrongDB", true);
					startActivity(intent);
					KaoDianTestJuanActivity.this.finish();
				}
			}
		});

		// Starts at the first unlocked year; the selection event this raises goes through the
		// debounced listener above.
		gallery.setSelection(Lock.indexOfUnLock(years));
	}

	@Override
	protected void afterUnLuck() {
		loadHandler.sendEmptyMessage(tempIndex);
		adapter.notifyDataSetChanged();
	}

	// 是否还有未作答的题目
	private boolean notOverAllTopic() {
		// True at the first topic without a selection; an empty list gives false.
		boolean temp = false;
		for (Topic tempTopic : listData) {
			if (!tempTopic.hasSelect()) {
				temp = true;
				break;
			}
		}
		return temp;
	}

	/**
	 * Index of the first unanswered topic, or the last index when all are answered: with four
	 * topics where only 0 and 1 are answered it gives 2, with all answered it gives 3, and an
	 * empty list gives -1.
	 */
	private static int getFirstNoSelectTopic(LinkedList<Topic> tempList) {
		int firstIndex = tempList.size() - 1;
		for (int index = 0, length = tempList.size(); index < length; index++) {
			Topic tempTopic = tempList.get(index);
			if (!tempTopic.hasSelect()) {
				firstIndex = index;
				break;
			}
		}
		return firstIndex;
	}

	private void initBottomLeftCheckBox() {
		cbLeft = (CheckBox) findViewById(R.id.check_left);
		// 开始不可用
		cbLeft.setEnabled(false);
	}

	private void initBottomCenterCheckBox() {
		cbCenter = (CheckBox) findViewById(R.id.check_center);
		// Answer popup sized to the screen and anchored to the bottom bar; closing it unchecks
		// cbCenter.
		final AnswerView view = (AnswerView) LayoutInflater.from(this).inflate(
				R.layout.popu_answer, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(displayWidth,
				displayHeight));
		final PopuDialog popupWindow = new PopuDialog(this,
				findViewById(R.id.bottom_lay));
		popupWindow.addView(view);
		popupWindow.setFullWindows();
		popupWindow.setCancelable(false);

		view.setCloseListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				cbCenter.setChecked(false);
			}
		});
		view.setKaoDianListener(new AnswerView.KaoDianListener() {
			@Override
			public void onClick(View v, String _kaodian) {
				// Opens the topic list for the tapped test point, with CLEAR_TOP.
				startActivity(new Intent(KaoDianTestJuanActivity.this,
						KaoDianListActivity.class).setFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("kaodian",
						_kaodian));
			}
		});
		cbCenter
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// With nothing loaded, toggle undoes the check so the popup never opens on
						// an empty list.
						if (listData.isEmpty()) {
							buttonView.toggle();
						} else if (isChecked) {
							Topic currObj = listData.get(currentIndex);
							view.update(currObj.getDaan(),
									currObj.getJiexi(), currObj.getKaodian(),
									true);
							popupWindow.show();
						}
					}
				});
	}

	private void initBottomRightCheckBox() {
		cbRight = (CheckBox) findViewById(R.id.check_right);
		final DirectoryView view = (DirectoryView) LayoutInflater.from(this)
				.inflate(R.layout.popu_directory, null);
		view.initView();
		final PopuDialog popupWindow = new PopuDialog(this);
		popupWindow.addView(view);
		popupWindow.setFullWindows();
		popupWindow.setCancelable(false);

		view.setCloseListener(new View.OnClickListener() {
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

				// Jumps to the chosen topic with the same direction logic as a page turn.
				animShowIndex(position);
			}
		});

		cbRight
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (listData.isEmpty()) {
							buttonView.toggle();
						} else if (isChecked) {
							// The directory popup receives the current position and the whole list
							// so the user can pick any topic.
							view.update(currentIndex, listData);
							popupWindow.show();
						}
					}
				});
	}

	// 强制更新界面
	private void loadData(LinkedList<Topic> newData, int startIndex) {
		// Reset first so that the check at the top of readyForNext sees a boundary and puts the
		// page and finish buttons back to their middle state.
		currentIndex = 0;
		listData.clear();
		listData.addAll(newData);
		// This extra toggle cancels the one in readyForNext, so the new first topic replaces the
		// page on screen with no flip.
		showIndex = 1 - showIndex;
		readyForNext(startIndex);
	}

	public void animShowIndex(int index) {
		// Ignores the current index and out-of-range values, so a page turn past either end does
		// nothing.
		if (index != currentIndex
				&& (index <= listData.size() - 1 && index >= 0)) {
			int oldCurr = currentIndex;
			readyForNext(index);
			// With two children, showNext and showPrevious both bring in the page that
			// readyForNext just filled; only the animation direction differs.
			if (currentIndex > oldCurr) {
				viewFlipper.setInAnimation(leftInAnimation);
				viewFlipper.setOutAnimation(leftOutAnimation);
				viewFlipper.showNext();
			} else {
				viewFlipper.setInAnimation(rightInAnimation);
				viewFlipper.setOutAnimation(rightOutAnimation);
				viewFlipper.showPrevious();
			}
		}
	}

	private void readyForNext(int index) {
		// Leaving an end resets the buttons, then the two checks below set them for the target.
		// From 4 to 2 of five, only this block applies. With a single topic, index 0 shows finish,
		// hides page_right and disables page_left.
		if (currentIndex == 0 || currentIndex == listData.size() - 1) {
			findViewById(R.id.finish).setVisibility(View.GONE);
			findViewById(R.id.page_right).setVisibility(View.VISIBLE);
			findViewById(R.id.page_left).setEnabled(true);
		}
		if (index == listData.size() - 1) {
			findViewById(R.id.finish).setVisibility(View.VISIBLE);
			findViewById(R.id.page_right).setVisibility(View.GONE);
		}
		if (index == 0) {
			findViewById(R.id.page_left).setEnabled(false);
		}
		showIndex = 1 - showIndex;
		currentIndex = index;

		// index must lie within listData.
		final Topic topicCurrent = listData.get(currentIndex);

		flipViews[showIndex].resetTopic(topicCurrent);

		// 设置收藏CheckBox
		cbLeft.setEnabled(true);
		// 移出监听器
		cbLeft.setOnCheckedChangeListener(null);
		// The listener was removed first so that restoring the saved state does not write to
		// FavoriteDB.
		cbLeft.setChecked(topicCurrent.isCollected());
		cbLeft.setText("收藏");
		// Clicks update the topic's flag and add or remove its id in FavoriteDB.
		cbLeft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (listData.isEmpty()) {
					buttonView.toggle();
				} else {
					topicCurrent.setCollected(isChecked);
					if (isChecked) {
						favoriteDB.addOrUpdateFavorite(listData
								.get(currentIndex).getId());
					} else {
						favoriteDB.deleteFavorite(listData.get(currentIndex)
								.getId());
					}
				}
			}
		});
	}

	/**
	 * 动画加载
	 */
	@Override
	public void showNext() {
		// Triggered by the page buttons and by the topic pages through FlipListener.
		animShowIndex(currentIndex + 1);
	}

	@Override
	public void showPrevious() {
		animShowIndex(currentIndex - 1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	protected void turnLeft(View view) {
		showPrevious();
	}

	protected void turnRight(View view) {
		showNext();
	}

	/**
	 * juan "A", kemu "B" and year "Y" give "A_B Y年 " followed by kaodian.
	 */
	private String getDaanTitle(String nianfeng) {
		return new StringBuilder().append(juan).append("_").append(kemu)
				.append(" ").append(nianfeng).append("年 ").append(kaodian)
				.toString();
	}

	/** 回调函数 */
	@Override
	public void callBackBySelect(Topic topic) {
		// Saves each selection by topic id under the current year's key; FengNianDB receives the
		// same key when it loads topics.
		daanDB.addOrUpdateDaan(currTitle, topic.getId(), topic.getSelection());
	}

	/**
	 * msg.what is a position in years; the year's topics load and are shown starting at 0.
	 */
	Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 保存每一次选择记录
			currTitle = getDaanTitle(years.get(msg.what));
			LinkedList<Topic> tempList = db.getTopicMapJuanByKaoDian(years
					.get(msg.what), kemu, kaodian, juan, currTitle);
			loadData(tempList, 0);
			// A locked year's topics still load, but the overlay covers them and the purchase
			// dialog is posted.
			if (Lock.isLockedYears(adapter.getItem(msg.what))) {
				changeView(true);
				dialogLockHandler.sendEmptyMessage(0);
			} else {
				changeView(false);
			}
		}
	};

	Handler dialogLockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Lock.alertToBuyDialog(KaoDianTestJuanActivity.this,
					new LoginService.ILogin() {
						@Override
						public void afterLogChange(boolean loginOrNot) {
							// Only a successful login reloads; a cancel leaves the overlay in
							// place.
							if (loginOrNot) {
								afterUnLuck();
							}
						}
					});
		}
	};
	/**
	 * Latest Gallery position, written on the UI thread and read by the watcher thread.
	 */
	volatile int tempIndex = 0;

	/**
	 * true shows the no-data layout with the purchase message and buy bar; false hides both.
	 */
	private void changeView(boolean isforpay) {
		if (isforpay) {
			findViewById(R.id.nodata_lay).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_buy).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.nodata_txt)).setText("解锁需要购买完整版哦");
		} else {
			findViewById(R.id.nodata_lay).setVisibility(View.GONE);
			findViewById(R.id.bottom_buy).setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the years list, with position as id, a lock icon for locked years and a highlight on
	 * the selected year.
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
			// Reuses recycled rows, so every branch below sets both states of each view.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.exam_year_item, null);
			}

			if (Lock.isLockedYears(getItem(position))) {
				((View) convertView.findViewById(R.id.image_lock))
						.setVisibility(View.VISIBLE);
			} else {
				((View) convertView.findViewById(R.id.image_lock))
						.setVisibility(View.GONE);
			}

			TextView tvYear = ((TextView) convertView
					.findViewById(R.id.textView1));
			tvYear.setText(getItem(position));
			// Compared with the Gallery's selection at draw time, which is why onItemSelected
			// calls notifyDataSetChanged.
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
	};
}
