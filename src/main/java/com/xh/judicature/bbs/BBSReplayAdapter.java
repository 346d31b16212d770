/*
 * Binds the replies to one forum post into list rows: author details, a relative time, the like
 * count, report and reply buttons, the floor number and content with a highlighted name. Row views
 * are cached in a ViewHold stored on each row under tag key -1. A like tap posts to the server,
 * and only on success updates both the model and the tapped view. Report opens a sheet of report
 * names that are mapped back to ids. Reply opens a CommentDialog; after a submit it increments the
 * parent post's reply count and broadcasts it as a CommentEvent through EventBus.
 */
package com.xh.judicature.bbs;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.bbs.event.CommentEvent;
import com.xh.judicature.model.bbs.BBSModel;
import com.xh.judicature.model.bbs.BBSReplay;
import com.xh.judicature.service.ImageDownloadService;
import com.xh.judicature.service.SystemInfo;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;
import com.xh.judicature.view.CommentDialog;
import com.xh.judicature.view.SheetButtonsDialog;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class BBSReplayAdapter extends BaseAdapter {
	/**
	 * Caches the child views of one row, so findViewById runs only once per inflated row.
	 */
	static class ViewHold {
		TextView txtNick, txtTime, txtTestTime, txtTestAddress, txtJob,
				txtBBsContent, txtZanNum, txtFloor;
		ImageView imgHead, imgVip;
		Button btnAction, btnReplay;
	}

	private Activity context;
	/**
	 * The post these replies belong to; its ID goes to CommentDialog, and its reply count is
	 * raised after a successful reply.
	 */
	private BBSModel parentModel;
	private ArrayList<BBSReplay> data;
	static ViewHold hold;

	public BBSReplayAdapter(Activity context, ArrayList<BBSReplay> data,
			BBSModel parent) {
		this.context = context;
		this.data = data;
		this.parentModel = parent;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public BBSReplay getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a list slot rather than a particular
		// reply.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered; otherwise the holder saved
			// under tag key -1 is reused.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bbs_adapter_item, null, false);
			hold = new ViewHold();
			hold.txtNick = (TextView) convertView.findViewById(R.id.txt_nick);
			hold.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
			hold.txtTestTime = (TextView) convertView
					.findViewById(R.id.txt_testTime);
			hold.txtTestAddress = (TextView) convertView
					.findViewById(R.id.txt_testAddress);
			hold.txtJob = (TextView) convertView.findViewById(R.id.txt_job);
			hold.txtBBsContent = (TextView) convertView
					.findViewById(R.id.txt_replay);
			hold.imgHead = (ImageView) convertView.findViewById(R.id.img_head);
			hold.imgVip = (ImageView) convertView.findViewById(R.id.img_level);
			hold.txtZanNum = (TextView) convertView.findViewById(R.id.txt_zan);
			hold.btnAction = (Button) convertView.findViewById(R.id.btn_action);
			hold.btnReplay = (Button) convertView.findViewById(R.id.btn_replay);
			hold.txtFloor = (TextView) convertView.findViewById(R.id.txt_floor);
			convertView.setTag(-1, hold);
		} else {
			hold = (ViewHold) convertView.getTag(-1);
		}
		final BBSReplay model = getItem(position);
		hold.txtNick.setText(model.getJ_tbUser_ID().getUser_Name());
		// Gives a relative label such as minutes or days ago, or an empty string if the time
		// cannot be parsed.
		hold.txtTime.setText(getTimeLabel(model.getCreateDT()));

		if (TextUtils.isEmpty(model.getJ_tbUser_ID().getTestTime())) {
			hold.txtTestTime.setVisibility(View.GONE);
		} else {
			hold.txtTestTime.setVisibility(View.VISIBLE);
			hold.txtTestTime.setText(getTestTimeLabel(model.getJ_tbUser_ID()
					.getTestTime()));
		}
		// An address id of 0 means no address, so the field is hidden.
		if (model.getJ_tbUser_ID().getTestAddress() == 0) {
			hold.txtTestAddress.setVisibility(View.GONE);
		} else {
			hold.txtTestAddress.setVisibility(View.VISIBLE);
			hold.txtTestAddress.setText(getTestAddress(model.getJ_tbUser_ID()
					.getTestAddress()));
		}
		if (TextUtils.isEmpty(model.getJ_tbUser_ID().getJob())) {
			hold.txtJob.setVisibility(View.GONE);
		} else {
			hold.txtJob.setVisibility(View.VISIBLE);
			hold.txtJob.setText(model.getJ_tbUser_ID().getJob());
		}
		ImageDownloadService.getInstance().downLoadHead(hold.imgHead,
				model.getJ_tbUser_ID().getUPhoto(), R.drawable.head_oval_40);
		if (model.getJ_tbUser_ID().getIsvip() == 1) {
			hold.imgVip.setVisibility(View.VISIBLE);
		} else {
			hold.imgVip.setVisibility(View.GONE);
		}
		// isGood equal to 1 means the current user has already liked the reply; the text color and
		// selected state both follow it.
		hold.txtZanNum
				.setTextColor(context.getResources().getColor(
						model.getIsGood() == 1 ? R.color.orginer
								: R.color.title_txt));

		hold.txtZanNum.setText(model.getGoodNum() + "");
		hold.txtZanNum.setSelected(model.getIsGood() == 1);
		// The click listener is attached only for replies not yet liked; the else branch clears
		// it, so a recycled row does not keep a listener from an earlier unliked reply.
		if (model.getIsGood() == 0) {
			hold.txtZanNum.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tapped view is captured so the success callback can update it directly;
					// later rebinds read the updated model.
					final TextView zanNum = (TextView) v;
					MyRequestParams rp = Urls.createRPMap();
					rp.put("tid", model.getID() + "");
					rp.put("userid", SifaApplication.getUserid());
					Urls.httpClient.post(context, "http://api.example:2318/sfA3.0/Interface/BBsUserGood.aspx",
							Urls.encodeRP(rp), new MyResponseHandler() {

								@Override
								public void success(JSONObject data) {
									// The count is raised locally only after the server reports
									// success; the listener is then removed, so the same view
									// cannot send a second like.
									model.setGoodNum(model.getGoodNum() + 1);
									model.setIsGood(1);
									zanNum.setText(model.getGoodNum() + "");
									zanNum.setTextColor(context.getResources()
											.getColor(R.color.orginer));
									zanNum.setSelected(true);
									zanNum.setOnClickListener(null);
								}

								@Override
								public void fail(String error) {
									System.out.println(error);
								}
							});
				}
			});
		} else {
			hold.txtZanNum.setOnClickListener(null);
		}

		hold.btnAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Inside this listener the local array shadows the adapter's data list; the
				// dialog's which index picks a name, and getReportId turns that name back into the
				// id that is sent.
				final String[] data = SystemInfo.getInstance().getReportNames();
				SheetButtonsDialog sheetButtonsDialog = new SheetButtonsDialog(
						context,
						new SheetButtonsDialog.SheetDialogListener() {

							@Override
							public void onClick(SheetButtonsDialog dialog,
									int which, View targetView) {
								MyRequestParams rp = Urls.createRPMap();
								rp.put("tid", model.getID() + "");
								rp.put("userid", SifaApplication.getUserid());
								rp.put("typeid",
										SystemInfo.getInstance().getReportId(data[which])
												+ "");
								Urls.httpClient.post(context,
										"http://api.example:2318/sfA3.0/Interface/BBsUserReport.aspx", Urls.encodeRP(rp),
										new MyResponseHandler() {

											@Override
											public void success(JSONObject data) {
												Toast.makeText(context, "举报成功",
														Toast.LENGTH_SHORT)
														.show();
											}

											@Override
											public void fail(String error) {
											}
										});
							}
						}, v, data);
				sheetButtonsDialog.show();
			}
		});
		
		hold.btnReplay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommentDialog commentDialog=new CommentDialog(context, parentModel.getID(),model.getID() , new CommentDialog.CommentShowListener() {
					
					@Override
					public void submitSuccess() {
						// The parent's count is incremented in place and then broadcast with its
						// new value, so EventBus subscribers can show the same number.
						parentModel.setReplayNum(parentModel.getReplayNum()+1);
						EventBus.getDefault().post(new CommentEvent(parentModel.getID(), parentModel.getReplayNum()));
					}
					
					@Override
					public void afterHide() {
					}
				});
				commentDialog.show();
			}
		});
		// Shows the floor number followed by the 楼 suffix.
		hold.txtFloor.setText(model.getFloor() + "楼");
		hold.txtBBsContent.setText(setSpannable(model.getBBsContent(),
				model.getAtnickname()));
		return convertView;
	}

	// Colors the name that follows "//" in the reply content
	private SpannableString setSpannable(String content, String atName) {
		SpannableString spanStr = new SpannableString(content);
		if (!TextUtils.isEmpty(atName)) {
			// Only the first occurrence is colored, and the span starts after the two slashes: for
			// content "ab//Tom" and atName "Tom", index is 2 and the span covers 4 to 7, which is
			// "Tom".
			int index = content.indexOf("//" + atName);
			if (index >= 0) {
				spanStr.setSpan(
						new ForegroundColorSpan(context.getResources().getColor(
								R.color.sys_blue)), index + 2, index + 2
								+ atName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		return spanStr;
	}

	/**
	 * Both time helpers parse with this one pattern; a string in any other format goes to the
	 * ParseException branch and yields an empty label.
	 */
	private static final SimpleDateFormat formatyMd = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss");

	private static final String getTimeLabel(String timeStr) {
		String s;
		try {
			Date itemDate = formatyMd.parse(timeStr);
			Date date = new Date();
			// Integer division truncates at each step; for example, 5400 s gives 90 minutes, then
			// 1 hour, which produces the hour label for 1. Months count as 30 days, and years as
			// 12 such months.
			int temp, timeInterval = (int) ((date.getTime() - itemDate.getTime()) / 1000);
			if (timeInterval < 60) {
				s = "刚刚";
			} else if ((temp = timeInterval / 60) < 60) {
				s = String.format("%d分前", temp);
			} else if ((temp = temp / 60) < 24) {
				s = String.format("%d小时前", temp);
			} else if ((temp = temp / 24) < 30) {
				s = String.format("%d天前", temp);
			} else if ((temp = temp / 30) < 12) {
				s = String.format("%d月前", temp);
			} else {
				temp = temp / 12;
				s = String.format("%d年前", temp);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			s = "";
		}
		return s;
	}

	private static final String getTestTimeLabel(String timeStr) {
		String s;
		try {
			Date itemDate = formatyMd.parse(timeStr);
			Date date = new Date();
			// getYear returns the year minus 1900, so the difference compares calendar years only:
			// a test taken in December of last year already counts as 1 year, and a difference of
			// 0 selects the same-year label.
			int year = date.getYear() - itemDate.getYear();
			s = year == 0 ? "当年过考" : String.format("过考%d年", year);
		} catch (ParseException e) {
			e.printStackTrace();
			s = "";
		}
		return s;
	}

	private static final String getTestAddress(int addressid) {
		// Looks up the address name by id in SystemInfo.
		return SystemInfo.getInstance().getCountryName(addressid);
	}

}
