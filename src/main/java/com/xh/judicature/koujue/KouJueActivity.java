/*
 * Pages through a remote list of Koujue items, requested by page number through Urls.httpClient,
 * and can switch to a favorites view read from the local KouJue database. loadData posts the
 * current number, and parse appends entries only when the response's page equals that number. The
 * success handler stops both refresh indicators and keeps load-more enabled while fewer than total
 * items are held. onRefresh resets to page 1 and onLoadMore advances one page; both are skipped
 * while isLoading is set. Rows open details, toggle a favorite locally while reporting it to the
 * server, remove favorites in favorites mode, and open a filter screen for one type.
 */
package com.xh.judicature.koujue;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.model.Koujue;
import com.xh.judicature.service.CustomerDB;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;
import com.xh.judicature.view.SwipeLay;
import com.xh.judicature.view.refresh.XListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 口诀列表
 **/
public class KouJueActivity extends BaseActivity {

	private XListView mPullRefreshListView;
	/**
	 * Item count reported by the server on the last successful page; it decides whether load-more
	 * stays on.
	 */
	private int total;
	Button top_right_btn;

	/**
	 * The page number starts at 1. onRefresh resets it to 1, onLoadMore increments it and a failed
	 * request steps it back.
	 */
	private int number = 1;

	/**
	 * Formats the current time as month-day hour:minute for the pull-refresh label.
	 */
	private String getTime() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
				.format(new Date());
	}

	/**
	 * When true, the list holds locally saved favorites, pull refresh is off, and each row shows
	 * its delete area.
	 */
	private boolean isFavoriteMode = false;

	/**
	 * isLoading blocks overlapping requests and toggling. It is cleared on both success and
	 * fail.
	 */
	private void loadData() {
		isLoading = true;
		MyRequestParams rp = Urls.createRPMap();
		// The page number is sent as text, so page 3 becomes "3".
		rp.put("number", number + "");
		rp.put("paixu", "0");
		Urls.httpClient.post(getActivity(), "http://api.example:2318/sfA3.0/Interface/instruction.aspx",
				Urls.encodeRP(rp),
				new MyResponseHandler() {

					@Override
					public void success(JSONObject json) {
						parse(json);
						mPullRefreshListView.stopRefresh();
						mPullRefreshListView.stopLoadMore();
						mPullRefreshListView.setRefreshTime(getTime());
						// For example, with total 25 and 20 items held, load-more stays enabled;
						// once 25 are held, it is turned off.
						mPullRefreshListView.setPullLoadEnable(adapter.getCount() < total);
						adapter.notifyDataSetChanged();
						isLoading = false;
					}

					@Override
					public void fail(String error) {
						// The page asked for is not held, so the next load-more asks for it again.
						number--;
						mPullRefreshListView.stopRefresh();
						mPullRefreshListView.stopLoadMore();
						isLoading = false;
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.koujue);
		// Captured once here and used by the favorite checks and saves in the adapter.
		userId = SifaApplication.getUsers().getID();
		((TextView) findViewById(R.id.top_txt)).setText("口诀列表");
		Button top_left_btn = ((Button) findViewById(R.id.top_left_btn));
		top_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		top_right_btn = ((Button) findViewById(R.id.top_right_btn));
		top_right_btn.setText("收藏");
		top_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLoading) {//判断是否加载完毕（数据）
					// Load-more is switched off when entering either mode. Favorites have no
					// paging, and in all mode the next successful load turns it back on if more
					// pages remain.
					mPullRefreshListView.setPullLoadEnable(false);
					if (!isFavoriteMode) {// 出现收藏视图
						list.clear();
						list.addAll(CustomerDB.getKouJueDB().getKoujueInfos(
								SifaApplication.getUsers().getID()));
						adapter.notifyDataSetChanged();
						mPullRefreshListView.setPullRefreshEnable(false);
						top_right_btn.setText("全部");
						isFavoriteMode = true;
					} else {
						// The favorites are dropped from the list before pull refresh is enabled
						// again and started.
						list.clear();
						adapter.notifyDataSetChanged();
						mPullRefreshListView.setPullRefreshEnable(true);
						mPullRefreshListView.autoRefresh();//下拉刷新
						top_right_btn.setText("收藏");
						isFavoriteMode = false;
					}
				}
			}
		});
		mPullRefreshListView = (XListView) findViewById(R.id.base_list);
		mPullRefreshListView.setPullLoadEnable(false);
		mPullRefreshListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if (!isLoading) {
					// Clears the list before number is reset, so page 1 is appended to an empty
					// list.
					list.clear();
					adapter.notifyDataSetChanged();
					number = 1;
					loadData();
				}
			}

			@Override
			public void onLoadMore() {
				if (!isLoading) {
					// This new number is both what loadData sends and what parse compares the
					// response page with.
					number++;
					loadData();
				}
			}
		});
		View searchView = LayoutInflater.from(this).inflate(
				R.layout.search_lay, null);
		searchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(KouJueActivity.this,
						KoujueSearchAcitivity.class));
			}
		});
		// As a header, it sits above the rows and opens the search screen when tapped.
		mPullRefreshListView.addHeaderView(searchView);//搜索的头部
		initAdapter();
		mPullRefreshListView.setAdapter(adapter);
		// The first page is requested directly here, not through onRefresh.
		loadData();
	}

	ArrayList<Koujue> list = new ArrayList<Koujue>();

	private void parse(JSONObject json) {
		if (!TextUtils.isEmpty(json.toString())) {
			try {
				String status = json.optString("status");
				if (status.equals("success")) {
					total = json.optInt("total", 0);
					int pageNow = json.optInt("page", 1);
					// A reply whose page differs from number adds no rows. For example, with
					// number 3, a reply marked page 2 is skipped. A reply with no page field
					// counts as page 1.
					if (pageNow == number) {
						JSONArray jsonArray = json.getJSONArray("list");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.optJSONObject(i);
							Koujue info = new Koujue();
							info.setExplain(jsonObject.optString("explain"));
							info.setId(jsonObject.optString("id"));
							info.setInstruction(jsonObject
									.optString("instruction"));
							info.setRelated(jsonObject.optString("related"));
							info.setTime(jsonObject.optString("time"));
							info.setTitle(jsonObject.optString("title"));
							info.setType(jsonObject.optString("type"));
							list.add(info);
						}
					}
				} else if (status.equals("fail")) {
					// A fail status shows the server message and leaves list and total as they
					// were.
					Toast.makeText(this, json.optString("message"),
							Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {
				// A reply without a list array ends here after total has already been updated, and
				// no rows are added.
				e.printStackTrace();
			}
		}
	}

	BaseAdapter adapter;
	private boolean isLoading = false;

	private void initAdapter() {
		adapter = new BaseAdapter() {

			// Shared by every row of this adapter, so swiping one row closes the row left open
			// before it.
			protected SwipeLay openView;

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				final Koujue item = getItem(position);
				final ViewHolder hold;
				// Views are inflated and looked up only for new rows. Recycled rows reuse the
				// ViewHolder stored in their tag.
				if (convertView == null) {
					hold = new ViewHolder();
					convertView = LayoutInflater.from(KouJueActivity.this)
							.inflate(R.layout.koujue_shoucang_item, null);
					convertView.setBackgroundColor(getResources().getColor(
							R.color.list_group_bg));
					hold.tv_title = (TextView) convertView
							.findViewById(R.id.tv_title);
					hold.tv_type = (TextView) convertView
							.findViewById(R.id.tv_type);
					hold.iv_icon = (ImageView) convertView
							.findViewById(R.id.iv_icon);
					convertView.setTag(hold);
				} else {
					hold = (ViewHolder) convertView.getTag();
				}
				// Types containing 三国法 or 理论法 get blue. Otherwise 刑法, 刑诉 or 行政法 get yellow, and
				// 民法, 民诉 or 商经 get green. A type matching none of these leaves the background
				// unchanged.
				if (item.getType().indexOf("三国法") == -1
						&& item.getType().indexOf("理论法") == -1) {// 黄色或绿色
					if (item.getType().indexOf("刑法") != -1
							|| item.getType().indexOf("刑诉") != -1
							|| item.getType().indexOf("行政法") != -1) {
						hold.tv_type.setBackgroundResource(R.drawable.yellow_type_bg);
					} else if (item.getType().indexOf("民法") != -1
							|| item.getType().indexOf("民诉") != -1
							|| item.getType().indexOf("商经") != -1) {
						hold.tv_type.setBackgroundResource(R.drawable.green_type_bg);
					}
				} else {// 蓝色
					hold.tv_type.setBackgroundResource(R.drawable.blue_type_bg);
				}
				hold.tv_title.setText(item.getTitle());// 文本内容
				hold.tv_type.setText(item.getType());// 法的类型
				hold.iv_icon
						.setImageResource(R.drawable.koujue_shoucang_true);// 收藏的图片
				((SwipeLay) convertView).setListener(new SwipeLay.SwipListener() {
					@Override
					public void opened(SwipeLay view) {
						openView = view;
					}

					@Override
					public void closed(SwipeLay view) {
						openView = null;
					}

					@Override
					public void start(SwipeLay view) {
						if (openView != null)
							openView.closeActionView();
					}
				});
				convertView.findViewById(R.id.left_lay).setOnClickListener(//进入详情
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (openView != null) {
									openView.closeActionView();
								}
								Intent intent = new Intent(KouJueActivity.this,
										KoujueDetailActivity.class);
								Bundle bundle = new Bundle();
								// The item is passed as a Serializable extra, which requires
								// Koujue to implement Serializable.
								bundle.putSerializable("koujue", item);
								intent.putExtras(bundle);
								startActivity(intent);

							}
						});
				convertView.findViewById(R.id.right_lay).setOnClickListener(//取消收藏
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (openView != null) {
									openView.closeActionView();
								}
								// Removes the favorite by id, then removes that same object from
								// list and redraws.
								CustomerDB.getKouJueDB().deletekoujue_info(
										item.getId());
								list.remove(item);
								notifyDataSetChanged();
							}
						});
				convertView.findViewById(R.id.right_lay).setVisibility(
						isFavoriteMode ? View.VISIBLE : View.GONE);//收藏的删除图片
				// The icon follows the database state at bind time and replaces the default image
				// set just above.
				if (CustomerDB.getKouJueDB().isKoujueSaved(userId,
						item.getId())) {//意思就是此收藏了
					hold.iv_icon
							.setImageResource(R.drawable.koujue_shoucang_true);//收藏的图片
				} else {
					hold.iv_icon
							.setImageResource(R.drawable.koujue_shoucang_false);//没有收藏
				}
				hold.iv_icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyRequestParams rp = Urls.createRPMap();
						// Chooses the action from the current saved state: a saved item is deleted
						// and "cancel" is sent, an unsaved one is saved and "add" is sent.
						if (CustomerDB.getKouJueDB().isKoujueSaved(userId,
								item.getId())) {//是否收藏
							CustomerDB.getKouJueDB().deletekoujue_info(
									item.getId());//从收藏中删除
							rp.put("action", "cancel");
						} else {
							CustomerDB.getKouJueDB().saveKoujue_info(item,
									userId);//收藏
							rp.put("action", "add");
						}
						rp.put("id", item.getId());
						// Posted with a null handler, so the reply is never read and the local
						// change stays whatever the server answers.
						Urls.httpClient.post(getActivity(),
								"http://api.example:2318/sfA3.0/Interface/attention.aspx",
								Urls.encodeRP(rp), null);
						// The redraw re-reads isKoujueSaved, so the icon flips at once.
						notifyDataSetChanged();
					}
				});
				hold.tv_type.setOnClickListener(new View.OnClickListener() {//跳转到筛选条件的页面
					@Override
					public void onClick(View v) {
						List<Koujue> listTemp = new ArrayList<Koujue>();
						// Collects only items already loaded into list whose trimmed type equals
						// this item's type, not every item on the server.
						for (int i = 0; i < list.size(); i++) {
							if (item.getType().equals(
									list.get(i).getType().trim())) {
								listTemp.add(list.get(i));
							}
						}
						Intent intent = new Intent(KouJueActivity.this,
								KoujueFilterActivity.class);
						Bundle bundle = new Bundle();
						// listTemp is an ArrayList, which is Serializable, so the cast holds.
						bundle.putSerializable("listTemp",
								(Serializable) listTemp);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Koujue getItem(int position) {
				return list.get(position);
			}

			@Override
			public int getCount() {
				return list.size();
			}
		};
	}

	// 定义id对应的List视图容器
	static class ViewHolder {
		public TextView tv_title;
		public TextView tv_type;
		public ImageView iv_icon;
	}

	/**
	 * Set in onCreate from the current user. Favorite checks and saves are made against it.
	 */
	private String userId;

	@Override
	protected void onResume() {
		// The redraw on resume makes each row re-read its saved state after the user returns from
		// another screen.
		if (adapter != null)
			adapter.notifyDataSetChanged();
		super.onResume();
	}

}
