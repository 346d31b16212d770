/*
 * Shows one Koujue passed in by the caller and lets the user toggle whether it is saved. onCreate
 * reads the entry from the "koujue" extra and fills the title bar and the four text fields. It
 * sets the right button's label from the saved state in CustomerDB for the current user. Each tap
 * reads that state again, flips it locally, updates the label and posts the matching add or cancel
 * action with the entry id.
 */
package com.xh.judicature.koujue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.model.Koujue;
import com.xh.judicature.service.CustomerDB;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.Urls;

public class KoujueDetailActivity extends BaseActivity {
	Koujue koujue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.koujue_detail);
		Intent intent = getIntent();
		// Callers must put the Koujue under the "koujue" key as a Serializable, because the screen
		// is built entirely from it.
		koujue = (Koujue) intent.getExtras().getSerializable("koujue");
		TextView top_txt = (TextView) findViewById(R.id.top_txt);
		top_txt.setText(koujue.getTitle());
		Button top_left_btn = (Button) findViewById(R.id.top_left_btn);
		top_left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final Button btnRight = (Button) findViewById(R.id.top_right_btn);
		// The label names the action the next tap will take: the first text while the entry is
		// saved, the second while it is not.
		if (CustomerDB.getKouJueDB()
				.isKoujueSaved(SifaApplication.getUserid(), koujue.getId())) {
			btnRight
					.setText("取消收藏");
		} else {
			btnRight.setText("加入收藏");
		}
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyRequestParams rp = Urls.createRPMap();
				// The saved state is read from the database on every tap rather than cached, so
				// the toggle acts on the stored state at that moment.
				if (CustomerDB.getKouJueDB()
						.isKoujueSaved(SifaApplication.getUserid(), koujue.getId())) {
					CustomerDB.getKouJueDB().deletekoujue_info(koujue.getId());
					btnRight
							.setText("加入收藏");
					rp.put("action", "cancel");
				} else {
					CustomerDB.getKouJueDB().saveKoujue_info(koujue,
							SifaApplication.getUserid());
					btnRight
							.setText("取消收藏");
					rp.put("action", "add");
				}
				rp.put("id", koujue.getId());
				Urls.httpClient.post(getActivity(),
						"http://api.example:2318/sfA3.0/Interface/attention.aspx",
						Urls.encodeRP(rp), null);


			}
		});




		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_instruction = (TextView) findViewById(R.id.tv_instruction);
		TextView tv_explain = (TextView) findViewById(R.id.tv_explain);
		TextView tv_related = (TextView) findViewById(R.id.tv_related);
		tv_instruction.setText(koujue.getInstruction());
		tv_title.setText(koujue.getTitle());
		tv_explain.setText(koujue.getExplain());
		tv_related.setText(koujue.getRelated());

	}
}
