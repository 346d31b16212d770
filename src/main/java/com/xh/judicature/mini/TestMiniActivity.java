/*
 * Runs a practice test over the Topic list passed in the "data" intent extra, paging through it
 * with a ViewFlipper that reuses two CheckScrollView pages. readyForNext loads the target topic
 * into the page that is not showing, rebinds the favorite and kink checkboxes to that topic, and
 * adjusts the arrow and finish buttons. animShowIndex then flips to that page with a
 * direction-matched animation. Selections reported through callBackBySelect are stored in DaAnDB
 * under currTitle. Finishing counts unanswered topics and may ask first; EndTestSyn then hands the
 * list to FinishMiniActivity, deletes the stored answers and closes this screen.
 */
package com.xh.judicature.mini;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.bbs.BBSCreateAActivity;
import com.xh.judicature.dialog.LoadingDialog;
import com.xh.judicature.service.CustomerDB;
import com.xh.judicature.service.DaAnDB;
import com.xh.judicature.service.FavoriteDB;
import com.xh.judicature.service.KinkDB;
import com.xh.judicature.service.SystemDB;
import com.xh.judicature.view.CheckScrollView;
import com.xh.judicature.view.DirectoryView;
import com.xh.judicature.view.FlipListener;
import com.xh.judicature.view.ITopic;
import com.xh.judicature.view.PopuDialog;
import com.xh.judicature.view.Topic;

import java.util.Collection;
import java.util.LinkedList;

public class TestMiniActivity extends BaseActivity implements ITopic.ISelectCallBack, FlipListener {
    /**
     * Topics in test order, filled by loadData. The directory popup reads it, and EndTestSyn
     * copies it into FinishMiniActivity.
     */
    protected LinkedList<Topic> listData = new LinkedList<Topic>();

    /**
     * Position in listData of the topic on screen; only readyForNext changes it after loading.
     */
    protected int currentIndex = 0;
    /**
     * Which of the two flipViews holds the current topic; toggled as 1 - showIndex. loadData flips
     * it from 0 to 1 and readyForNext flips it back, so the first topic lands in flipViews[0], the
     * flipper's first and initially displayed child.
     */
    protected int showIndex = 0;

    protected ViewFlipper viewFlipper;
    private Animation leftInAnimation;
    private Animation leftOutAnimation;
    private Animation rightInAnimation;
    private Animation rightOutAnimation;

    private LayoutInflater inflater;

    private CheckBox cbLeft;
    private CheckBox cbCenter;
    private CheckBox cbRight;

    /**
     * Only two pages exist; each move refills the hidden one, so any number of topics shares them.
     */
    private ITopic[] flipViews = new ITopic[2];
    private FavoriteDB favoriteDB = CustomerDB.getFavoriteDB();
    private KinkDB kinkDB = CustomerDB.getKinkDB();
    private DaAnDB daanDB = CustomerDB.getDaAnDB();

    private String type;

    /**
     * Key from the "daanTitle" extra under which answers are saved in callBackBySelect and deleted
     * when the test ends.
     */
    private String currTitle;

    private String juan;
    private String title;

