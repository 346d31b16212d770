/*
 * Searches Koujue entries by keyword through a paged server request and shows the results in a
 * pull-to-refresh list. A search from the top button or a pull-down clears the list and asks for
 * page 1. Load-more asks for the next page, and parse appends rows only when the response's page
 * matches the one requested. isLoading keeps refresh and load-more from starting a second request
 * while one is running. Tapping a row's type opens KoujueFilterActivity with the loaded rows of
 * that type, and tapping a row opens the detail screen.
 */
package com.xh.judicature.koujue;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
 * 口诀搜索
 *
 */
public class KoujueSearchAcitivity extends BaseActivity {
	ArrayList<Koujue> list = new ArrayList<Koujue>();
	Button top_left_btn;
	EditText top_txt;

	BaseAdapter adapter;

	private String userId;

	private XListView mPullRefreshListView;

	/**
	 * Total match count from the last response; load-more stays enabled while fewer rows than this
	 * are loaded.
	 */
	private int total;
	/**
	 * 1-based page index sent to the server. A response is only accepted when its "page" equals
	 * this value. A failed request steps it back.
	 */
	private int number = 1;

	/**
	 * Formats the current time as month-day hour:minute in the China locale, for the list's
	 * last-refresh label.
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	/**
	 * Set for the span of a request and cleared in both callbacks. Only onRefresh and onLoadMore
	 * check it.
	 */
	private boolean isLoading = false;

