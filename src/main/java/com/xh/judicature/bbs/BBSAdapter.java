/*
 * Binds a list of forum posts (BBSModel) to ListView rows using two row layouts. getItemViewType
 * picks the layout from each post's section style and quote type, and getView inflates that layout
 * once per recycled view, caches its child views in a ViewHold stored as a tag, then fills the
 * author name, relative post time, attention and reply counts, the author's test time, region and
 * job, titles, content, avatar and the VIP and top icons. The list is held by reference, so the
 * owning screen changes it and calls notifyDataSetChanged to redraw. Both label helpers parse
 * times with the one shared yyyy/MM/dd HH:mm:ss format.
 */
package com.xh.judicature.bbs;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xh.judicature.R;
import com.xh.judicature.model.bbs.BBSModel;
import com.xh.judicature.service.ImageDownloadService;
import com.xh.judicature.service.SystemInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BBSAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BBSModel> data;

    /**
     * Shared by both label helpers; post times and test times must follow this pattern, or their
     * label comes out empty.
     */
    private static final SimpleDateFormat formatyMd = new SimpleDateFormat(
            "yyyy/MM/dd HH:mm:ss");

    /**
     * Points at the holder of whichever row getView bound last; getView reassigns it on every call
     * before using it.
     */
    static ViewHold hold;

    public BBSAdapter(Context context, ArrayList<BBSModel> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public BBSModel getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // ListView hands back a recycled view only for the same view type, so a non-null
        // convertView already has the right layout and its holder under tag key -1.
        if (convertView == null) {
            if (type == 0) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.bbs_item_type_a, null, false);
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.bbs_item_type_b, null, false);
            }
            hold = new ViewHold();
            hold.txtNick = (TextView) convertView.findViewById(R.id.txt_nick);
            hold.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
            hold.txtAttentionNum = (TextView) convertView
                    .findViewById(R.id.txt_attention);
            hold.txtReplayNum = (TextView) convertView
                    .findViewById(R.id.txt_replay);
            hold.txtTestTime = (TextView) convertView
                    .findViewById(R.id.txt_testTime);
            hold.txtTestAddress = (TextView) convertView
                    .findViewById(R.id.txt_testAddress);
            hold.txtJob = (TextView) convertView.findViewById(R.id.txt_job);
            hold.txtQuoteTypeTitleBBsTitle = (TextView) convertView
                    .findViewById(R.id.txt_QuoteTitle_BBsTitle);
            hold.txtQuoteContentQuoteTitle = (TextView) convertView
                    .findViewById(R.id.txt_QuoteContent_QuoteTitle);
            hold.txtBBsContent = (TextView) convertView
                    .findViewById(R.id.txt_BBsContent);
            hold.imgHead = (ImageView) convertView.findViewById(R.id.img_head);
            hold.imgVip = (ImageView) convertView.findViewById(R.id.img_level);
            hold.imgIsTop = (ImageView) convertView.findViewById(R.id.img_isTop);
            convertView.setTag(-1, hold);
        } else {
            hold = (ViewHold) convertView.getTag(-1);
        }

        BBSModel model = getItem(position);
        hold.txtNick.setText(model.getJ_tbUser_ID().getUser_Name());
        hold.txtTime.setText(getTimeLabel(model.getCreateDT()));
        hold.txtAttentionNum.setText(model.getAttentionNum() + "关注");
        // A count of zero uses the title_txt colour and any other count the orginer colour; the
        // reply count below follows the same rule.
        hold.txtAttentionNum.setTextColor(context.getResources().getColor(
                model.getAttentionNum() == 0 ? R.color.title_txt
                        : R.color.orginer));
        hold.txtReplayNum.setText(model.getReplayNum() + "回复");
        hold.txtReplayNum.setTextColor(context.getResources().getColor(
                model.getReplayNum() == 0 ? R.color.title_txt
                        : R.color.orginer));
        // The test-time, region and job lines are each hidden when the author has no value (an
        // empty string, or region id 0) and shown otherwise, so a recycled row does not keep the
        // previous post's line visible.
        if (TextUtils.isEmpty(model.getJ_tbUser_ID().getTestTime())) {
            hold.txtTestTime.setVisibility(View.GONE);
        } else {
            hold.txtTestTime.setVisibility(View.VISIBLE);
            hold.txtTestTime.setText(getTestTimeLabel(model.getJ_tbUser_ID()
                    .getTestTime()));
        }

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

        hold.txtQuoteTypeTitleBBsTitle.setText(model.getJ_tb_Quote_Type_ID()
                .getQuoteTitle() + ":" + model.getBBsTitle());
        hold.txtBBsContent.setText(model.getBBsContent());
        // This view may be absent from one of the two layouts; findViewById then returned null
        // when the holder was built, and the text is skipped.
        if (hold.txtQuoteContentQuoteTitle != null) {
            hold.txtQuoteContentQuoteTitle.setText(model.getJ_tb_Quote_Type_ID()
                    .getQuoteContent() + ":" + model.getQuoteTitle());
        }
        // ImageDownloadService loads the avatar into the view, with head_oval_40 as the fallback
        // drawable.
        ImageDownloadService.getInstance().downLoadHead(hold.imgHead,
                model.getJ_tbUser_ID().getUPhoto(), R.drawable.head_oval_40);
        
        // The VIP and top icons are shown only for the value 1; any other value hides them.
        if(model.getJ_tbUser_ID().getIsvip() == 1){
            hold.imgVip.setVisibility(View.VISIBLE);
        }else{
            hold.imgVip.setVisibility(View.GONE);
        }
        
        if(model.getIsTop() == 1){
            hold.imgIsTop.setVisibility(View.VISIBLE);
        }else{
            hold.imgIsTop.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        BBSModel bbsm = getItem(position);
        // Layout b (type 1) is used only when the section style is 1 and the quote type ID is
        // below 3, for example style 1 with quote type 2; any other post, such as style 1 with
        // quote type 3, uses layout a.
        if (bbsm.getJ_Section_Type_ID().getSectionStyle() == 1
                && bbsm.getJ_tb_Quote_Type_ID().getID() < 3) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values getItemViewType returns, so ListView keeps a separate recycle
        // pool for each layout.
        return 2;
    }

    private static final String getTimeLabel(String timeStr) {
        String s = "";
        try {
            Date itemDate = formatyMd.parse(timeStr);
            Date date = new Date();
            // Elapsed seconds are divided step by step into minutes, hours, days, 30-day months
            // and 12-month years, truncating each time. For example 5,400 seconds is 90 minutes,
            // which is at least 60, so 90 / 60 gives 1 hour and the hours label; 40 days becomes 1
            // month. Anything under 60 seconds, including a time in the future, gives the just-now
            // label.
            int timeInterval = (int) ((date.getTime() - itemDate.getTime()) / 1000);
            if (timeInterval < 60) {
                return "刚刚";
            }
            timeInterval = timeInterval / 60;
            if (timeInterval < 60) {
                s = String.format("%d分前", timeInterval);
                return s;
            }
            timeInterval = timeInterval / 60;
            if (timeInterval < 24) {
                s = String.format("%d小时前", timeInterval);
                return s;
            }
            timeInterval = timeInterval / 24;
            if (timeInterval < 30) {
                s = String.format("%d天前", timeInterval);
                return s;
            }
            timeInterval = timeInterval / 30;
            if (timeInterval < 12) {
                s = String.format("%d月前", timeInterval);
                return s;
            }
            timeInterval = timeInterval / 12;
            s = String.format("%d年前", timeInterval);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    private static final String getTestTimeLabel(String timeStr) {
        String s = "";
        try {
            Date itemDate = formatyMd.parse(timeStr);
            Date date = new Date();
            // Compares calendar years only, not elapsed time: a test on the last day of one year,
            // read on the first day of the next, gives 1. A result of 0 gives the same-year label;
            // otherwise the count fills the years-since label.
            int years = date.getYear() - itemDate.getYear();
            if (years == 0) {
                return "当年过考";

            } else {
                s = String.format("过考%d年", years);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    private static final String getTestAddress(int addressid) {
        // Maps the region id to a name through SystemInfo's lookup.
        return SystemInfo.getInstance().getCountryName(addressid);
    }

    /**
     * Holds the child views of one inflated row so findViewById runs only when a row is first
     * inflated; a field for a view its layout lacks stays null.
     */
    static class ViewHold {
        TextView txtNick, txtTime, txtAttentionNum, txtReplayNum;

        TextView txtTestTime, txtTestAddress, txtJob;

        TextView txtQuoteTypeTitleBBsTitle, txtQuoteContentQuoteTitle,
                txtBBsContent;

        ImageView imgHead,imgVip,imgIsTop;
    }
}
