/*
 * Shows one question's answer panel with three texts, a close button and an optional extra button.
 * update stores the three strings in fields and writes them into whichever text views the layout
 * has. The extra button's listener reads the kaodian field when clicked, so it always passes the
 * value from the latest update.
 */
package com.xh.judicature.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xh.judicature.R;

/**
 * 答案解析窗口显示
 * 
 */
public class AnswerView extends LinearLayout {

	/**
	 * Kept so the extra button's click handler can read the value at click time, not when the
	 * listener was set.
	 */
	private String kaodian;
	private String jiexi;
	private String daan;

	public AnswerView(Context context) {
		super(context);
	}

	public AnswerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The layout must contain closebtn, because the lookup result is used without a null check.
	 */
	public void setCloseListener(OnClickListener closeListener) {
		findViewById(R.id.closebtn).setOnClickListener(closeListener);
	}

	

	public void update(String daan, String jiexi, String kaodian,
			boolean isShowKaoDian) {
		this.kaodian = kaodian;
		this.jiexi = jiexi;
		this.daan = daan;
		updateTextView();

		// Scrolls back to the top so a new answer is not shown at the previous answer's scroll
		// offset.
		findViewById(R.id.show_directory).scrollTo(0, 0);
		View kdBtn = findViewById(R.id.btn_kaodian);
		// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
		// between questions.
		if (kdBtn != null)
			findViewById(R.id.btn_kaodian).setVisibility(
					isShowKaoDian ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Null checks let layouts that leave out any of the three text views reuse this class.
	 */
	private void updateTextView() {
		TextView tvKaoDian = (TextView) findViewById(R.id.text_kaodian);
		if (tvKaoDian != null)
			tvKaoDian.setText(kaodian);

		TextView tvJieXi = (TextView) findViewById(R.id.text_jiexi);
		if (tvJieXi != null)
			tvJieXi.setText(jiexi);

		TextView tvAnswer = (TextView) findViewById(R.id.text_answer);
		if (tvAnswer != null)
			tvAnswer.setText(daan);
	}

	/**
	 * The btn_kaodian lookup is not null-checked here, unlike in update, so the layout must
	 * contain the button.
	 */
	public void setKaoDianListener(final KaoDianListener kaoDianListener) {
		findViewById(R.id.btn_kaodian).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						kaoDianListener.onClick(v, kaodian);
					}
				});
	}

	public interface KaoDianListener {
		public void onClick(View v, String kaodian);
	}
}