    /**
     * Read from the int extra "isWrong" and passed unchanged to FinishMiniActivity.
     */
    private int miniType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_mini_activity);
        inflater = LayoutInflater.from(this);

        findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listData.clear();
                finish();
            }
        });

        TextView tvRight = (TextView) findViewById(R.id.top_right_btn);
        tvRight.setText("附帖");
        tvRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-reads the topic by id from the FengNian DB to build a quote title from its
                // year, juan label and index.
                Topic topic = SystemDB.getFengNianDB().getTopic(
                        listData.get(currentIndex).getId());
                startActivity(new Intent(TestMiniActivity.this, BBSCreateAActivity.class).putExtra("witch", 0)
                        .putExtra("quoteid", topic.getId() + "")
                        .putExtra("quoteTitle", String.format("%s年 %s第%s题", topic.getNianfen(), topic.getJuanlabel(), topic.getIndex())));
            }
        });

        type = getIntent().getStringExtra("type");
        currTitle = getIntent().getStringExtra("daanTitle");

        juan = getIntent().getStringExtra("juan");
        title = getIntent().getStringExtra("title");
        miniType = getIntent().getIntExtra("isWrong", 0);
        ((TextView) findViewById(R.id.top_txt)).setText(title);

        leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.left_in);
        leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.left_out);
        rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
        rightOutAnimation = AnimationUtils.loadAnimation(this, R.anim.right_out);

        viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
        findViewById(R.id.page_left).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                turnLeft(v);
            }
        });
        findViewById(R.id.page_right).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                turnRight(v);
            }
        });

        // The checkbox fields must be assigned before loadData, because readyForNext binds cbLeft
        // and cbCenter.
        initBottomRightCheckBox();
        initBottomCenterCheckBox();
        initBottomLeftCheckBox();

        {
            // Each page gets this activity as both its select callback and its flip listener, so
            // swipes reach showNext/showPrevious and answers reach callBackBySelect.
            CheckScrollView topicView1 = (CheckScrollView) inflater.inflate(R.layout.checkbox_group_lay, null);
            viewFlipper.addView(topicView1);
            topicView1.initView(this);
            topicView1.setFlipListener(this);
            flipViews[0] = topicView1;

            CheckScrollView topicView2 = (CheckScrollView) inflater.inflate(R.layout.checkbox_group_lay, null);
            viewFlipper.addView(topicView2);
            topicView2.initView(this);
            topicView2.setFlipListener(this);
            flipViews[1] = topicView2;
        }

        findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // If topics are unanswered, a dialog offers three choices: cancel closes it, jxtj
                // submits anyway, and ckwwctm jumps to the first unanswered topic. With none left,
                // the test ends at once.
                final int noOverCount = notOverAllTopic();
                if (noOverCount != 0) {
                    View subView = inflater.inflate(R.layout.checksubmit_juan, null);
                    TextView noTitle = (TextView) subView.findViewById(R.id.no_over_title);
                    noTitle.setText("您还有" + noOverCount + "道题没有答完，是否继续?");
                    final PopuDialog submitDialog = new PopuDialog(TestMiniActivity.this);
                    submitDialog.setCancelable(false);
                    submitDialog.addView(subView);
                    subView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            submitDialog.dismiss();
                        }
                    });

                    subView.findViewById(R.id.jxtj).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            submitDialog.dismiss();
                            endTest();
                        }
                    });

                    subView.findViewById(R.id.ckwwctm).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            submitDialog.dismiss();
                            int firstUnOver = getFirstNoSelectTopic(listData);
                            animShowIndex(firstUnOver);
                        }
                    });

                    submitDialog.show();
                } else {
                    endTest();
                }
            }
        });

        // Runs last because readyForNext needs flipViews and the checkboxes in place.
        loadData();
    }

    private void endTest() {
        new EndTestSyn().execute();
    }

    /**
     * Counts topics whose hasSelect is false; an empty list gives 0, so finishing skips the
     * dialog.
     */
    private int notOverAllTopic() {
        int noSelectCount = 0;

        for (Topic tempTopic : listData) {
            if (!tempTopic.hasSelect()) {
                noSelectCount++;
            }
        }

        return noSelectCount;
    }

    /**
     * Returns the first unanswered index, or count - 1 if all are answered. Example: five answered
     * topics give 4. An empty list gives -1, which animShowIndex ignores because of its index >= 0
     * check.
     */
    private static int getFirstNoSelectTopic(LinkedList<Topic> tempList) {
        int count = tempList.size();

        for (int i = 0; i < count; i++) {
            if (!tempList.get(i).hasSelect()) {
                return i;
            }
        }
        return count - 1;
    }

    private void initBottomLeftCheckBox() {
        cbLeft = (CheckBox) findViewById(R.id.check_left);
    }

    private void initBottomCenterCheckBox() {
        cbCenter = (CheckBox) findViewById(R.id.check_center);
    }

    /**
     * Builds the directory popup once. Checking the right box refreshes it with the current index
     * and list, then shows it. Closing it or picking an item unchecks the box so the next tap
     * fires again. The picked item's position is used directly as a topic index.
     */
    private void initBottomRightCheckBox() {
        cbRight = (CheckBox) findViewById(R.id.check_right);
        final DirectoryView view = (DirectoryView) LayoutInflater.from(TestMiniActivity.this).inflate(R.layout.popu_directory,
                null);
        view.initView();
        final PopuDialog popupWindow = new PopuDialog(TestMiniActivity.this);
        popupWindow.addView(view);
        popupWindow.setFullWindows();
        popupWindow.setCancelable(false);

        view.setCloseListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                cbRight.setChecked(false);
            }
        });

        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                cbRight.setChecked(false);
                animShowIndex(position);
            }
        });

        cbRight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    view.update(currentIndex, listData);
                    popupWindow.show();
                }
            }
        });
    }

    /**
     * The unchecked cast assumes the extra is a Collection of Topic. The showIndex toggle here
     * cancels the one in readyForNext, keeping the first topic in page 0.
     */
    @SuppressWarnings("unchecked")
    private void loadData() {
        currentIndex = 0;
        listData.clear();

        listData.addAll((Collection<Topic>) getIntent().getSerializableExtra("data"));
        showIndex = 1 - showIndex;
        readyForNext(currentIndex);
    }

    /**
     * Does nothing for the current index or an out-of-range one. readyForNext fills the hidden
     * page before the flip. Because there are only two pages, showNext and showPrevious both
     * reveal that same page; only the animation differs. Example: 2 to 7 uses left animations, 7
     * to 2 right ones.
     */
    public void animShowIndex(int index) {
        if (index != currentIndex && index <= listData.size() - 1 && index >= 0) {
            int oldCurr = currentIndex;
            readyForNext(index);

            if (currentIndex > oldCurr) {
                viewFlipper.setInAnimation(leftInAnimation);
                viewFlipper.setOutAnimation(leftOutAnimation);

                viewFlipper.showNext();
            } else {
                viewFlipper.setInAnimation(rightInAnimation);
                viewFlipper.setOutAnimation(rightOutAnimation);

                viewFlipper.showPrevious();
            }
        }
    }

    private void readyForNext(int index) {
        // The first check uses the old currentIndex. When leaving the first or last topic it
        // restores the defaults, then the next checks apply the new index's edge states. Example
        // with 10 topics, moving 9 to 3: finish hidden, right arrow shown, left arrow enabled.
        // With one topic, index 0 shows finish and disables the left arrow.
        if (currentIndex == 0 || currentIndex == listData.size() - 1) {
            findViewById(R.id.finish).setVisibility(View.GONE);
            findViewById(R.id.page_right).setVisibility(View.VISIBLE);
            findViewById(R.id.page_left).setEnabled(true);
        }

        if (index == listData.size() - 1) {
            findViewById(R.id.finish).setVisibility(View.VISIBLE);
            findViewById(R.id.page_right).setVisibility(View.GONE);
        }

        if (index == 0) {
            findViewById(R.id.page_left).setEnabled(false);
        }

        showIndex = 1 - showIndex;
        currentIndex = index;

        final Topic topicCurrent = listData.get(currentIndex);
        flipViews[showIndex].resetTopic(topicCurrent);

        // The listener is removed before setChecked so restoring the new topic's state does not
        // write to FavoriteDB. The new listener captures this topic, so later toggles affect only
        // it.
        cbLeft.setOnCheckedChangeListener(null);
        cbLeft.setChecked(topicCurrent.isCollected());
        cbLeft.setText("收藏");
        cbLeft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                topicCurrent.setCollected(isChecked);
                if (isChecked) {
                    favoriteDB.addOrUpdateFavorite(topicCurrent.getId());
                } else {
                    favoriteDB.deleteFavorite(topicCurrent.getId());
                }
            }
        });
        // Same detach, set, reattach order as the favorite box, here for KinkDB. Unlike cbLeft,
        // its text is left as laid out.
        cbCenter.setOnCheckedChangeListener(null);
        cbCenter.setChecked(topicCurrent.isKink());
        cbCenter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                topicCurrent.setKink(isChecked);
                if (isChecked) {
                    kinkDB.addOrUpdateKink(topicCurrent.getId());
                } else {
                    kinkDB.deleteKink(topicCurrent.getId());
                }
            }
        });
    }

    public void showNext() {
        animShowIndex(currentIndex + 1);
    }

    public void showPrevious() {
        animShowIndex(currentIndex - 1);
    }

    protected void turnLeft(View view) {
        showPrevious();
    }

    protected void turnRight(View view) {
        showNext();
    }

    /**
     * Stores the topic's current selection under currTitle, one entry per topic id via
     * addOrUpdate.
     */
    @Override
    public void callBackBySelect(Topic topic) {
        daanDB.addOrUpdateDaan(currTitle, topic.getId(), topic.getSelection());
    }

    /**
     * onPreExecute shows a loading dialog on the UI thread. doInBackground prepares and starts
     * FinishMiniActivity, and onPostExecute dismisses the dialog and finishes this activity.
     */
    class EndTestSyn extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.ShowLoading(TestMiniActivity.this, "计算分数中......", true);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            LoadingDialog.DissLoading(TestMiniActivity.this);
            finish();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Keeps the loading dialog up for about one second before the result screen
                // starts; an interrupt only prints the trace and continues.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The result screen gets the topics through this static list, not through the intent,
            // so it is cleared and refilled before startActivity.
            FinishMiniActivity.listData.clear();
            FinishMiniActivity.listData.addAll(listData);
            Intent intent = new Intent(TestMiniActivity.this, FinishMiniActivity.class);

            intent.putExtra("title", title);

            intent.putExtra("juan", juan);
            intent.putExtra("isSendToWrongDB", true);

            intent.putExtra("type", type);
            intent.putExtra("isWrong", miniType);
            startActivity(intent);

            // Removes the answers saved during this test, so nothing stays under currTitle after
            // the result screen is started.
            daanDB.deleteDaan(currTitle);
            return null;
        }
    }
}
