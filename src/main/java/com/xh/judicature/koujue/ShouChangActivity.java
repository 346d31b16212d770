/*
 * Shows the current user's saved koujue entries in a list whose rows can be swiped open. Tapping a
 * row's left part opens that entry's detail screen. Tapping its right part deletes the entry from
 * the CustomerDB store and from the list. onResume reloads the list from the database every time
 * and builds a fresh adapter, so changes made while another screen was in front appear on return.
 * The adapter keeps one shared reference to the row that is swiped open, so starting another swipe
 * or tapping any row closes that row first.
 */
package com.xh.judicature.koujue;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.model.Koujue;
import com.xh.judicature.service.CustomerDB;
import com.xh.judicature.view.SwipeLay;

import java.util.List;

/**
 * 口诀收藏页面
 * 
 */
public class ShouChangActivity extends BaseActivity {
	KoujueAdapter adapter;
	ListView lv_shoucang;
	/**
	 * Holds the rows loaded in onResume; the adapter receives this same list object, so deletions
	 * made through the adapter also change this list.
	 */
	List<Koujue> listKoujue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoucang);
		lv_shoucang = (ListView) findViewById(R.id.lv_shoucang);
		lv_shoucang.setDivider(null);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, not only on create, and queries the rows by the logged-in user's
		// ID.
		listKoujue = CustomerDB.getKouJueDB().getKoujueInfos(
				SifaApplication.getUsers().getID());
		adapter = new KoujueAdapter();
		// refresh must run before setAdapter, because getCount reads the adapter's listKoujue,
		// which stays null until refresh sets it.
		adapter.refresh(listKoujue);
		lv_shoucang.setAdapter(adapter);
		super.onResume();
	}

	class KoujueAdapter extends BaseAdapter {

		/**
		 * This is the same list object the activity passes in, so a removal in the delete handler
		 * shrinks the activity's list as well.
		 */
		List<Koujue> listKoujue;
		private ViewHolder hold;

		public void refresh(List<Koujue> listKoujue) {
			this.listKoujue = listKoujue;
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			return listKoujue.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates a row only when no recycled view is offered, and stores the looked-up child
			// views as the row's tag so recycled rows skip findViewById.
			if (convertView == null) {
				hold = new ViewHolder();
				convertView = LayoutInflater.from(ShouChangActivity.this)
						.inflate(R.layout.koujue_shoucang_item, null);
				convertView.setBackgroundColor(getResources().getColor(
						R.color.list_group_bg));
				hold.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				hold.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				hold.iv_icon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				convertView.setTag(hold);
			} else {
				hold = (ViewHolder) convertView.getTag();
			}

			// The badge colour comes from substring checks on the type text. A type containing
			// either of the first two labels gets blue. Otherwise it gets yellow for any of the
			// next three labels and green for any of the last three. A type matching none of the
			// eight labels gets no background call here.
			if (listKoujue.get(position).getType().indexOf("三国法") == -1
					&& listKoujue.get(position).getType().indexOf("理论法") == -1) {
				if (listKoujue.get(position).getType().indexOf("刑法") != -1
						|| listKoujue.get(position).getType().indexOf("刑诉") != -1
						|| listKoujue.get(position).getType().indexOf("行政法") != -1) {
					hold.tv_type
							.setBackgroundResource(R.drawable.yellow_type_bg);
				} else if (listKoujue.get(position).getType().indexOf("民法") != -1
						|| listKoujue.get(position).getType().indexOf("民诉") != -1
						|| listKoujue.get(position).getType().indexOf("商经") != -1) {
					hold.tv_type
							.setBackgroundResource(R.drawable.green_type_bg);
				}
			} else {
				hold.tv_type
						.setBackgroundResource(R.drawable.blue_type_bg);
			}
			hold.tv_title.setText(listKoujue.get(position).getTitle());
			hold.tv_type.setText(listKoujue.get(position).getType());
			// The icon resource is the same for every row.
			hold.iv_icon.setImageResource(R.drawable.koujue_shoucang_true);

			((SwipeLay) convertView)
					.setListener(new SwipeLay.SwipListener() {
						@Override
						public void opened(SwipeLay view) {
							// Records this row as the open one; openView is a single field shared
							// by all rows of this adapter.
							openView = view;
						}

						@Override
						public void closed(SwipeLay view) {
							openView = null;
						}

						@Override
						public void start(SwipeLay view) {
							// Starting a swipe on any row closes the row that is already open, so
							// at most one row shows its action view at a time.
							if (openView != null) {
								openView.closeActionView();
							}
						}
					});
			convertView.findViewById(R.id.left_lay).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Closes any open row first, then hands the whole Koujue object to the
							// detail screen as a serializable extra under the key koujue.
							if (openView != null) {
								openView.closeActionView();
							}
							Intent intent = new Intent(ShouChangActivity.this,
									KoujueDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("koujue",
									listKoujue.get(position));
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
			convertView.findViewById(R.id.right_lay).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (openView != null) {
								openView.closeActionView();
							}

							// Deletes the entry by its id in the database first, then removes the
							// same object from the shared list and notifies, so the list shrinks
							// by one without a new query.
							CustomerDB.getKouJueDB().deletekoujue_info(
									listKoujue.get(position).getId());
							listKoujue.remove(listKoujue.get(position));
							notifyDataSetChanged();
						}
					});
			return convertView;
		}

		/**
		 * The row currently swiped open, or null when none is; the SwipListener callbacks in
		 * getView set and clear it.
		 */
		protected SwipeLay openView;

	}

	/**
	 * Cached child views of one row, stored in the row's tag.
	 */
	static class ViewHolder {
		public TextView tv_title;
		public TextView tv_type;
		public ImageView iv_icon;
	}

}
