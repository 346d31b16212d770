/*
 * Shows one forum post with its paged replies. The post arrives through the static staticModel;
 * its header view is filled once from that model, and the reply list below is fetched page by page
 * from the server into list, which the adapter displays. The page, filter (pass, atme, myrep) and
 * sort (seq) fields make up the query that loadData sends. reload clears the list and restarts
 * from page 1, while isInloading keeps taps and pulls from starting a second request while one is
 * in flight. Header actions (follow, like, delete, report, reply) post to the server, update the
 * shared model on success, and announce the change over EventBus; a CommentEvent arriving here
 * refreshes the replies.
 */
package com.xh.judicature.bbs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.ReTestFinishTopciActivity;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.audio.MediaPlayerActivity;
import com.xh.judicature.bbs.event.CareEvent;
import com.xh.judicature.bbs.event.CommentEvent;
import com.xh.judicature.bbs.event.DeleteEvent;
import com.xh.judicature.model.bbs.BBSModel;
import com.xh.judicature.model.bbs.BBSReplay;
import com.xh.judicature.service.ImageDownloadService;
import com.xh.judicature.service.SystemDB;
import com.xh.judicature.service.SystemInfo;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;
import com.xh.judicature.view.CommentDialog;
import com.xh.judicature.view.SheetButtonsDialog;
import com.xh.judicature.view.Topic;
import com.xh.judicature.view.refresh.XListView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class BBSDetailActivity extends BaseActivity {
	/**
	 * Read by onCreate and setupHeadView. The follow, like and reply handlers change this same
	 * object in place, so any other holder of the reference sees the new counts.
	 */
	public static BBSModel staticModel;
	/**
	 * Parses the creation and test-time strings for both label helpers. SimpleDateFormat keeps
	 * internal state, and this single static instance is shared by them.
	 */
	private static final SimpleDateFormat formatyMd = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss");
	private BBSReplayAdapter adapter;
	private TextView txtReplayNum;
	private TextView txtFilter;
	private TextView txtOrder;

	/**
	 * Id of the post whose replies are requested, copied from staticModel in onCreate.
	 */
	private int tid = 0;
	/**
	 * Page number of the most recently requested reply page, starting at 1. onLoadMore increments
	 * it before loading, and a failed load undoes that increment.
	 */
	private int page = 1;
	/**
	 * Reply count reported by the server. completeLoading compares list.size() against it to
	 * decide whether pulling for more stays enabled.
	 */
	private int total;
	/**
	 * pass, atme and myrep are sent as 0 or 1, and the filter sheet sets at most one of them to 1.
	 * seq is sent as the sort choice and only ever toggles between 0 and 1.
	 */
	private int pass;
	private int seq;
	private int atme;
	private int myrep;

	/**
	 * Set from the start of loadData until either callback finishes. While it is set, reload,
	 * load-more, the filter sheet and the sort toggle all do nothing.
	 */
	private boolean isInloading = false;
	/**
	 * Whether the signed-in user wrote the post; it chooses between the delete and report actions
	 * in the header.
	 */
	private boolean isMine = false;

	protected String userId;
	protected XListView mPullRefreshListView;
	/**
	 * Backing list shared with the adapter. parse appends pages to it and reload clears it, so the
	 * adapter must be notified after each change.
	 */
	ArrayList<BBSReplay> list = new ArrayList<BBSReplay>();
	View head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The post comes from the list through staticModel, which a restarted process no longer
		// holds: the list is shown again instead.
		if (staticModel == null) {
			finish();
			return;
		}
		setContentView(R.layout.bbs_detail);
		userId = SifaApplication.getUsers().getID();
		tid = staticModel.getID();
		// TextUtils.equals returns false rather than throwing when either id is null, so a missing
		// user id counts as not the author.
		isMine = TextUtils.equals(userId, staticModel.getJ_tbUser_ID().getID());
		mPullRefreshListView = (XListView) findViewById(R.id.base_list);
		// Load-more stays off until the first page arrives; completeLoading enables it only while
		// fewer than total replies are held.
		mPullRefreshListView.setPullLoadEnable(false);
		mPullRefreshListView
				.setXListViewListener(new XListView.IXListViewListener() {
					@Override
					public void onRefresh() {
						reload();
					}

					@Override
					public void onLoadMore() {
						if (!isInloading) {
							// The page advances before the request is sent, and the fail callback
							// steps it back.
							page++;
							loadData();
						}
					}
				});
		head = LayoutInflater.from(this).inflate(R.layout.bbs_detail_head,
				null);
		// Must run before loadData, because it assigns txtReplayNum, which parse writes the server
		// total into.
		setupHeadView();
		mPullRefreshListView.addHeaderView(head);
		adapter = new BBSReplayAdapter(this, list, staticModel);
		mPullRefreshListView.setAdapter(adapter);
		((TextView) findViewById(R.id.top_txt)).setText("详情");
		findViewById(R.id.top_left_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		loadData();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Clears the list and notifies at once, so old replies disappear before the network answers.
	 * It then restarts at page 1 with the current filter and sort fields.
	 */
	protected void reload() {
		if (!isInloading) {
			list.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			loadData();
		}
	}

	/**
	 * Receives CommentEvents, including the one this screen's own reply dialog posts. The refresh
	 * is posted to the main looper instead of run inline, so it happens after the current event
	 * delivery returns.
	 */
	public void onEventMainThread(CommentEvent event) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				mPullRefreshListView.autoRefresh();
			}
		});
	}

	/**
	 * model is captured as a final local, so every click handler created here later reads and
	 * mutates the same staticModel object.
	 */
	protected void setupHeadView() {// 设置head数据
		final BBSModel model = staticModel;
		TextView txtNick = (TextView) head.findViewById(R.id.txt_nick);
		txtNick.setText(model.getJ_tbUser_ID().getUser_Name());

		TextView txtTime = (TextView) head.findViewById(R.id.txt_time);
		txtTime.setText(getTimeLabel(model.getCreateDT()));
		TextView txtAttentionNum = (TextView) head
				.findViewById(R.id.txt_attention);
		txtAttentionNum.setText(model.getAttentionNum() + "");

		// An IsAttention value of 1 means followed; the selected state and colour mirror it.
		if (model.getIsAttention() == 1) {
			txtAttentionNum.setSelected(true);
			txtAttentionNum.setTextColor(getResources().getColor(
					R.color.orginer));
		} else {
			txtAttentionNum.setSelected(false);
			txtAttentionNum.setTextColor(getResources().getColor(
					R.color.title_txt));
		}
		txtAttentionNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The view stays disabled until the request answers, which blocks duplicate posts;
				// both callbacks re-enable it.
				v.setEnabled(false);
				final TextView careNum = (TextView) v;
				MyRequestParams rp = Urls.createRPMap();
				rp.put("tid", model.getID() + "");
				rp.put("userid", userId);
				// The current follow state is sent as type, and success flips it locally. For
				// example, a count of 5 with state 0 becomes 6 with state 1, and state 1 with 6
				// goes back to 5 and 0.
				rp.put("type", model.getIsAttention() + "");
				Urls.httpClient.post(getActivity(),
						"http://api.example:2318/sfA3.0/Interface/BBsUserAtt.aspx", Urls
						.encodeRP(rp), new MyResponseHandler() {
					public void success(JSONObject data) {
						if (model.getIsAttention() == 0) {// 加
							model.setAttentionNum(model.getAttentionNum() + 1);
							model.setIsAttention(1);
							careNum.setText(model.getAttentionNum() + "");
							careNum.setTextColor(getResources().getColor(
									R.color.orginer));
							careNum.setSelected(true);
						} else {
							model.setAttentionNum(model.getAttentionNum() - 1);
							model.setIsAttention(0);
							careNum.setText(model.getAttentionNum() + "");
							careNum.setTextColor(getResources().getColor(
									R.color.title_txt));
							careNum.setSelected(false);
						}
						careNum.setEnabled(true);
						// Carries the post id and the new follow count so other subscribers can
						// update their copies.
						EventBus.getDefault().post(
								new CareEvent(model.getID(), model
										.getAttentionNum()));
					}

					public void fail(String error) {
						careNum.setEnabled(true);

					}
				});
			}
		});
		TextView txtZan = (TextView) head.findViewById(R.id.txt_zan);
		txtZan.setText(model.getGoodNum() + "");
		// Liking is one-way. An already-liked post gets no listener, and a successful like removes
		// the listener too, so the count can only rise once from this screen.
		if (model.getIsGood() == 1) {
			txtZan.setSelected(true);
			txtZan.setTextColor(getResources().getColor(R.color.orginer));
			txtZan.setOnClickListener(null);
		} else {
			txtZan.setSelected(false);
			txtZan.setTextColor(getResources().getColor(R.color.title_txt));
			txtZan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					v.setEnabled(false);
					final TextView zanNum = (TextView) v;
					MyRequestParams rp = Urls.createRPMap();
					rp.put("tid", model.getID() + "");
					rp.put("userid", userId);
					Urls.httpClient.post(getActivity(),
							"http://api.example:2318/sfA3.0/Interface/BBsUserGood.aspx", Urls.encodeRP(rp),
							new MyResponseHandler() {
								public void success(JSONObject data) {
									model.setGoodNum(model.getGoodNum() + 1);
									model.setIsGood(1);
									zanNum.setText(model.getGoodNum() + "");
									zanNum.setTextColor(getResources()
											.getColor(R.color.orginer));
									zanNum.setSelected(true);
									zanNum.setOnClickListener(null);
									zanNum.setEnabled(true);
								}

								public void fail(String error) {
									zanNum.setEnabled(true);

								}
							});
				}
			});
		}
		txtReplayNum = (TextView) head.findViewById(R.id.txt_replay);
		// Shows the model's count first; parse overwrites it with the server total after every
		// successful load.
		txtReplayNum.setText("(" + model.getReplayNum() + ")");
		TextView txtTestTime = (TextView) head.findViewById(R.id.txt_testTime);
		TextView txtTestAddress = (TextView) head
				.findViewById(R.id.txt_testAddress);
		TextView txtJob = (TextView) head.findViewById(R.id.txt_job);
		// Test time, test address and job are each hidden when the value is empty or, for the
		// address, 0.
		if (TextUtils.isEmpty(model.getJ_tbUser_ID().getTestTime())) {
			txtTestTime.setVisibility(View.GONE);
		} else {
			txtTestTime.setVisibility(View.VISIBLE);
			txtTestTime
					.setText(getTestTimeLabel(model.getJ_tbUser_ID().getTestTime()));
		}
		if (model.getJ_tbUser_ID().getTestAddress() == 0) {
			txtTestAddress.setVisibility(View.GONE);
		} else {
			txtTestAddress.setVisibility(View.VISIBLE);
			txtTestAddress.setText(getTestAddress(model.getJ_tbUser_ID()
					.getTestAddress()));
		}

		if (TextUtils.isEmpty(model.getJ_tbUser_ID().getJob())) {
			txtJob.setVisibility(View.GONE);
		} else {
			txtJob.setVisibility(View.VISIBLE);
			txtJob.setText(model.getJ_tbUser_ID().getJob());
		}

		TextView txtQuoteTypeTitleBBsTitle = (TextView) head
				.findViewById(R.id.txt_QuoteTitle_BBsTitle);
		TextView txtQuoteContentQuoteTitle = (TextView) head
				.findViewById(R.id.txt_QuoteContent_QuoteTitle);
		// The quote line is shown only for section style 1 with a quote type id below 3. On tap,
		// type 2 opens the media player and type 1 opens the quoted topic; any other id still
		// shows the line, but tapping it does nothing.
		if (model.getJ_Section_Type_ID().getSectionStyle() == 1
				&& model.getJ_tb_Quote_Type_ID().getID() < 3) {
			txtQuoteContentQuoteTitle.setVisibility(View.VISIBLE);
			txtQuoteContentQuoteTitle
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (model.getJ_tb_Quote_Type_ID().getID() == 2) {// 语音案例
								startActivity(new Intent(BBSDetailActivity.this,
										MediaPlayerActivity.class).putExtra(
										"sample", true).putExtra("beanid",
										model.getQuoteID() + ""));
							} else if (model.getJ_tb_Quote_Type_ID().getID() == 1) {// 试卷题
								// listData is a static list on the target activity. It is cleared
								// and then filled with exactly this one topic, read from the local
								// database. If the topic is not found, nothing opens and the list
								// is left empty.
								ReTestFinishTopciActivity.listData.clear();
								Topic topic = SystemDB.getFengNianDB().getTopic(
										model.getQuoteID() + "");
								if (topic != null) {
									ReTestFinishTopciActivity.listData
											.add(topic);
									startActivity(new Intent(
											BBSDetailActivity.this,
											ReTestFinishTopciActivity.class)
											.putExtra("title",
													model.getQuoteTitle())
											.putExtra("noAction", false)
											.putExtra("nofutie", true)
											.putExtra("showDaan", false));
								}
							}
						}
					});
		} else {
			txtQuoteContentQuoteTitle.setVisibility(View.GONE);
		}
		// Title line is built as quote type title, a colon, then the post title.
		txtQuoteTypeTitleBBsTitle.setText(model.getJ_tb_Quote_Type_ID()
				.getQuoteTitle()
				+ ":" + model.getBBsTitle());
		if (txtQuoteContentQuoteTitle != null) {
			txtQuoteContentQuoteTitle.setText(model.getJ_tb_Quote_Type_ID()
					.getQuoteContent()
					+ ":" + model.getQuoteTitle());
		}
		TextView txtBBsContent = (TextView) head
				.findViewById(R.id.txt_BBsContent);
		txtBBsContent.setText(model.getBBsContent());
		ImageView imgHead = (ImageView) head.findViewById(R.id.img_head);
		ImageView imgVip = (ImageView) head.findViewById(R.id.img_level);
		ImageDownloadService.getInstance().downLoadHead(imgHead,
				model.getJ_tbUser_ID().getUPhoto(), R.drawable.head_oval_40);
		if (model.getJ_tbUser_ID().getIsvip() == 1) {
			imgVip.setVisibility(View.VISIBLE);
		} else {
			imgVip.setVisibility(View.GONE);
		}
		Button btnAction = (Button) head.findViewById(R.id.btn_action);
		if (isMine) {
			btnAction.setText("删除");
			btnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(BBSDetailActivity.this);
					dialog.setTitle("删除");
					dialog.setMessage("确定删除此贴吗?");
					dialog.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// v is the delete button. It stays disabled while the request
									// is pending, and both callbacks enable it again.
									v.setEnabled(false);
									MyRequestParams rp = Urls.createRPMap();
									rp.put("tid", model.getID() + "");
									rp.put("userid", userId);
									Urls.httpClient.post(getActivity(),
											"http://api.example:2318/sfA3.0/Interface/BBsMyDel.aspx", Urls.encodeRP(rp),
											new MyResponseHandler() {

												public void success(
														JSONObject data) {
													v.setEnabled(true);
													Toast.makeText(
															BBSDetailActivity.this,
															"删除成功",
															Toast.LENGTH_SHORT)
															.show();
													// Posts the post id and its section id so list
													// screens can drop the entry, then closes this
													// screen, since the post no longer exists.
													EventBus
															.getDefault()
															.post(new DeleteEvent(
																	model.getID(),
																	model.getJ_Section_Type_ID()
																			.getID()));
													finish();
												}

												public void fail(String error) {
													v.setEnabled(true);
												}
											});
								}
							});
					dialog.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dialog.create().show();

				}
			});
		} else {
			btnAction.setText("举报");
			btnAction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The sheet shows the report names. The tapped index picks a name, and
					// getReportId maps that name back to the id that is sent.
					final String[] data = SystemInfo.getInstance()
							.getReportNames();
					SheetButtonsDialog sheetButtonsDialog = new SheetButtonsDialog(
							BBSDetailActivity.this,
							new SheetButtonsDialog.SheetDialogListener() {

								@Override
								public void onClick(SheetButtonsDialog dialog,
										int which, View targetView) {
									MyRequestParams rp = Urls.createRPMap();
									rp.put("tid", model.getID() + "");
									rp.put("userid", userId);
									rp.put("typeid",
											SystemInfo.getInstance()
													.getReportId(data[which])
													+ "");
									Urls.httpClient.post(getActivity(),
											"http://api.example:2318/sfA3.0/Interface/BBsUserReport.aspx", Urls
													.encodeRP(rp),
											new MyResponseHandler() {

												public void success(
														JSONObject data) {
													Toast.makeText(
															BBSDetailActivity.this,
															"举报成功",
															Toast.LENGTH_SHORT)
															.show();
												}

												public void fail(String error) {

												}
											});

								}
							}, v, data);
					sheetButtonsDialog.show();
				}
			});
		}
		Button btnReplay = (Button) head.findViewById(R.id.btn_replay);
		btnReplay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After a successful submit, the reply count in the model rises by one and a
				// CommentEvent is posted. Because this activity is registered, that event also
				// refreshes its own reply list.
				CommentDialog commentDialog = new CommentDialog(
						BBSDetailActivity.this, model.getID(), model.getID(),
						new CommentDialog.CommentShowListener() {

							@Override
							public void submitSuccess() {
								model.setReplayNum(model.getReplayNum() + 1);
								EventBus.getDefault()
										.post(new CommentEvent(model.getID(),
												model.getReplayNum()));
							}

							@Override
							public void afterHide() {

							}
						});
				commentDialog.show();
			}
		});
		txtFilter = (TextView) head.findViewById(R.id.txt_filter);
		txtFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isInloading) {
					// The tapped index sets the flags: 0 clears all three, 1 sets pass, 2 sets
					// atme, and 3 sets myrep. The chosen label then replaces the filter text
					// before reloading.
					final String[] data = { "全部", "过考的", "@我的", "我回复的" };
					SheetButtonsDialog sheetButtonsDialog = new SheetButtonsDialog(
							BBSDetailActivity.this,
							new SheetButtonsDialog.SheetDialogListener() {

								@Override
								public void onClick(SheetButtonsDialog dialog,
										int which, View targetView) {
									switch (which) {
									case 0:
										pass = 0;
										atme = 0;
										myrep = 0;
										break;
									case 1:
										pass = 1;
										atme = 0;
										myrep = 0;
										break;
									case 2:
										pass = 0;
										atme = 1;
										myrep = 0;
										break;
									case 3:
										pass = 0;
										atme = 0;
										myrep = 1;
										break;
									}
									txtFilter.setText(data[which]);
									reload();
								}
							}, v, data);
					sheetButtonsDialog.show();
				}
			}
		});
		txtOrder = (TextView) head.findViewById(R.id.txt_order);
		txtOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isInloading) {
					// 1 - seq flips 0 to 1 and 1 to 0; the label is chosen from the new value.
					seq = 1 - seq;
					txtOrder.setText(seq == 1 ? "最赞排序" : "最近排序");
					reload();
				}
			}
		});
	}

	/**
	 * Sends the page, user, post, filter and sort fields. On success it parses, finishes loading,
	 * stamps the refresh time and redraws. On failure it only stops the spinners and clears
	 * isInloading.
	 */
	protected void loadData() {
		isInloading = true;
		MyRequestParams rp = Urls.createRPMap();
		rp.put("page", page + "");
		rp.put("userid", userId);
		rp.put("tid", tid + "");
		rp.put("pass", pass + "");
		rp.put("seq", seq + "");
		rp.put("atme", atme + "");
		rp.put("myrep", myrep + "");
		Urls.httpClient.post(getActivity(),
				"http://api.example:2318/sfA3.0/Interface/BBsInfoRepList.aspx", Urls
				.encodeRP(rp), new MyResponseHandler() {
			public void success(JSONObject data) {
				// parse must come before completeLoading, because completeLoading compares
				// list.size() with the total that parse has just updated.
				parse(data);
				completeLoading();
				mPullRefreshListView.setRefreshTime(getTime());
				adapter.notifyDataSetChanged();
			}

			public void fail(String error) {
				// A failed load-more asks for the same page again next time.
				if (page > 1)
					page--;
				mPullRefreshListView.stopRefresh();
				mPullRefreshListView.stopLoadMore();
				isInloading = false;
			}

		});
	}

	/**
	 * Example: with total 25 and 20 replies held, load-more stays enabled; with 25 held, it is
	 * switched off.
	 */
	protected void completeLoading() {
		mPullRefreshListView.stopRefresh();
		mPullRefreshListView.stopLoadMore();
		mPullRefreshListView.setPullLoadEnable(list.size() < total);
		isInloading = false;
	}

	private static final String getTestAddress(int addressid) {
		return SystemInfo.getInstance().getCountryName(addressid);
	}

	/**
	 * Month-day hour:minute stamp shown by the list as the last refresh time.
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	private void parse(JSONObject object) {
		if (!TextUtils.isEmpty(object.toString())) {
			total = object.optInt("total", 0);
			txtReplayNum.setText("(" + total + ")");
			int pageNow = object.optInt("page", 1);
			// A response whose page differs from the one last requested only updates total; its
			// replies are not appended. For example, a reply labelled page 1 that arrives while
			// page 2 is pending adds nothing.
			if (pageNow == page) {
				Type type = new TypeToken<List<BBSReplay>>() {
				}.getType();
				// The data field holds the reply array, which Gson reads through a TypeToken
				// because a plain List class would lose the element type to erasure.
				List<BBSReplay> data = Urls.gson.fromJson(object
						.optString("data"), type);
				if (data != null && !data.isEmpty()) {
					list.addAll(data);
				}
			}
		}
	}

	/**
	 * Counts calendar years only, by subtracting year fields. A test dated late last year already
	 * yields 1 a few days later, and the same year gives the fixed label. An unparsable string
	 * gives an empty string.
	 */
	private static final String getTestTimeLabel(String timeStr) {
		try {
			Date itemDate = formatyMd.parse(timeStr);
			Date date = new Date();
			int year = date.getYear() - itemDate.getYear();
			if (year == 0) {
				return "当年过考";
			} else {
				return String.format("过考%d年", year);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Turns elapsed whole seconds into the largest unit, using integer division at each step.
	 * Minutes under 60, hours under 24, days under 30, months of 30 days under 12, and years of
	 * 360 days. Example: 90000 s is 1500 min, then 25 h, then 1 day.
	 */
	private static final String getTimeLabel(String timeStr) {
		try {
			Date itemDate = formatyMd.parse(timeStr);
			Date date = new Date();
			// A creation time in the future gives a negative interval, which is below 60, so it
			// shows the first label. An unparsable string returns an empty string.
			int timeInterval = (int) ((date.getTime() - itemDate.getTime()) / 1000);
			if (timeInterval < 60) {
				return "刚刚";
			} else {
				int temp = timeInterval / 60;
				if (temp < 60) {
					return String.format("%d分前", temp);
				} else {
					temp = temp / 60;
					if (temp < 24) {
						return String.format("%d小时前", temp);
					} else {
						temp = temp / 24;
						if (temp < 30) {
							return String.format("%d天前", temp);
						} else {
							temp = temp / 30;
							if (temp < 12) {
								return String.format("%d月前", temp);
							} else {
								temp = temp / 12;
								return String.format("%d年前", temp);
							}
						}
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}
}
