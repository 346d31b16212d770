/*
 * Shows one exam paper year by year: a gallery of years at the top, a two-page flipper for the
 * topics, and bottom check boxes that open favorite, answer and directory views. Picking a year
 * starts a background thread that waits for the selection to settle. It then posts the index to
 * loadHandler, which reads that year's topics from FengNianDB into listData and covers the page
 * with a purchase overlay if the year is locked. Paging runs through animShowIndex and
 * readyForNext, which fill the hidden one of the two pages before the flipper animates to it.
 * Answers reported through callBackBySelect are stored in DaAnDB under currTitle, and finishing
 * hands listData to FinishJuanActivity.
 */
package com.xh.judicature.fengke;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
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
import com.xh.judicature.dialog.LoadingDialog;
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

public class TestJuanActivity extends BaseActivity implements ITopic.ISelectCallBack,
		FlipListener {
	protected ViewFlipper viewFlipper;

	/**
	 * Replaced wholesale by loadData on each year change, and read by the popups, the favorite
	 * box, the finish button and EndTestSyn.
	 */
	protected LinkedList<Topic> listData = new LinkedList<Topic>(); // 题库

	protected int currentIndex = 0; // 当前题

	/**
	 * Always 0 or 1: the slot of flipViews holding the current topic, toggled once per
	 * readyForNext.
	 */
	protected int showIndex = 0; // 获取试图用的临时下标

	/**
	 * Only two page views exist, so moving either way lands on the other one, which readyForNext
	 * has just filled.
	 */
	private ITopic[] flipViews = new ITopic[2];

	private RelativeLayout topSlider;
	private Animation leftInAnimation, leftOutAnimation, rightInAnimation,
			rightOutAnimation;
	private CheckBox cbLeft, cbCenter, cbRight;
	/**
	 * Gallery position, loadHandler's msg.what and tempIndex all index into this list.
	 */
	private LinkedList<String> years = new LinkedList<String>();
	private Gallery gallery;
	private GalleryAdapter adapter;

	private FengNianDB db = SystemDB.getFengNianDB();
	private FavoriteDB favoriteDB = CustomerDB.getFavoriteDB();
	private DaAnDB daanDB = CustomerDB.getDaAnDB();
	private String kemu, tixing, juan;
	/**
	 * Excludes the status bar height taken from the visible frame; with displayWidth it sizes the
	 * answer popup.
	 */
	int displayHeight;
	int displayWidth;
	private LayoutInflater inflater;
	private String currTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_juan_activity);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels - statusBarHeight;
		inflater = LayoutInflater.from(this);
		findViewById(R.id.top_left_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listData.clear();
						finish();
					}
				});
		TextView tvRight = (TextView) findViewById(R.id.top_right_btn);
		tvRight.setText("附帖");
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing to quote before a year's topics are loaded.
				if (listData.isEmpty())
					return;
				// The topic is read again by id to get its year, paper label and number for the
				// quote title in the "%s年 %s第%s题" format.
				FengNianDB db = SystemDB.getFengNianDB();
				Topic topic = db.getTopic(listData.get(currentIndex).getId());
				startActivity(new Intent(TestJuanActivity.this,
						BBSCreateAActivity.class)
						.putExtra("witch", 0)
						.putExtra("quoteid", topic.getId() + "")
						.putExtra(
								"quoteTitle",
								String.format("%s年 %s第%s题", topic.getNianfen(),
										topic.getJuanlabel(), topic.getIndex())));
			}
		});
		// These three extras select which years are listed and which topics each year loads.
		kemu = getIntent().getStringExtra("kemu");
		tixing = getIntent().getStringExtra("tixing");
		juan = getIntent().getStringExtra("juan");
		TextView topTitleTextView = (TextView) findViewById(R.id.top_txt);
		topTitleTextView.setText(kemu + "" + tixing);
		years.clear();
		years.addAll(db.getNianFengByKemuAndTiXing(kemu, tixing, juan));

		topSlider = (RelativeLayout) findViewById(R.id.top_slidingDrawer);

		leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.left_out);
		rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
		rightOutAnimation = AnimationUtils
				.loadAnimation(this, R.anim.right_out);

		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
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

		// cbLeft must exist before the first readyForNext, which enables it and binds its
		// listener.
		initBottomRightCheckBox();
		initBottomCenterCheckBox();
		initBottomLeftCheckBox();
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.dispatchSetSelected(true);
		adapter = new GalleryAdapter();
		gallery.setAdapter(adapter);
		gallery.setCallbackDuringFling(false);
		gallery.setAnimationDuration(500);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Volatile because the worker clears it while the UI thread tests it; a null value
			// means no settle thread is running.
			volatile Thread thread = null;
			Runnable runnable = new Runnable() {
				// Kept across runs because the same Runnable is reused; -1 only on the first run,
				// which posts at once without waiting.
				int lastIndex = -1;

				@Override
				public void run() {
					if (lastIndex != -1) {
						// wait until the selection stays unchanged for 300ms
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
					} else {
						lastIndex = tempIndex;
					}
					// Cleared before posting so the next selection starts a fresh thread instead
					// of being ignored; one arriving just before is the tempIndex posted.
					thread = null;
					loadHandler.sendEmptyMessage(tempIndex);
				}
			};

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				tempIndex = position;
				if (thread == null) {
					thread = new Thread(runnable);
					thread.start();
				}
				// Redraws items so getView moves the blue highlight to the new selection.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		final SlidingDrawer sliding = (SlidingDrawer) findViewById(R.id.slidingDrawer);
		// Closing restores the gallery and the full top bar height; opening hides the gallery and
		// shrinks the bar to the handle height.
		sliding.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			public void onDrawerClosed() {
				gallery.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams lp = topSlider.getLayoutParams();
				lp.height = (int) getResources().getDimension(
						R.dimen.sliding_hight);
				topSlider.setLayoutParams(lp);
			}
		});

		sliding.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {
				gallery.setVisibility(View.GONE);
				ViewGroup.LayoutParams lp = topSlider.getLayoutParams();
				lp.height = (int) getResources().getDimension(
						R.dimen.sliding_handler_height);
				topSlider.setLayoutParams(lp);

			}
		});
		// Both pages get this activity as flip listener, so swipes route to showNext and
		// showPrevious.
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

		findViewById(R.id.finish).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// If any topic is unanswered, a non-cancelable dialog with only a cancel
						// button stops submission. With no topics loaded, notOverAllTopic is false
						// and the test ends at once.
						if (notOverAllTopic()) {
							View subView = inflater.inflate(
									R.layout.checksubmit_nian, null);
							final PopuDialog submitDialog = new PopuDialog(
									TestJuanActivity.this);
							submitDialog.setCancelable(false);
							submitDialog.addView(subView);
							subView.findViewById(R.id.cancel)
									.setOnClickListener(
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													submitDialog.dismiss();
												}
											});
							submitDialog.show();
						} else {
							new EndTestSyn().execute();
						}
					}
				});
		// The first selection is the index Lock picks from the years; onItemSelected then loads
		// it.
		gallery.setSelection(Lock.indexOfUnLock(years));
	}

	@Override
	protected void afterUnLuck() {
		loadHandler.sendEmptyMessage(tempIndex);
		adapter.notifyDataSetChanged();
	}

	/**
	 * True as soon as one topic has no selection; false for an empty list.
	 */
	private boolean notOverAllTopic() {
		for (Topic tempTopic : listData) {
			if (!tempTopic.hasSelect()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first unanswered index, or the last index when all are answered; an empty list
	 * gives -1.
	 */
	private static int getFirstNoSelectTopic(LinkedList<Topic> tempList) {
		int count = tempList.size();
		for (int i = 0; i < count; i++) {
			if (!tempList.get(i).hasSelect()) {
				return i;
			}
		}
		return count - 1;
	}

	private void initBottomLeftCheckBox() {
		cbLeft = (CheckBox) findViewById(R.id.check_left);
		// Stays disabled until readyForNext binds it to a loaded topic.
		cbLeft.setEnabled(false);
	}

	private void initBottomCenterCheckBox() {
		cbCenter = (CheckBox) findViewById(R.id.check_center);

		final AnswerView view = (AnswerView) LayoutInflater.from(this)
				.inflate(R.layout.popu_answer, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, displayHeight));
		final PopuDialog popupWindow = new PopuDialog(this,
				findViewById(R.id.bottom_lay));
		popupWindow.addView(view);
		popupWindow.setFullWindows();
		popupWindow.setCancelable(false);
		view.setCloseListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Unchecking on close lets the next check fire the listener and reopen the popup.
				cbCenter.setChecked(false);
			}
		});
		view.setKaoDianListener(new AnswerView.KaoDianListener() {
			@Override
			public void onClick(View v, String _kaodian) {
				// FLAG_ACTIVITY_CLEAR_TOP reuses an existing KaoDianListActivity in the task
				// instead of stacking another.
				startActivity(new Intent(TestJuanActivity.this,
						KaoDianListActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra(
								"kaodian", _kaodian));
			}
		});
		cbCenter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (listData.isEmpty()) {
					buttonView.toggle();
				} else if (isChecked) {
					// Fills the answer view from the current topic each time it opens, so it
					// always matches the visible page.
					Topic currObj = listData.get(currentIndex);
					view.update(currObj.getDaan(), currObj.getJiexi(),
							currObj.getKaodian(), true);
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
				// animShowIndex ignores the current index, so picking the topic already shown just
				// closes the directory.
				animShowIndex(position);
			}
		});

		cbRight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (listData.isEmpty()) {
					buttonView.toggle();
				} else if (isChecked) {
					view.update(currentIndex, listData);
					popupWindow.show();
				}
			}
		});
	}

	private void loadData(LinkedList<Topic> newData, int startIndex) {
		// currentIndex is set to 0 first, so readyForNext's reset block restores the navigation
		// buttons from whatever state the old year left.
		currentIndex = 0;
		listData.clear();
		listData.addAll(newData);
		// Toggled here and again in readyForNext, so showIndex ends unchanged (0 to 1 to 0). The
		// new topic goes into the page already on screen, with no animation.
		showIndex = 1 - showIndex;
		readyForNext(startIndex);
	}

	public void animShowIndex(int index) {
		// Indexes outside 0..size-1 are ignored, which stops showNext past the last topic and
		// showPrevious before the first.
		if (index != currentIndex) {
			if (index > listData.size() - 1 || index < 0)
				return;
			int oldCurr = currentIndex;
			readyForNext(index);
			// Forward moves use the left animations with showNext, backward ones the right
			// animations with showPrevious; with two children both show the page just filled.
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
		// First undoes the end-of-list button state of the old position, then applies the state
		// for the new index. Example with 10 topics, 9 to 8: finish hidden, page_right shown,
		// page_left enabled, and no end rule matches 8.
		if (currentIndex == 0 || currentIndex == listData.size() - 1) {
			findViewById(R.id.finish).setVisibility(View.GONE);
			findViewById(R.id.page_right).setVisibility(View.VISIBLE);
			findViewById(R.id.page_left).setEnabled(true);
		}
		// With a single topic, index 0 is both last and first: finish shows, page_right hides and
		// page_left is disabled.
		if (index == listData.size() - 1) {
			findViewById(R.id.finish).setVisibility(View.VISIBLE);
			findViewById(R.id.page_right).setVisibility(View.GONE);
		}
		if (index == 0) {
			findViewById(R.id.page_left).setEnabled(false);
		}
		showIndex = 1 - showIndex;
		currentIndex = index;
		final Topic topicCurrent = listData.get(currentIndex);
		flipViews[showIndex].resetTopic(topicCurrent);
		cbLeft.setEnabled(true);
		// The listener is removed before setChecked, so restoring the saved collected state does
		// not write to FavoriteDB.
		cbLeft.setOnCheckedChangeListener(null);
		cbLeft.setChecked(topicCurrent.isCollected());
		cbLeft.setText("收藏");
		cbLeft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (listData.isEmpty()) {
					buttonView.toggle();
				} else {
					// The captured topic and listData.get(currentIndex) are the same while this
					// page is current; a later readyForNext replaces this listener.
					topicCurrent.setCollected(isChecked);
					if (isChecked) {
						favoriteDB.addOrUpdateFavorite(listData.get(
								currentIndex).getId());
					} else {
						favoriteDB.deleteFavorite(listData.get(currentIndex)
								.getId());
					}
				}
			}
		});
	}

	@Override
	public void showNext() {
		animShowIndex(currentIndex + 1);
	}

	@Override
	public void showPrevious() {
		animShowIndex(currentIndex - 1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Passes every touch straight to the default dispatch.
		return super.dispatchTouchEvent(ev);
	}

	protected void turnLeft(View view) {
		showPrevious();
	}

	protected void turnRight(View view) {
		showNext();
	}

	/**
	 * Lists the year strings, with a lock icon on years Lock reports as locked and blue styling on
	 * the selected one.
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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.exam_year_item, null);
			}
			if (Lock.isLockedYears(getItem(position))) {
				convertView.findViewById(R.id.image_lock).setVisibility(
						View.VISIBLE);
			} else {
				convertView
						.findViewById(R.id.image_lock).setVisibility(View.GONE);
			}
			final TextView tvYear = (TextView) convertView
					.findViewById(R.id.textView1);
			tvYear.setText(getItem(position));
			// The highlight depends on the gallery's selected position, so items redraw only when
			// notifyDataSetChanged is called after a selection.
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

	/**
	 * Written on the UI thread by onItemSelected and read by the settle thread, hence volatile;
	 * also reused by afterUnLuck.
	 */
	volatile int tempIndex = 0;
	/**
	 * Created during field initialization on the main thread, so handleMessage runs there.
	 * currTitle is set before loading so later answers are saved under the new year's title.
	 * Locked years still load their topics; the overlay only covers them.
	 */
	Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			currTitle = getDaanTitle(years.get(msg.what));
			TestJuanActivity.this.loadData(db.getTopicMapJuan(
					years.get(msg.what), kemu, tixing, juan, currTitle), 0);
			if (Lock.isLockedYears(adapter.getItem(msg.what))) {
				changeView(true);
				dialogLockHandler.sendEmptyMessage(0);

			} else {
				changeView(false);
			}
		}
	};
	/**
	 * Shows the purchase prompt; only a change to logged in triggers afterUnLuck.
	 */
	Handler dialogLockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Lock.alertToBuyDialog(TestJuanActivity.this, new LoginService.ILogin() {
				@Override
				public void afterLogChange(boolean isLogined) {
					if (isLogined) {
						afterUnLuck();
					}
				}
			});
		}
	};

	/**
	 * Shows a loading dialog, waits one second off the UI thread, then deletes this year's saved
	 * answers from DaAnDB. It copies listData into FinishJuanActivity's static list before
	 * starting it, then dismisses the dialog and finishes. The topics still carry their
	 * selections, so the result screen gets them after the DaAnDB rows are gone.
	 */
	class EndTestSyn extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingDialog.ShowLoading(TestJuanActivity.this, "计算分数中......",
					true);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			LoadingDialog.DissLoading(TestJuanActivity.this);
			finish();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			daanDB.deleteDaan(currTitle);
			FinishJuanActivity.listData.clear();
			FinishJuanActivity.listData.addAll(listData);
			Intent intent = new Intent(TestJuanActivity.this,
					FinishJuanActivity.class);
			intent.putExtra("title", kemu + tixing);
			intent.putExtra("isSendToWrongDB", true);
			startActivity(intent);
			return null;
		}

	}

	/**
	 * Example: juan "J", kemu "K", nianfeng "Y", tixing "T" gives "J_K Y年 T"; this key links
	 * DaAnDB answers to one year of one paper.
	 */
	private String getDaanTitle(String nianfeng) {
		return juan + "_" + kemu + " " + nianfeng + "年 " + tixing;
	}

	@Override
	public void callBackBySelect(Topic topic) {
		// Stores or replaces the topic's selection under the current year's title and the topic
		// id.
		daanDB.addOrUpdateDaan(currTitle, topic.getId(), topic.getSelection());
	}

	/**
	 * True shows the no-data layout with the purchase message and the buy bar; false hides both.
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
}
