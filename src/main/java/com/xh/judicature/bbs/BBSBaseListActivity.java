/*
 * Base screen for paged forum-post lists: a subclass supplies the layout, URL, extra request
 * fields and header, and this class handles pull-to-refresh, load-more, taps and live updates.
 * loadData posts the page number and user id, and a reply is appended to the shared list only if
 * it answers the latest request and echoes the current page. completeLoading then enables
 * load-more while fewer posts are held than the server's total. isInloading keeps refresh and
 * load-more from overlapping, and EventBus events patch counts, remove a post or reload, each
 * followed by an adapter redraw.
 */
package com.xh.judicature.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.bbs.event.AddEvent;
import com.xh.judicature.bbs.event.CareEvent;
import com.xh.judicature.bbs.event.CommentEvent;
import com.xh.judicature.bbs.event.DeleteEvent;
import com.xh.judicature.bbs.event.UpdateEvent;
import com.xh.judicature.model.bbs.BBSModel;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;
import com.xh.judicature.view.refresh.XListView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public abstract class BBSBaseListActivity extends BaseActivity {
    protected XListView mPullRefreshListView;
    /**
     * 1-based page to request next; reload resets it to 1 and each load-more adds one.
     */
    private int page = 1;
    protected String userId;

    /**
     * Post count from the last reply that parse read; compared with list.size() to decide whether
     * more pages exist.
     */
    private int total;
    /**
     * Set when a request starts and cleared when it ends in success or failure; refresh and
     * load-more do nothing while it is set.
     */
    private boolean isInloading = false;
    /** Counts the requests made; only the latest one's reply is taken. */
    private int requests;
    private BaseAdapter adapter;
    /**
     * Shared by reference with the BBSAdapter, so additions and removals here show after
     * notifyDataSetChanged.
     */
    ArrayList<BBSModel> list = new ArrayList<BBSModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The current user's id is read once here and sent with every page request.
        userId = SifaApplication.getUsers().getID();
        setContentView(getLayoutResId());
        mPullRefreshListView = (XListView) findViewById(R.id.base_list);
        // Load-more stays off until a page arrives and completeLoading finds posts still missing.
        mPullRefreshListView.setPullLoadEnable(false);
        mPullRefreshListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                reload();
            }

            @Override
            public void onLoadMore() {
                if (!isInloading) {
                    page++;
                    loadData();
                }
            }

        });
        setupHeadView();
        adapter = new BBSAdapter(this, list);
        mPullRefreshListView.setAdapter(adapter);
        mPullRefreshListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View v,
                            int position, long id) {
                        // An empty adapter means there is no post to open. The tapped post reaches
                        // BBSDetailActivity through its static staticModel field, not through the
                        // Intent.
                        if (!adapter.isEmpty()) {
                            BBSModel model = (BBSModel) parent.getAdapter()
                                    .getItem(position);
                            if (model != null) {
                                BBSDetailActivity.staticModel = model;
                                BBSBaseListActivity.this
                                        .startActivity(new Intent(
                                                BBSBaseListActivity.this,
                                                BBSDetailActivity.class));
                            }

                        }
                    }
                });
        // Runs after the list, adapter and listeners are in place; EventBus registration comes
        // last and is undone in onDestroy.
        setContentAndInitView();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread. Each count handler finds the
     * post by ID, updates it in place and posts the redraw to the main looper, so the redraw runs
     * after the current event returns; only the first post with a matching ID is changed.
     */
    public void onEventMainThread(final UpdateEvent event) {
        for (final BBSModel model : list) {
            if (model.getID() == event.getItemId()) {
                model.setAttentionNum(event.getCareNum());
                model.setReplayNum(event.getReplayNum());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                break;
            }
        }
    }

    /**
     * total drops at once so the load-more check stays in step, while the removal itself is posted
     * and happens later at the index found now.
     */
    public void onEventMainThread(final DeleteEvent event) {
        for (int i = 0; i < list.size(); i++) {
            BBSModel model = list.get(i);
            if (model.getID()==event.getItemId()) {
                total--;
                final int index = i;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        list.remove(index);
                        adapter.notifyDataSetChanged();
                    }
                });
                break;
            }
        }
    }

    /**
     * A new post triggers a full reload from page 1, which reload skips if a load is already
     * running.
     */
    public void onEventMainThread(AddEvent event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
    }

    /**
     * Like the UpdateEvent handler, but sets only the attention count.
     */
    public void onEventMainThread(final CareEvent event) {
        for (int i = 0; i < list.size(); i++) {
            BBSModel model = list.get(i);
            if (model.getID() == event.getItemId()) {
                model.setAttentionNum(event.getCount());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                break;
            }
        }
    }

    /**
     * Sets only the reply count of the matching post.
     */
    public void onEventMainThread(final CommentEvent event) {
        for (int i = 0; i < list.size(); i++) {
            BBSModel model = list.get(i);
            if (model.getID() == event.getItemId()) {
                model.setReplayNum(event.getCount());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                break;
            }
        }

    }

    /**
     * Clears the list and redraws before requesting, so the list stays empty until page 1 comes
     * back.
     */
    protected void reload() {
        if (!isInloading) {
            mPullRefreshListView.setPullLoadEnable(false);
            list.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            loadData();
        }
    }

    protected void loadData() {
        isInloading = true;
        // Taken before sending so each callback can compare it with the newest request number.
        final int request = ++requests;
        // Each request carries the current page and the user id, plus whatever the subclass adds
        // in setupMyRequestParams; the map is encoded by Urls.encodeRP and posted to the
        // subclass's URL.
        MyRequestParams rp = Urls.createRPMap();
        rp.put("page", page + "");
        rp.put("userid", userId);
        setupMyRequestParams(rp);
        Urls.httpClient.post(getActivity(), getUrl(), Urls.encodeRP(rp),
                new MyResponseHandler() {
                    @Override
                    public void success(JSONObject data) {
                        // A tab change started a newer request while this one was out.
                        if (request != requests)
                            return;
                        // parse may add nothing, as for a reply for another page, yet afterLoading
                        // still runs, so the loading flag and spinners are cleared.
                        parse(data);
                        afterLoading();
                    }

                    @Override
                    public void fail(String error) {
                        if (request != requests)
                            return;
                        // A failed load-more asks for the same page again next time.
                        if (page > 1)
                            page--;
                        // Both spinners stop and isInloading clears so the user can retry, and the
                        // error text is shown as a toast.
                        mPullRefreshListView.stopRefresh();
                        mPullRefreshListView.stopLoadMore();
                        isInloading = false;
                        Toast.makeText(BBSBaseListActivity.this, error, Toast.LENGTH_SHORT)
                                .show();
                    }
                });

    }

    protected void afterLoading() {
        completeLoading();
        // The refresh header shows when the last successful load finished.
        mPullRefreshListView.setRefreshTime(getTime());
        adapter.notifyDataSetChanged();

    }

    protected void completeLoading() {
        mPullRefreshListView.stopRefresh();
        mPullRefreshListView.stopLoadMore();
        // Worked example: with total 45, holding 40 posts enables load-more; once 45 are held it
        // is turned off.
        mPullRefreshListView.setPullLoadEnable(list.size() < total);
        isInloading = false;
    }

    private String getTime() {
        // Month-day and 24-hour minute in the China locale, built fresh for the current moment on
        // each call.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return format.format(new Date());
    }

    private void parse(JSONObject object) {
        if (TextUtils.isEmpty(object.toString())) {
            return;
        }
        // total is stored even when the page check below rejects the data.
        total = object.optInt("total", 0);
        int pageNow = object.optInt("page", 1);
        // Ignore responses that belong to a page other than the current one
        if (pageNow != page) {
            return;
        }
        // The data field is read as a JSON string and turned by Gson into BBSModel objects; a
        // missing or empty array adds nothing.
        Type type = new TypeToken<List<BBSModel>>() {
        }.getType();
        List<BBSModel> data = Urls.gson.fromJson(object.optString("data"),
                type);
        if (data != null && !data.isEmpty()) {
            list.addAll(data);
        }
    }

    /**
     * Called on every request for the address the page is posted to.
     */
    protected abstract String getUrl();

    /**
     * Called on every request after page and userid are put, to add the subclass's own fields.
     */
    protected abstract void setupMyRequestParams(MyRequestParams rp);

    protected abstract void setContentAndInitView();

    /**
     * Called before setAdapter, so header views can be added to the list here.
     */
    protected abstract void setupHeadView();

    /**
     * The layout must hold an XListView with id base_list; it is set as the content view before
     * any view is looked up.
     */
    protected abstract int getLayoutResId();

}
