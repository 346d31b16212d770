/*
 * Search screen built on the shared list activity. The left button acts as either cancel or
 * search, depending on whether the field holds text. A search stores the trimmed keyword and
 * reloads the list, and setupMyRequestParams adds that keyword to the request.
 */
package com.xh.judicature.bbs;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.xh.judicature.R;
import com.xh.judicature.url.MyRequestParams;

public class BBSSearchListActivity extends BBSBaseListActivity {
	EditText top_txt;
	Button top_left_btn;
	private String keyword;

	@Override
	protected int getLayoutResId() {
		return R.layout.bbs_search_lay;
	}

	@Override
	protected void setContentAndInitView() {
		top_left_btn = (Button) findViewById(R.id.top_left_btn);
		top_txt = (EditText) findViewById(R.id.top_txt);
		top_txt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field shows the cancel label, and any text shows the search label; the
				// label is what the click handler checks later.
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
				// The choice is made by the current label text: the cancel label closes the
				// screen. A field holding only spaces still shows the search label, so it searches
				// with an empty keyword.
				if (top_left_btn.getText().toString().trim().equals("取消")) {
					finish();
				} else {
					keyword = top_txt.getText().toString().trim();
					reload();
				}
			}
		});
	}

	@Override
	protected void setupMyRequestParams(MyRequestParams rp) {
		// keyword stays null until the first search and is sent as whatever it currently holds.
		rp.put("keyword", keyword);
	}

	@Override
	protected void setupHeadView() {

	}

	@Override
	protected String getUrl() {
		return "http://api.example:2318/sfA3.0/Interface/BBsSearch.aspx";
	}

}
