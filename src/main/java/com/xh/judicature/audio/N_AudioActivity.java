/*
 * Shows audio lessons by subject. A Gallery of subject names picks a category, and a ListView
 * shows either the server list for that subject or the rows already stored through the Dao; the
 * top-right button switches between the two. In the all mode each fetched list is cached in map by
 * subject name and then copied into targetData, which is the list behind listAdapter. In the
 * downloaded mode targetData is refilled from the Dao on every selection. ownFiles is built from
 * the Dao at creation and updated when a download finishes or a row is deleted; it decides whether
 * a row counts as already downloaded. Download buttons go through downloadListener, which checks
 * free space before handing the runnable to SifaApplication's download registry.
 */
package com.xh.judicature.audio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.audio.sql.Dao;
import com.xh.judicature.dialog.LoadingDialog;
import com.xh.judicature.model.AudioBean;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;
import com.xh.judicature.view.SwipeLay;
import com.xh.judicature.view.download.DownloadRunnable;
import com.xh.judicature.view.download.DownloadView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import system.CharsetUtil;

public class N_AudioActivity extends BaseActivity {

    private SwipeLay openView;
    private ListView listView;
    Gallery gallery;
    Button top_right_btn;
    /**
     * Starts false, but onCreate calls changeMode once before any load, so the screen opens in the
     * all mode.
     */
    boolean modeAll = false;
    /**
     * listAdapter reads only this list, and it is final, so it is always cleared and refilled in
     * place and the adapter keeps the same reference.
     */
    final ArrayList<AudioBean> targetData = new ArrayList<AudioBean>();
    /**
     * Server lists keyed by subject name from audioStr. An entry is added only by a successful
     * request, and later visits to that subject in the all mode read it instead of the network.
     */
    HashMap<String, ArrayList<AudioBean>> map = new HashMap<String, ArrayList<AudioBean>>();
    String[] audioStr = { "理论法", "行政法", "三国法", "刑法", "刑诉", "商经法",
            "民法", "民诉" };
    /**
     * audioStr and audioTag are parallel arrays: the name at an index is the display and cache
     * key, and the tag at the same index is the id sent in the list request.
     */
    String[] audioTag = { "61", "62", "63", "64", "65", "66", "67", "68" };
    /**
     * Index into audioStr and audioTag of the subject the Gallery last selected; it stays 0 until
     * a selection arrives.
     */
    private int selectedIndex = 0;
    /**
     * Maps a key to the getFileoriname values of files already saved locally. A name listed here
     * makes a row show as downloaded, and in the all mode a tap on it plays instead of
     * downloading.
     */
    HashMap<String, ArrayList<String>> ownFiles = new HashMap<String, ArrayList<String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_audio_lay);
        ((TextView) findViewById(R.id.top_txt)).setText("有声");
        Button top_left_btn = (Button) findViewById(R.id.top_left_btn);
        top_left_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        top_right_btn = (Button) findViewById(R.id.top_right_btn);
        // Flips modeAll to true before the Gallery's first selection callback, so the first load
        // goes to the server.
        changeMode();
        top_right_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes any open swipe row before the list content changes under it, then reloads
                // the current subject in the new mode.
                if (openView != null) {
                    openView.closeActionView();
                }
                changeMode();
                loadData(audioStr[selectedIndex]);
            }
        });
        listView = (ListView) findViewById(R.id.listview1);
        listView.setAdapter(listAdapter);
        gallery = (Gallery) findViewById(R.id.gallery);
        gallery.setAdapter(new BaseAdapter() {
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(N_AudioActivity.this)
                            .inflate(R.layout.audio_grally_item, null);
                }
                TextView txtName = (TextView) convertView
                        .findViewById(R.id.tv_name);
                txtName.setText(audioStr[position]);
                return convertView;
            }

            public long getItemId(int position) {
                return position;
            }

            public String getItem(int position) {
                return audioStr[position];
            }

            public int getCount() {
                return audioStr.length;
            }
        });
        // With fling callbacks off, onItemSelected fires once when a fling settles rather than for
        // each item it passes, so a fling causes one load.
        gallery.setSelection(0);
        gallery.setCallbackDuringFling(false);
        gallery.setAnimationDuration(500);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                if (openView != null) {
                    openView.closeActionView();
                }
                selectedIndex = position;
                String key = audioStr[position];
                loadData(key);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        loadOwnFiles();
    }

    /**
     * Builds ownFiles from every stored audio row. A null tag asks the Dao for all rows; duplicate
     * names under one tag are kept once.
     */
    private void loadOwnFiles() {
        List<AudioBean> list = Dao.getInstance(this).getAudioByTag(null);
        for (int i = 0; i < list.size(); i++) {
            AudioBean bean = list.get(i);
            String key = bean.getTag();
            if (!ownFiles.containsKey(key)) {
                ownFiles.put(key, new ArrayList<String>());
            }
            if (!ownFiles.get(key).contains(list.get(i).getFileoriname())) {
                ownFiles.get(key).add(list.get(i).getFileoriname());
            }
        }
    }

    /**
     * Refills targetData for the subject named key in the current mode. In the all mode it uses
     * the cached list if there is one; otherwise it sends an asynchronous request, and the list is
     * shown when the reply arrives. In the downloaded mode it runs a synchronous Dao query for
     * key, so rows saved or deleted since the last visit show at once.
     */
    private void loadData(final String key) {
        if (modeAll) {
            if (map.containsKey(key)) {
                targetData.clear();
                targetData.addAll(map.get(key));
                listAdapter.notifyDataSetChanged();
            } else {
                // The dialog is dismissed in both the success and the fail callback.
                LoadingDialog.ShowLoading(this, "加载中...");
                MyRequestParams rp = Urls.createRPMap();
                // The id comes from selectedIndex, not from key. Both callers pass
                // audioStr[selectedIndex], so the id and the cache key name the same subject.
                rp.put("id", audioTag[selectedIndex]);
                Urls.httpClient.post(getActivity(), "http://api.example:2318/sfA3.0/Interface/audioList.aspx",
                        Urls.encodeRP(rp), new MyResponseHandler() {
                            public void success(JSONObject data) {
                                Type type = new TypeToken<List<AudioBean>>() {
                                }.getType();
                                List<AudioBean> audios = Urls.gson
                                        .fromJson(data.optString("list"), type);
                                map.remove(key);
                                // Copied into a fresh ArrayList, so the cache owns its own list,
                                // separate from targetData.
                                map.put(key, new ArrayList<AudioBean>(audios));
                                // A late reply only fills the cache when another category or
                                // the downloaded mode is shown by now.
                                if (modeAll && key.equals(audioStr[selectedIndex])) {
                                    targetData.clear();
                                    targetData.addAll(map.get(key));
                                    listAdapter.notifyDataSetChanged();
                                }
                                LoadingDialog.DissLoading(N_AudioActivity.this);
                            }

                            public void fail(String error) {
                                Toast.makeText(N_AudioActivity.this, error,
                                        Toast.LENGTH_SHORT).show();
                                // On failure the previous contents of targetData stay on screen.
                                listAdapter.notifyDataSetChanged();
                                LoadingDialog.DissLoading(N_AudioActivity.this);
                            }
                        });
            }
        } else {
            targetData.clear();
            targetData.addAll(Dao.getInstance(this).getAudioByTag(key));
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses two view types. Type 0, for the all mode, is a plain row inflated fresh on every call,
     * so convertView is ignored. Type 1, for the downloaded mode, is a recycled SwipeLay with play
     * on its left pane and delete on its right. Both types then share the title and DownloadView
     * binding at the end of getView.
     */
    private BaseAdapter listAdapter = new BaseAdapter() {

        public View getView(int position, View convertView, ViewGroup parent) {
            final AudioBean item = getItem(position);
            final String url = item.getFilepath();
            // The local file name is the md5 of the original name, stored in a folder named by the
            // item's tag under SDPATH. The same path serves as the download target, the saved path
            // and the file to delete.
            final String fileName = CharsetUtil.md5(item.getFileoriname());
            final String path = SifaApplication.SDPATH + item.getTag() + "/"
                    + fileName;
            if (getItemViewType(position) == 0) {
                convertView = LayoutInflater.from(N_AudioActivity.this)
                        .inflate(R.layout.audio_list_item, null);
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View row) {
                        // A tap plays the item when its name is listed in ownFiles under the
                        // current subject name. Otherwise, unless a download for this url is
                        // already registered, it clicks the row's progress_btn as if the user had
                        // tapped it.
                        if (ownFiles.containsKey(audioStr[selectedIndex])
                                && ownFiles.get(audioStr[selectedIndex])
                                        .contains(item.getFileoriname())) {
                            toPlay(item);
                        } else {
                            if (!SifaApplication.getDownloadingMap()
                                    .containsKey(url)) {// 下载
                                row.findViewById(R.id.progress_btn)
                                        .performClick();
                            }
                        }

                    }

                });

            } else {
                if (convertView == null) {
                    convertView = LayoutInflater.from(N_AudioActivity.this)
                            .inflate(R.layout.audio_swipe_lay, null);
                }
                SwipeLay swipeLay = (SwipeLay) convertView;
                // Keeps at most one swipe row open: starting a swipe closes the row recorded in
                // openView, and opened and closed keep openView pointing at the open row or null.
                swipeLay.setListener(new SwipeLay.SwipListener() {
                    public void start(SwipeLay view) {
                        if (openView != null) {
                            openView.closeActionView();
                        }
                    }

                    public void opened(SwipeLay view) {
                        openView = view;
                    }

                    public void closed(SwipeLay view) {
                        openView = null;
                    }
                });
                convertView.findViewById(R.id.left_lay).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                toPlay(item);
                            }
                        });
                convertView.findViewById(R.id.right_lay).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                if (openView != null) {
                                    openView.closeActionView();
                                }
                                // Removes the play progress record, the audio row, the ownFiles
                                // entry, the list row and the file, then refreshes the list.
                                Dao.getInstance(N_AudioActivity.this)
                                        .deletePlay_info(item.getFileoriname());
                                Dao.getInstance(N_AudioActivity.this)
                                        .deleteById(item.getId());
                                String subject = audioStr[selectedIndex];
                                /** 删除已下载记录 */
                                ownFiles.get(subject).remove(item.getFileoriname());
                                if (ownFiles.get(subject).isEmpty()) {
                                    ownFiles.remove(subject);
                                }
                                // position is the one captured when this row was bound, and it is
                                // removed from targetData directly.
                                targetData.remove(position);
                                // 删除下载的文件
                                new File(path).delete();
                                notifyDataSetChanged();
                            }
                        });
            }
            TextView tvTitle = (TextView) convertView
                    .findViewById(R.id.tv_title);
            tvTitle.setText(item.getFileorinameLabel());
            DownloadView downloadView = (DownloadView) convertView
                    .findViewById(R.id.download_lay);
            final ImageView iv_play = (ImageView) convertView
                    .findViewById(R.id.progress_txt);
            // If a download for this url is already registered, the new row attaches to that
            // runnable instead of starting another one; otherwise a fresh runnable is made for the
            // row.
            if (SifaApplication.getDownloadingMap().containsKey(url)) {
                downloadView
                        .initView(
                                downloadListener,
                                (DownloadRunnable) SifaApplication
                                        .getDownloadingMap().get(url), false);
            } else {
                DownloadRunnable runnable = new DownloadRunnable(
                        getActivity(), url, path,
                        new DownloadRunnable.IDownloadFinishListener() {
                            public void downloadFinished(boolean isSuccess,
                                    DownloadRunnable runnable) {
                                // The url leaves the registry whether or not the download
                                // succeeded. On success the item is saved with its path and its
                                // name goes into ownFiles under its tag, and the next binding of
                                // the row reads it as downloaded.
                                SifaApplication.getDownloadingMap().remove(
                                        runnable.getUrl());
                                if (isSuccess) {
                                    item.setSavepath(path);
                                    Dao.getInstance(N_AudioActivity.this)
                                            .saveInfos(item);
                                    if (!ownFiles.containsKey(item.getTag())) {
                                        ownFiles.put(item.getTag(),
                                                new ArrayList<String>());
                                    }
                                    ownFiles.get(item.getTag()).add(
                                            item.getFileoriname());
                                }
                            }
                        });
                // The third initView argument is true only for files already listed in ownFiles.
                // In that case iv_play's tag also carries the file name.
                if (ownFiles.containsKey(item.getTag())
                        && ownFiles.get(item.getTag()).contains(
                                item.getFileoriname())) { // 已经下载
                    iv_play.setTag(item.getFileoriname());
                    downloadView.initView(downloadListener, runnable, true);
                } else {
                    iv_play.setTag("");
                    downloadView.initView(downloadListener, runnable, false);
                }
            }
            return convertView;
        }

        // Only the item id travels in the intent, under the key beanid.
        public void toPlay(AudioBean bean) {
            Intent intent = new Intent(N_AudioActivity.this,
                    MediaPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("beanid", bean.getId());
            intent.putExtras(bundle);
            startActivity(intent);
        }

        public long getItemId(int position) {
            return position;
        }

        public AudioBean getItem(int position) {
            return targetData.get(position);
        }

        public int getCount() {
            return targetData.size();
        }

        // The type depends on the current mode, not on the position, so all rows share one type at
        // a time and a mode switch makes the ListView use the other layout.
        public int getItemViewType(int position) {
            return modeAll ? 0 : 1;
        }

        // Two types let the ListView keep recycled SwipeLay views apart from plain rows.
        public int getViewTypeCount() {
            return 2;
        }
    };

    private DownloadView.IDownloadListener downloadListener = new DownloadView.IDownloadListener() {

        public boolean canAction(String url) {
            // Downloads may start only when hasDownloadSpace passes; it shows its own toast on refusal.
            return hasDownloadSpace();
        }

        public void putAction(DownloadRunnable runnable) {
            SifaApplication.addDownload(runnable);
        }
    };

    /**
     * Requires mounted external storage with more than 50 MB free. For example, 4096-byte blocks
     * with 20,000 available gives 81,920,000 bytes, and /1024/1024 = 78, so it returns true.
     * Unmounted storage, or 50 MB or less, shows the toast and returns false.
     */
    private boolean hasDownloadSpace() {
        String state = android.os.Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            if ((int) (availCount * blockSize / 1024 / 1024) > 50) {
                return true;
            }
        }
        Toast.makeText(this, "没有足够的下载空间!", Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Toggles modeAll and sets the button text to the label of the other mode, the one a press
     * switches to.
     */
    private void changeMode() {
        modeAll = !modeAll;
        top_right_btn.setText(modeAll ? "已下载" : "全部");
    }

}