	private void loadData() {
		isLoading = true;
		final MyRequestParams rp = Urls.createRPMap();
		// The keyword is read when each request is sent, so load-more uses whatever text is in the
		// box at that moment.
		rp.put("number", number + "");
		rp.put("Keyword", top_txt.getText().toString());
		Urls.httpClient.post(getActivity(),
				"http://api.example:2318/sfA3.0/Interface/Searchinstruction.aspx",
				Urls.encodeRP(rp), new MyResponseHandler() {

					@Override
					public void success(JSONObject data) {
						parse(data);
						mPullRefreshListView.stopRefresh();
						mPullRefreshListView.stopLoadMore();
						mPullRefreshListView.setRefreshTime(getTime());
						// Example: with total 25 and 10 rows per page, after page 1 the count of
						// 10 is below 25 and load-more stays on. After page 3 the count reaches 25
						// and load-more turns off.
						mPullRefreshListView.setPullLoadEnable(adapter
								.getCount() < total);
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
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setContentView(R.layout.koujue_search_lay);
		userId = SifaApplication.getUsers().getID();
		top_left_btn = (Button) findViewById(R.id.top_left_btn);
		top_txt = (EditText) findViewById(R.id.top_txt);
		top_txt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any typed text, even spaces, switches the left button to search; an empty box
				// switches it back to cancel.
				if (s.length() > 0) {
					top_left_btn.setText("搜索");
				} else {
					top_left_btn.setText("取消");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		top_left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label decides the action: clicking with an empty box closes the screen,
				// while clicking with text starts a fresh search from page 1.
				if (top_left_btn.getText().toString().trim().equals("取消")) {
					finish();
				} else {
					list.clear();
					adapter.notifyDataSetChanged();
					number = 1;
					loadData();
				}

			}
		});

		mPullRefreshListView = (XListView) findViewById(R.id.base_list);

		mPullRefreshListView.setPullLoadEnable(false);
		mPullRefreshListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A pull-down during a running request is ignored, not queued.
				if (!isLoading) {
					list.clear();
					adapter.notifyDataSetChanged();
					number = 1;
					loadData();
				}
			}

			@Override
			public void onLoadMore() {
				if (!isLoading) {
					// The page is advanced before the request. fail steps it back, and parse drops
					// any reply whose page differs from this value.
					number++;
					loadData();
				}
			}
		});



		initAdapter();
		mPullRefreshListView.setAdapter(adapter);

		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
								    int position, long id) {
				Koujue koujue = (Koujue) parent.getAdapter()
						.getItem(position);
				if (koujue != null) {
					Intent intent = new Intent(KoujueSearchAcitivity.this,
							KoujueDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("koujue", koujue);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	private void parse(JSONObject object) {
		// A JSONObject's toString is at least "{}", so this check passes for any non-null object.
		if (!TextUtils.isEmpty(object.toString())) {
			try {
				String status = object.optString("status");
				// total is taken from every reply, even one whose page does not match, and a
				// missing page counts as 1.
				total = object.optInt("total", 0);
				int pageNow = object.optInt("page", 1);
				// A stale reply, such as page 2 arriving after a refresh has reset number to 1, is
				// dropped here so its rows do not mix into the new list.
				if (pageNow == number) {
					if (status.equals("success")) {
						// getJSONArray throws when "list" is missing or not an array, and the
						// catch below then adds nothing for this reply.
						JSONArray array = object.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.optJSONObject(i);
							Koujue koujue = new Koujue();
							koujue.setExplain(item.optString("explain"));
							koujue.setId(item.optString("id"));
							koujue.setInstruction(item
									.optString("instruction"));
							koujue.setRelated(item.optString("related"));
							koujue.setTime(item.optString("time"));
							koujue.setTitle(item.optString("title"));
							koujue.setType(item.optString("type"));
							// Rows are appended, so pages build up in order. Only refresh or a new
							// search clears the list.
							list.add(koujue);
						}
					} else if (status.equals("fail")) {
						// On a "fail" status the server's message is shown; any other status adds
						// nothing and shows nothing.
						Toast.makeText(this, object.optString("message"),
								Toast.LENGTH_LONG).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private void initAdapter() {
		adapter = new BaseAdapter() {

			class ViewHolder {
				public TextView tv_title;

				public TextView tv_type;

				public ImageView iv_icon;
			}

			@Override
			public Koujue getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getCount() {
				return list.size();
			}

			private ViewHolder hold;

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final Koujue item = getItem(position);
				if (convertView == null) {
					hold = new ViewHolder();
					convertView = LayoutInflater.from(
							KoujueSearchAcitivity.this).inflate(
							R.layout.koujue_list_item, null);
					convertView
							.setBackgroundColor(KoujueSearchAcitivity.this
									.getResources().getColor(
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

				// Same keyword order as the filter screen: blue keywords win over yellow, and
				// yellow wins over green.
				if (item.getType().indexOf("三国法") != -1 || item.getType().indexOf("理论法") != -1) {
					hold.tv_type.setBackgroundResource(R.drawable.blue_type_bg);
				} else {
					if(item.getType().indexOf("刑法")!= -1 || item.getType().indexOf("刑诉") != -1
							|| item.getType().indexOf("行政法") != -1){
						hold.tv_type.setBackgroundResource(R.drawable.yellow_type_bg);
					}
					else if(item.getType().indexOf("民法")!= -1
							|| item.getType().indexOf("民诉") != -1
							|| item.getType().indexOf("商经") != -1){
						hold.tv_type.setBackgroundResource(R.drawable.green_type_bg);
					}
				}
				hold.tv_title.setText(item.getTitle());
				hold.tv_type.setText(item.getType());
				hold.iv_icon.setImageResource(R.drawable.koujue_shoucang_true);
				if (CustomerDB.getKouJueDB()
						.isKoujueSaved(userId, item.getId())) {
					hold.iv_icon.setImageResource(R.drawable.koujue_shoucang_true);
				} else {
					hold.iv_icon
							.setImageResource(R.drawable.koujue_shoucang_false);
				}
				// The star changes the local saved state first, and the redraw follows from that;
				// the server's reply is not used.
				hold.iv_icon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						final MyRequestParams rp = Urls.createRPMap();
						if (CustomerDB.getKouJueDB()
								.isKoujueSaved(userId, item.getId())) {
							CustomerDB.getKouJueDB().deletekoujue_info(
									item.getId());
							rp.put("action", "cancel");
						} else {
							CustomerDB.getKouJueDB().saveKoujue_info(item,
									userId);
							rp.put("action", "add");
						}
						rp.put("id", item.getId());
						Urls.httpClient.post(
								getActivity(),
								"http://api.example:2318/sfA3.0/Interface/attention.aspx",
								Urls.encodeRP(rp), new MyResponseHandler() {

									@Override
									public void success(JSONObject data) {

									}

									@Override
									public void fail(String error) {

									}

								});
						notifyDataSetChanged();




					}
				});

				hold.tv_type.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Collects every loaded row, across all pages so far, whose trimmed type
						// equals the tapped row's type. Matches that are not yet loaded are not
						// included.
						List<Koujue> listTemp = new ArrayList<Koujue>();
						for (int i = 0; i < list.size(); i++) {
							if (item.getType().equals(list.get(i).getType().trim())) {
								listTemp.add(list.get(i));
							}
						}
						Intent intent = new Intent(KoujueSearchAcitivity.this,KoujueFilterActivity.class);
						Bundle bundle = new Bundle();
						// ArrayList is Serializable, which the cast relies on;
						// KoujueFilterActivity reads the list back from "listTemp".
						bundle.putSerializable("listTemp", (Serializable) listTemp);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

				return convertView;
			}
		};
	}

	@Override
	protected void onResume() {
		// On return from the detail or filter screen, where the saved state may have been toggled,
		// the rows are redrawn so their stars read the database again.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}
}
