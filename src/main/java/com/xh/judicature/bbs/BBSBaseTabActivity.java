/*
 * Shows the forum post lists in three tabs, either for one forum section or, when no section ID is
 * passed, for the user's own posts. Every tab shows the same list view, so a tab change only
 * stores the new tab tag and reloads. getUrl and setupMyRequestParams read that tag and sectionId
 * to pick the endpoint and parameters for the next load. The post button opens a form activity
 * chosen by section ID, and each finished load of a section stores a refresh time under that
 * section ID.
 */
package com.xh.judicature.bbs;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.xh.judicature.R;
import com.xh.judicature.setting.SystemUtils;
import com.xh.judicature.url.MyRequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BBSBaseTabActivity extends BBSBaseListActivity{
	private int sectionId = -1;
	private TabHost tabHost;
	private LayoutInflater inflater;
	private String[] sectionTitle;
	private String title;

	LocalActivityManager localAcManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The manager must exist and have received dispatchCreate before
        // tabHost.setup(localAcManager) runs. It is built ahead of super.onCreate so this holds
        // wherever the base class calls setContentAndInitView.
        localAcManager=new LocalActivityManager(this, true);
        // dispatchCreate hands the saved state to the manager that hosts the tab content.
        localAcManager.dispatchCreate(savedInstanceState);
    	super.onCreate(savedInstanceState);
    	// The list is made visible and the first load runs with tabTag still at its initial "1",
    	// so the first tab's endpoint is fetched.
    	mPullRefreshListView.setVisibility(View.VISIBLE);
 		loadData();
    }
    
	@Override
	protected void afterLoading() {
		super.afterLoading();
    	//更新刷新时间
    	if(sectionId != -1){
    		// Personal mode (sectionId -1) stores nothing. Otherwise the key is the section ID as
    		// text, such as "1", and the value is the current time to the minute.
    		SystemUtils.saveToSP(this, "freshTime", sectionId+"", new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA).format(new Date()));
    	}
	}
    
	@Override
	protected void setContentAndInitView() {
		
		title = getIntent().getStringExtra("title");
		TextView titleView = (TextView) findViewById(R.id.top_txt);
		titleView.setText(title);
		
		//发表按钮
		final Button btnRight= (Button) findViewById(R.id.top_right_btn);
		
		//获取板块ID
		sectionId = getIntent().getIntExtra("SectionID", -1);
		// -1 is both the missing-extra default and the marker for personal mode, which gets its
		// own tab titles and no post button.
		if(sectionId == -1){
			sectionTitle = new String[]{"我发表的","@我的","我关注的"};
			btnRight.setVisibility(View.GONE);
		}else{
			sectionTitle = new String[]{"最近更新","最赞回复","等你解答"};
			btnRight.setText("发帖");
			btnRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Section 2 opens the plain form and section 1 opens the quoting form. Any
					// other section ID gives a button that does nothing.
					if(sectionId == 2){
						startActivity(new Intent(BBSBaseTabActivity.this, BBSCreateBActivity.class));
					}else if(sectionId == 1){
						startActivity(new Intent(BBSBaseTabActivity.this, BBSCreateAActivity.class));
					}
				}
			});
		}

		
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(localAcManager);
		inflater = LayoutInflater.from(this);
		
		TextView back = (TextView) findViewById(R.id.top_left_btn);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TabHost.TabSpec spec;
		// One LayoutParams object with weight 1 is shared by all three indicators, so the tabs
		// split the bar evenly.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		
		View viewWidget = inflater.inflate(R.layout.bbs_tabhost_item, null);
		viewWidget.setLayoutParams(lp);
		TextView tv = (TextView)viewWidget.findViewById(R.id.tab_itme_txt);
		tv.setText(sectionTitle[0]);
		// The tags "1", "2" and "3" are the values getUrl and setupMyRequestParams compare
		// against. All tabs point at the same base_list view.
		spec = tabHost.newTabSpec("1").setIndicator(viewWidget).setContent(R.id.base_list);
		tabHost.addTab(spec);
		
		viewWidget = inflater.inflate(R.layout.bbs_tabhost_item, null);
		viewWidget.setLayoutParams(lp);
		TextView tv1 = (TextView)viewWidget.findViewById(R.id.tab_itme_txt);
		tv1.setText(sectionTitle[1]);
		spec = tabHost.newTabSpec("2").setIndicator(viewWidget).setContent(R.id.base_list);
		tabHost.addTab(spec);
		
		viewWidget = inflater.inflate(R.layout.bbs_tabhost_item, null);
		viewWidget.setLayoutParams(lp);
		TextView tv2 = (TextView)viewWidget.findViewById(R.id.tab_itme_txt);
		tv2.setText(sectionTitle[2]);
		spec = tabHost.newTabSpec("3").setIndicator(viewWidget).setContent(R.id.base_list);
		tabHost.addTab(spec);
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabid) {
				// The tag is stored before reload so that the reload's getUrl and parameter calls
				// see the new tab.
				tabTag = tabid;
				completeLoading();
				reload();
			}
			
		});
	}
	
	/**
	 * Field initializers run before onCreate, so this matches the first tab on the first load.
	 */
	private String tabTag = "1";
	@Override
	protected void setupMyRequestParams(MyRequestParams rp) {
		// Personal mode adds no parameters here. In section mode the second tab also sends
		// range=0.
		if(sectionId != -1){
	        if(TextUtils.equals(tabTag, "2")){
	        	rp.put("range", "0");
	        }
			rp.put("SectionID", sectionId+"");
		}
	}

	@Override
	protected String getUrl() {
		// Chosen first by mode, then by tab tag, and any tag other than "1" or "2" falls to the
		// third endpoint. Example: sectionId 1 with tabTag "3" gives the last endpoint of the
		// section branch.
		return (sectionId == -1) ?
				(TextUtils.equals(tabTag, "1") ? "http://api.example:2318/sfA3.0/Interface/BBsMyPostList.aspx" :
				TextUtils.equals(tabTag, "2") ? "http://api.example:2318/sfA3.0/Interface/BBsMyAtMe.aspx" : "http://api.example:2318/sfA3.0/Interface/BBsMyAttList.aspx") : 
					(TextUtils.equals(tabTag, "1") ? "http://api.example:2318/sfA3.0/Interface/BBsNewList.aspx" : 
						TextUtils.equals(tabTag, "2") ? "http://api.example:2318/sfA3.0/Interface/BBsGoodList.aspx" : "http://api.example:2318/sfA3.0/Interface/BBsWaitList.aspx");
	}

	/**
	 * Left empty, so no header view is added to the list.
	 */
	@Override
	protected void setupHeadView() {

	}

	@Override
	protected int getLayoutResId() {
		return R.layout.bbs_tabhost;
	}
	
}
