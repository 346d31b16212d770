/*
 * Lists a set of Koujue entries handed over by the search screen and opens the detail screen for a
 * tapped row. onCreate takes the list from the "listTemp" extra, builds the adapter over it and
 * turns off both pull-to-refresh and load-more, so the rows shown are only those passed in. The
 * adapter colours each row's type label by keywords found in the type and draws a star from the
 * saved state in CustomerDB. Tapping the star toggles that state, posts the change to the server
 * and redraws the list.
 */
package com.xh.judicature.koujue;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.model.Koujue;
import com.xh.judicature.model.Users;
import com.xh.judicature.service.CustomerDB;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.Urls;
import com.xh.judicature.view.refresh.XListView;

import java.util.ArrayList;

public class KoujueFilterActivity extends BaseActivity {

    /**
     * The adapter reads this field on every call rather than holding its own copy, so its count
     * and rows follow whatever list is assigned here.
     */
    ArrayList<Koujue> list = new ArrayList<Koujue>();

    Users users = null;

    BaseAdapter adapter;

    /**
     * Id of the logged-in user, read once in onCreate and used for every saved-state lookup and
     * save made from the rows.
     */
    private String userId;

    private XListView mPullRefreshListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.koujuefilter);
        userId = SifaApplication.getUsers().getID();
        Button top_left_btn = (Button) findViewById(R.id.top_left_btn);
        top_left_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        users = SifaApplication.getUsers();

        Intent intent = getIntent();
        // The caller must put an ArrayList of Koujue under "listTemp"; the cast is unchecked at
        // runtime.
        list = (ArrayList<Koujue>) intent.getExtras().getSerializable("listTemp");

        mPullRefreshListView = (XListView) findViewById(R.id.base_list);
        // Both pull gestures are off because the rows come from the intent, not from a server
        // page.
        mPullRefreshListView.setPullRefreshEnable(false);
        mPullRefreshListView.setPullLoadEnable(false);
        initAdapter();
        mPullRefreshListView.setAdapter(adapter);


        // The title uses the first row's type, since the search screen fills this list with rows
        // of a single type. An empty or null list keeps the layout's default title.
        if (list != null) {
            if (list.size() > 0) {
                TextView top_txt = (TextView) findViewById(R.id.top_txt);
                top_txt.setText("口诀筛选-" + list.get(0).getType());
            }
        }

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Koujue koujue = (Koujue) parent.getAdapter().getItem(position);
                if (koujue != null) {
                    // Passes the tapped Koujue under "koujue", the key KoujueDetailActivity reads
                    // back.
                    Intent intent = new Intent(KoujueFilterActivity.this, KoujueDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("koujue", koujue);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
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
                // A new row inflates the item layout once and caches its three views in a
                // ViewHolder tag; a recycled row reuses that holder.
                if (convertView == null) {
                    hold = new ViewHolder();
                    convertView = LayoutInflater.from(KoujueFilterActivity.this).inflate(
                            R.layout.koujue_list_item, null);
                    convertView.setBackgroundColor(KoujueFilterActivity.this.getResources().getColor(R.color.list_group_bg));
                    hold.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    hold.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                    hold.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                    convertView.setTag(hold);
                } else {
                    hold = (ViewHolder) convertView.getTag();
                }

                // Types are matched by substring and checked in order: blue keywords first, then
                // yellow, then green. A type containing both a blue and a green keyword gets blue,
                // because the blue check runs first.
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
                // The star is read from the database each time the row is bound, so
                // notifyDataSetChanged is enough to show a toggle.
                if (CustomerDB.getKouJueDB()
                        .isKoujueSaved(userId, item.getId())) {
                    hold.iv_icon.setImageResource(R.drawable.koujue_shoucang_true);
                } else {
                    hold.iv_icon
                            .setImageResource(R.drawable.koujue_shoucang_false);
                }
                hold.iv_icon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        final MyRequestParams rp = Urls.createRPMap();
                        // The local saved state is changed first, then the action and id are
                        // posted, and the list redraws at once without waiting for the server.
                        if (CustomerDB.getKouJueDB()
                                .isKoujueSaved(userId, item.getId())) {
                            CustomerDB.getKouJueDB().deletekoujue_info(item.getId());
                            rp.put("action", "cancel");
                        } else {
                            CustomerDB.getKouJueDB().saveKoujue_info(item,
                                    userId);
                            rp.put("action", "add");
                        }
                        rp.put("id", item.getId());
                        Urls.httpClient.post(getActivity(),
                                "http://api.example:2318/sfA3.0/Interface/attention.aspx",
                                Urls.encodeRP(rp), null);
                        notifyDataSetChanged();

                    }
                });

                return convertView;
            }
        };
    }
}
