/*
 * Forum home screen built on the shared list activity: the list gets a search header and a head
 * view with two section entries, each carrying a badge for new posts. Every time the screen
 * resumes, checkNewBBS sends the stored refresh times of sections 1 and 2 and writes any positive
 * counts into the badges. Tapping a section entry opens the tab screen for that section and clears
 * its badge. The isChecking flag keeps a second check from starting while one request is still
 * pending.
 */
package com.xh.judicature.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.xh.judicature.R;
import com.xh.judicature.model.bbs.J_Section_Update;
import com.xh.judicature.setting.SystemUtils;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class BBSMainActivity extends BBSBaseListActivity {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to this instance, so an
	 * older instance being destroyed cannot wipe a newer one's reference.
	 */
	public static BBSMainActivity bbsMainActivity;
	private View lay_Question, lay_help;
	private TextView cnt_question, cnt_help;
	/**
	 * True from the moment the check request is posted until its success or fail callback runs;
	 * while it is true, checkNewBBS returns without doing anything.
	 */
	private boolean isChecking = false;

	@Override
	protected void setContentAndInitView() {
		findViewById(R.id.top_right_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(BBSMainActivity.this,
								BBSBaseTabActivity.class).putExtra("title",
								"我的帖子"));
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is reported as unhandled and super is never called, so the default Activity
		// key handling does not run on this screen.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bbsMainActivity = this;
		// The first list load starts right after the instance is registered in the static field.
		loadData();
	}

	@Override
	public void onDestroy() {
		if (bbsMainActivity == this)
			bbsMainActivity = null;
		super.onDestroy();
	}

	@Override
	protected void setupMyRequestParams(MyRequestParams rp) {
	}

	@Override
	protected String getUrl() {
		return "http://api.example:2318/sfA3.0/Interface/BBSindexNew.aspx";
	}

	@Override
	protected void setupHeadView() {
		View searchView = LayoutInflater.from(this).inflate(
				R.layout.search_lay, null);
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BBSMainActivity.this,
						BBSSearchListActivity.class));
			}
		});
		// The search header is added first, so it sits above the section head view in the list.
		mPullRefreshListView.addHeaderView(searchView);
		View headView = LayoutInflater.from(this)
				.inflate(R.layout.bbs_head, null);
		lay_Question = headView.findViewById(R.id.lay_question);
		lay_help = headView.findViewById(R.id.lay_help);
		cnt_question = (TextView) headView.findViewById(R.id.cnt_question);
		cnt_help = (TextView) headView.findViewById(R.id.cnt_help);
		lay_Question.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(BBSMainActivity.this,
						BBSBaseTabActivity.class).putExtra("title", "司考论答")
						.putExtra("SectionID", 1));
				// The badge is hidden and emptied on tap, so it stays hidden until a later check
				// reports new posts for this section.
				cnt_question.setVisibility(View.GONE);
				cnt_question.setText("");
			}
		});
		lay_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(BBSMainActivity.this,
						BBSBaseTabActivity.class).putExtra("title", "过考心得")
						.putExtra("SectionID", 2));
				cnt_help.setVisibility(View.GONE);
				cnt_help.setText("");
			}
		});
		mPullRefreshListView.addHeaderView(headView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the badges reflect posts made since the
		// stored refresh times.
		checkNewBBS();
	}

	public void checkNewBBS() {
		if (!isChecking) {
			// Stored refresh times for sections 1 and 2; an empty value leaves that section out of
			// the query.
			String section1Time = SystemUtils.getFromSP(this, "freshTime", "1");
			String section2Time = SystemUtils.getFromSP(this, "freshTime", "2");
			// Builds "1|time,2|time" from the stored refresh times of both sections
			StringBuffer lasttime = new StringBuffer();
			if(!TextUtils.isEmpty(section1Time)){
				lasttime.append("1|");
				lasttime.append(section1Time);
			}
			// The comma is added only when both parts are present; if only section 2 has a time,
			// the result is "2|t2" with no leading comma.
			if (!TextUtils.isEmpty(section2Time)&& !TextUtils.isEmpty(section1Time)) {
				lasttime.append(",");
			}
			if(!TextUtils.isEmpty(section2Time)){
				lasttime.append("2|");
				lasttime.append(section2Time);
			}
			// When neither section has a stored time, no request is sent and the badges keep
			// whatever they show.
			if (lasttime.length()==0) {
				return;
			}
			MyRequestParams rp = Urls.createRPMap();
			rp.put("userid", userId);
			rp.put("lasttime", lasttime.toString());
			setupMyRequestParams(rp);
			// The flag is set before posting, so an onResume that arrives while the request is
			// pending returns early.
			isChecking = true;
			Urls.httpClient.post(getActivity(), "http://api.example:2318/sfA3.0/Interface/BBSnewNum.aspx", Urls.encodeRP(rp),
					new MyResponseHandler() {
						@Override
						public void success(JSONObject data) {
							Type type = new TypeToken<List<J_Section_Update>>() {
							}.getType();
							List<J_Section_Update> upnums = Urls.gson
									.fromJson(data.optString("data"),type);
							// Entries are matched on section style 1 or 2; a count of zero or less
							// leaves the badge untouched, so an earlier count stays visible.
							if (upnums != null && !upnums.isEmpty()) {
								for (J_Section_Update j_Section_Update : upnums) {
									if (j_Section_Update.getSectionStyle() == 1) {
										if (j_Section_Update.getNewnum() > 0) {
											cnt_question.setText(String.valueOf(j_Section_Update.getNewnum()));
											cnt_question.setVisibility(View.VISIBLE);
										}
									}else if(j_Section_Update.getSectionStyle() == 2){
										if (j_Section_Update.getNewnum() > 0) {
											cnt_help.setText(String.valueOf(j_Section_Update.getNewnum()));
											cnt_help.setVisibility(View.VISIBLE);
										}
									}
								}
							}
							// Cleared in both callbacks; if neither callback ran, the flag would
							// stay true and later checks would never be sent.
							isChecking = false;
						}

						@Override
						public void fail(String error) {
							isChecking = false;
						}
					});
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.bbs;
	}
}
