/*
 * Builds the home screen. Each tile starts another screen, and most of them log an analytics event
 * first. On creation it asks the server whether a free VIP offer should show; if so, a banner
 * displays the offer text. Tapping the banner sends a user with no login password to set one.
 * Otherwise it confirms and posts a claim. A successful claim hides the banner, marks the
 * in-memory user as VIP and submits a VIP check task to the bound synchronize service.
 */
package com.xh.judicature;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.xh.judicature.dialog.LoadingDialog;
import com.xh.judicature.favorite.FavoriteTabActivity;
import com.xh.judicature.fengke.SubjectMainTabActivity;
import com.xh.judicature.fengnian.SubjectListActivity;
import com.xh.judicature.kaodian.SearchKaoDianActivity;
import com.xh.judicature.kind.JiuJieTabActivity;
import com.xh.judicature.login.mine.EditPSDNewActivity;
import com.xh.judicature.mini.MiniStartActivity;
import com.xh.judicature.service.CheckVipTask;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;
import com.xh.judicature.wrong.WrongTabActivity;
import com.xh.judicature.zhuguan.ZhuGuanTiListActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhengTiActivity extends BaseActivity {
	/**
	 * The offer banner, shown only when the server says so; onResume reads its visibility.
	 */
	TextView tvVip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		tvVip = (TextView) findViewById(R.id.txt_buyvip);
		MyRequestParams rp = Urls.createRPMap();
		rp.put("userid", SifaApplication.getUserid());
		// Only the first element of the reply's data array is read, and only ISVisual equal to 1
		// shows the banner. A missing or empty array, any other value, or a failed request leaves
		// the banner untouched.
		Urls.httpClient.post(this, "http://api.example:2318/sfA3.0/Interface/freeVip.aspx", Urls.encodeRP(rp), new MyResponseHandler() {
			@Override
			public void success(JSONObject response) {
				JSONArray array = response.optJSONArray("data");
				if (array != null && array.length() > 0) {
					JSONObject object = array.optJSONObject(0);
					if (object != null) {
						// These are final because the click and dialog listeners below capture
						// them.
						final String ID = object.optString("ID");
						int isVis = object.optInt("ISVisual");
						final String showTxt = object.optString("showtxt");
						if (isVis == 1) {
							tvVip.setText(showTxt);
							tvVip.setVisibility(View.VISIBLE);
							tvVip.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// An empty or null password leads to the set-password screen
									// instead of a claim. This assumes a user is logged in.
									if (TextUtils.isEmpty(SifaApplication.getUsers().getUPass())) {
										AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
										dialog.setTitle("还没设置登陆密码");
										dialog.setMessage("设置密码后方可领取");
										dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}

										});
										dialog.setPositiveButton("去设置密码", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												startActivity(new Intent(getActivity(), EditPSDNewActivity.class));
											}

										});
										dialog.create().show();

									} else {
										AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
										dialog.setTitle("免费领取VIP");
										dialog.setMessage(showTxt);
										dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}

										});
										dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												// The loading dialog is shown before the post; both
												// success and fail dismiss it.
												LoadingDialog.ShowLoading(getActivity(), "领取中...");
												MyRequestParams rp = Urls.createRPMap();
												// The claim sends the offer ID from the first reply
												// together with the current user ID.
												rp.put("buyid", ID);
												rp.put("userid", SifaApplication.getUserid());
												Urls.httpClient.post(getActivity(), "http://api.example:2318/sfA3.0/Interface/YZappleispay.aspx", Urls.encodeRP(rp), new MyResponseHandler() {
													@Override
													public void success(JSONObject response) {
														JSONArray array = response.optJSONArray("data");
														if (array != null && array.length() > 0) {
															JSONObject object = array.optJSONObject(0);
															if (object != null) {
																// Only ispayok equal to 1 counts as claimed. Any
																// other reply just closes the loading dialog with no
																// message.
																int ispayok = object.optInt("ispayok");
																if (ispayok == 1) {
																	tvVip.setVisibility(View.GONE);
																	// This changes only the in-memory user object;
																	// setUsers is not called, so nothing is saved here.
																	SifaApplication.getUsers().setIsvip(1);
																	findViewById(R.id.login_img_isvip).setVisibility(View.VISIBLE);
																	try {
																		// Asks the bound service to run the VIP check task,
																		// named by its class.
																		SifaApplication.synchronizeService.submit(CheckVipTask.class.getName());
																	} catch (RemoteException e) {
																		e.printStackTrace();
																	}
																}
															}
														}
														// Runs on every success path, whether or not the
														// claim was granted.
														LoadingDialog.DissLoading(getActivity());
													}

													@Override
													public void fail(String msg) {
														LoadingDialog.DissLoading(getActivity());
														Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
													}
												});
											}
										});
										dialog.create().show();
									}
								}
							});
						}
					}
				}

			}

			@Override
			public void fail(String msg) {
			}
		});
		findViewById(R.id.zt_leftop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tile logs its event key before starting its screen, so each event count
				// follows taps on that tile.
				MobclickAgent.onEvent(ZhengTiActivity.this, "examClassPartCount");
				startActivity(new Intent(ZhengTiActivity.this, SubjectMainTabActivity.class));
			}
		});
		findViewById(R.id.zt_rightop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ZhengTiActivity.this, "examYearPartCount");
				startActivity(new Intent(ZhengTiActivity.this, SubjectListActivity.class));
			}
		});
		findViewById(R.id.zt_leftbottom).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ZhengTiActivity.this, "zhengtiMiNiCount");
				startActivity(new Intent(ZhengTiActivity.this, MiniStartActivity.class));
			}
		});
		findViewById(R.id.zt_rightbottom).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ZhengTiActivity.this, "zhentiZhuGuanCount");
				startActivity(new Intent(ZhengTiActivity.this, ZhuGuanTiListActivity.class));
			}
		});
		findViewById(R.id.favorite).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ZhengTiActivity.this, "collectOpenCount");
				startActivity(new Intent(ZhengTiActivity.this, FavoriteTabActivity.class));
			}
		});
		findViewById(R.id.wrong).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ZhengTiActivity.this, "faultClassCount");
				startActivity(new Intent(ZhengTiActivity.this, WrongTabActivity.class));
			}
		});
		// Unlike the tiles above, this button and the top-right one log no event.
		findViewById(R.id.jiujie).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ZhengTiActivity.this, JiuJieTabActivity.class));
			}
		});
		findViewById(R.id.top_right_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ZhengTiActivity.this, SearchKaoDianActivity.class));
			}
		});
	}

	/**
	 * Skips Activity's own key handling, so keys such as Back do not finish this screen here.
	 * Returning false reports every key as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the banner if the user became VIP while another screen was in front, for example
		// after buying VIP elsewhere.
		if (tvVip.getVisibility() == View.VISIBLE && SifaApplication.isVip()) {
			tvVip.setVisibility(View.GONE);
		}
	}
}
