/*
 * Post form for section type 1 that extends the plain form with an optional quote of an exam
 * question or a saved audio file. onCreate first lets the base class inflate the layout and load
 * types, then loads the audio and exam data and builds one picker dialog for each. Choosing type
 * index 0 or 1 shows the quote row, and tapping it opens the matching picker. Confirming in a
 * picker fills quoteid and quoteTitle, which getMyRequestParams adds to the base request.
 */
package com.xh.judicature.bbs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xh.judicature.R;
import com.xh.judicature.audio.sql.Dao;
import com.xh.judicature.model.AudioBean;
import com.xh.judicature.service.SystemDB;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.view.MediaPinkView;
import com.xh.judicature.view.PopuDialog;
import com.xh.judicature.view.ZhengTiPinkView;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 发帖
 *
 */
public class BBSCreateAActivity extends BBSCreateBActivity {
    /**
     * The base class's field initializers have already run, so these values replace 2 and the
     * plain layout before the base onCreate reads them.
     */
    public BBSCreateAActivity() {
        section_type_id = 1;
        act_res_id = R.layout.bbs_create_a;
    }
    /**
     * Audio records grouped by tag, in the order the tags first appear.
     */
    LinkedHashMap<String, LinkedList<AudioBean>> ownFiles = new LinkedHashMap<String, LinkedList<AudioBean>>();
    /**
     * Three-level directory from the exam database, copied whole by loadZhengTi.
     */
    LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> zhengtiData = new LinkedHashMap<String, LinkedHashMap<String,LinkedHashMap<String,String>>>();

    private String quoteid;
    private String quoteTitle;
    private View layQuote;
    private TextView txtQuote;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lookups work here only because super.onCreate has already set the content view.
        layQuote = findViewById(R.id.lay_quote);

        txtQuote = (TextView) findViewById(R.id.txt_quote);
        // Both maps are filled before setupPink, which passes them to the picker views.
        loadOwnFiles();
        loadZhengTi();
        setupPink();
        
        // The "witch" extra preselects a type. When it is absent (-1), no type is chosen and the
        // quote row keeps its layout default.
        int which = getIntent().getIntExtra("witch", -1);
        if(which != -1){
        	afterSheetButton(which);
        }
        // These are read after afterSheetButton, which clears quoteid and quoteTitle. Reading them
        // earlier would lose the passed quote.
        quoteid = getIntent().getStringExtra("quoteid");
        quoteTitle = getIntent().getStringExtra("quoteTitle");
        // The label matches the preselected type. Other values leave the text that
        // afterSheetButton cleared.
        if(which == 0)
        	txtQuote.setText("引用真题:"+quoteTitle);
        else if(which == 1)
        	txtQuote.setText("引用音频:"+quoteTitle);
    }

    /**
     * This replaces the base version entirely, so the base check for a missing test time does not
     * run for this form.
     */
    @Override
    protected void afterSheetButton(int which) {
        // The quote is reset on every type change.
        layQuote.setVisibility(View.GONE);
        quoteid = null;
        quoteTitle = null;
        txtQuote.setText("");
        switch (which) {
            case 0:
                layQuote.setVisibility(View.VISIBLE);
                txtQuote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// An empty directory leaves the tap with no effect instead of opening an
                    	// empty picker.
                    	if(!zhengtiData.isEmpty()){
                    		zhengtiPinkDialog.show();
                    	}
                    }
                });
                break;
            case 1:
                layQuote.setVisibility(View.VISIBLE);
                txtQuote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if(!ownFiles.isEmpty()){
                    		audioPinkDialog.show();
                    	}
                    }
                });
                break;
        }
        txtType.setText(typeStrings[which]);
        // typeStrings and typeList come from the base onCreate, so which must be a valid index
        // into typeStrings.
        sectionid = typeList.get(typeStrings[which]).getID();
        quotetype = typeList.get(typeStrings[which]).getID();
    }
    private void loadOwnFiles(){
		List<AudioBean>  list = Dao.getInstance(this).getAudioByTag("");
    	// Example: records tagged A, B, A give keys A and B, with two records under A. A record
    	// equal to one already in its list is skipped.
    	for (int i = 0; i < list.size(); i++) {
    		AudioBean na = list.get(i);
    		String key = na.getTag();
    		if(!ownFiles.containsKey(key)){
    			ownFiles.put(key, new LinkedList<AudioBean>());
    		}
    		if(!ownFiles.get(key).contains(list.get(i)))
    			ownFiles.get(key).add(list.get(i));
    	}
   }
    private void loadZhengTi(){
    	// Clearing first makes a repeated call replace the data instead of merging into it.
    	zhengtiData.clear();
    	zhengtiData.putAll(SystemDB.getFengNianDB().getAllDirectory());
    }
    private void setupPink(){
    	//音频下拉
    	LayoutInflater inflater = LayoutInflater.from(this);
		MediaPinkView view = (MediaPinkView)inflater.inflate(R.layout.media_popu_pinker, null);
		view.initView();
		audioPinkDialog = new PopuDialog(this);
		// The dialog cannot be cancelled, so it closes only through the close or submit listeners
		// below.
		audioPinkDialog.setCancelable(false);
		audioPinkDialog.addView(view);
		audioPinkDialog.setFullWindows(); 	
		// The picker receives the map object filled by loadOwnFiles.
		view.update("引用音频",ownFiles, 0, 0);
		view.setCloseListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				audioPinkDialog.dismiss();
			}
		});
		view.setSubmitBtnClickListener(new MediaPinkView.MediaPinkListener() {
			@Override
			public void onClick(String leftValue, AudioBean selectItem, int leftIndex,
					int rightIndex) {
				//关闭对话框
				audioPinkDialog.dismiss();
				quoteid = selectItem.getId();
				// The title is the tag and the file's original name joined with no separator.
				quoteTitle = String.format("%s%s", selectItem.getTag(),selectItem.getFileoriname());
				txtQuote.setText("引用音频:"+quoteTitle);
			}
		});
		//真题下拉
		ZhengTiPinkView view2 = (ZhengTiPinkView)inflater.inflate(R.layout.zhengti_popu_pinker, null);
		view2.initView();
		zhengtiPinkDialog = new PopuDialog(this);
		zhengtiPinkDialog.setCancelable(false);
		zhengtiPinkDialog.addView(view2);
		zhengtiPinkDialog.setFullWindows(); 	
		view2.update("引用真题", zhengtiData);
		view2.setCloseListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zhengtiPinkDialog.dismiss();
			}
		});
		view2.setSubmitBtnClickListener(new ZhengTiPinkView.ZhengTiPinkListener() {
			
			@Override
			public void onClick(String leftValue, String rightValue, String depthValue,
					String values) {
				//关闭对话框
				zhengtiPinkDialog.dismiss();
				// The picker's combined value becomes the quote ID. The title is built from the
				// three picked levels.
				quoteid = values;
				quoteTitle = String.format("%s年 %s第%s题", leftValue,rightValue,depthValue);
				txtQuote.setText("引用真题:"+quoteTitle);
			}
		});

    }
    PopuDialog audioPinkDialog;
    PopuDialog zhengtiPinkDialog;
    

    @Override
    public MyRequestParams getMyRequestParams() {
        MyRequestParams rp = super.getMyRequestParams();
        // These are added to the base parameters even when no quote has been picked.
        rp.put("quoteid", quoteid);
        rp.put("quotetitle", quoteTitle);
        return rp;
    }
}
