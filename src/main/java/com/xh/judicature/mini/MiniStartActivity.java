/*
 * Lets the user build a mini exam paper from the whole question bank or from their favorite, wrong
 * or kind question sets, then opens the test screen with the generated topics. onCreate wires the
 * back and start buttons and then calls loadData, which fills one count map per source, hides the
 * buttons of empty sources, builds the picker dialog and starts a background upload of stored
 * percentages. Each source button sets miniType and loads its map into one shared PinkView. The
 * dialog's submit stores the chosen juan, count and labels in fields and swaps to the confirm
 * layout. The start button (button4) reads those fields, so it relies on a submit having run
 * first.
 */
package com.xh.judicature.mini;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.service.CustomerDB;
import com.xh.judicature.service.MiniDB;
import com.xh.judicature.service.MiniService;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;
import com.xh.judicature.view.PinkView;
import com.xh.judicature.view.PopuDialog;
import com.xh.judicature.view.Topic;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONObject;

public class MiniStartActivity extends BaseActivity {

	/**
	 * Builds the topic list for a paper in each of the four create methods.
	 */
	MiniService miniService = new MiniService();
	/**
	 * True after a picker submit and false again after button3; initChooseView picks the visible
	 * layout from it.
	 */
	boolean isChoosed = false;
	/**
	 * Fixed counts of 15 for juans "1", "2" and "3" feed the whole-bank picker, while the other
	 * three maps are filled from CustomerDB in loadData and keep their insertion order.
	 */
	private final LinkedHashMap<String, Integer> normalMap = new LinkedHashMap<String, Integer>();
	private final LinkedHashMap<String, Integer> wrongMap = new LinkedHashMap<String, Integer>();
	private final LinkedHashMap<String, Integer> kindMap = new LinkedHashMap<String, Integer>();
	private final LinkedHashMap<String, Integer> favMap = new LinkedHashMap<String, Integer>();

	/**
	 * Set only by the picker submit, so both stay null until the user has chosen once.
	 */
	private String selectJuan;
	private Integer selectCount;
	private String titleString;
	private String typeStr;
	private String wrongWhere;
	/**
	 * Filter strings built once in loadData from each stored set; the same string is used to count
	 * questions and later to generate the paper, so both see the same set.
	 */
	private String kindWhere;
	private String favWhere;

	private TextView tvType;
	private TextView tvCount;
	private TextView typeTitle;

	/**
	 * Source of the last picker opened: 0 whole bank, 1 favorites, 2 wrong, 3 kind.
	 */
	private int miniType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mini_setting_start_lay);

		findViewById(R.id.top_left_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.top_txt)).setText("迷你卷");
		tvType = (TextView) findViewById(R.id.textView1);
		tvCount = (TextView) findViewById(R.id.textView2);
		typeTitle = (TextView) findViewById(R.id.mini_type_title);
		findViewById(R.id.button4).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// miniType holds the source of the last picker opened: 0 whole bank, 1 favorites, 2
				// wrong, 3 kind. It must agree with the where string passed on, since getDaanTitle
				// also keys on it.
				if (miniType == 1)
					createFavJuanTopic();
				else if (miniType == 2)
					createWrongJuanTopic();
				else if (miniType == 3)
					createKindJuanTopic();
				else
					createJuanTopic();
			}
		});
		// Runs after the views are found, since loadData and setupPopPink look up buttons and
		// attach listeners.
		loadData();
	}

	protected void loadData() {

		normalMap.put("1", 15);
		normalMap.put("2", 15);
		normalMap.put("3", 15);

		favWhere = CustomerDB.getStrByCollection(CustomerDB.getFavoriteDB()
				.getMyFavoriteSet());
		favMap.putAll(CustomerDB.getFavoriteDB().checkFavoriteMini(favWhere));

		kindWhere = CustomerDB.getStrByCollection(CustomerDB.getKinkDB()
				.getKinkSet());
		kindMap.putAll(CustomerDB.getKinkDB().checkKindMini(kindWhere));

		wrongWhere = CustomerDB.getStrByCollection(CustomerDB.getWrongDB()
				.getWrongSet());
		wrongMap.putAll(CustomerDB.getWrongDB().checkWrongMini(wrongWhere));

		// A source with no questions loses its button, so its picker can't open with an empty map;
		// button1 for the whole bank stays visible.
		if (wrongMap.isEmpty()) {
			findViewById(R.id.button2).setVisibility(View.GONE);
		}
		if (favMap.isEmpty()) {
			findViewById(R.id.button_a).setVisibility(View.GONE);
		}
		if (kindMap.isEmpty()) {
			findViewById(R.id.button_b).setVisibility(View.GONE);
		}
		setupPopPink();
		// The percentage upload runs on an AsyncTask, off the UI thread.
		new DBSyn().execute();
	}

	private void setupPopPink() {
		// One PinkView and one dialog serve all four source buttons; each button calls update with
		// its own label and map before showing it.
		final PinkView view = (PinkView) LayoutInflater.from(this).inflate(
				R.layout.popu_pinker, null);
		view.initView();
		final PopuDialog pinkDialog = new PopuDialog(this);
		// Not cancelable, so only the close listener or a submit dismisses the dialog.
		pinkDialog.setCancelable(false);
		pinkDialog.setFullWindows();
		pinkDialog.addView(view);
		view.setCloseListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pinkDialog.dismiss();
			}
		});
		view.setSubmitBtnClickListener(new PinkView.PinkListener() {

			@Override
			public void onClick(View v, String type, Integer count,
					String typeStr, String countStr) {
				// miniType was set by the button that opened this dialog, so the label and title
				// name that source.
				pinkDialog.dismiss();
				MiniStartActivity.this.typeStr = typeStr;
				String miniTypeName = "全题库";
				if (miniType == 1)
					miniTypeName = "收藏";
				else if (miniType == 2)
					miniTypeName = "错题";
				else if (miniType == 3)
					miniTypeName = "纠结";
				// For miniType 2 with typeStr T and countStr C the title becomes "错题T C", which is
				// passed on as the test screen's title.
				titleString = miniTypeName + typeStr + " " + countStr;
				tvType.setText(miniTypeName + typeStr);
				tvCount.setText(countStr);
				selectJuan = type;
				selectCount = count;
				isChoosed = true;
				typeTitle.setText(miniTypeName + "生成迷你卷");
				initChooseView();
			}

		});
		findViewById(R.id.button1).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before show so the submit listener and the start button read the matching
				// source.
				miniType = 0;
				view.update("按全库", normalMap);
				pinkDialog.show();
			}
		});
		findViewById(R.id.button2).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				miniType = 2;
				view.update("按错题", wrongMap);
				pinkDialog.show();
			}
		});
		findViewById(R.id.button_a).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				miniType = 1;
				view.update("按收藏", favMap);
				pinkDialog.show();
			}
		});
		findViewById(R.id.button_b).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				miniType = 3;
				view.update("按纠结", kindMap);
				pinkDialog.show();
			}
		});
		findViewById(R.id.button3).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to the start layout; selectJuan and selectCount keep their old values
				// until the next submit replaces them.
				isChoosed = false;
				initChooseView();
			}
		});
	}

	private void initChooseView() {
		if (isChoosed) {
			findViewById(R.id.end_lay).setVisibility(View.VISIBLE);
			findViewById(R.id.start_lay).setVisibility(View.GONE);
		} else {
			findViewById(R.id.end_lay).setVisibility(View.GONE);
			findViewById(R.id.start_lay).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The topic list travels as an Intent extra. The "isWrong" extra carries miniType as an int
	 * from 0 to 3, not a boolean. finish() removes this screen, so back from the test does not
	 * return here.
	 */
	public void showTestMiniActivity(String currTitle,
			LinkedList<Topic> showTopic) {
		Intent intent = new Intent(this, TestMiniActivity.class);
		intent.putExtra("daanTitle", currTitle);// 答案标签用于保存答题记录
		intent.putExtra("juan", selectJuan);
		intent.putExtra("data", showTopic);
		intent.putExtra("title", titleString);
		intent.putExtra("type", typeStr);
		intent.putExtra("isWrong", miniType);
		startActivity(intent);
		finish();
	}

	private void createJuanTopic() {
		// For miniType 0 and juan "1" the key is "mini1"; answers stored under it are deleted so
		// the new paper starts with no old records.
		String currTitle = getDaanTitle(miniType);
		CustomerDB.getDaAnDB().deleteDaan(currTitle);
		LinkedList<Topic> showTopic = miniService.getMiniJuan(selectJuan,
				selectCount, currTitle, null);
		// A null list produces no paper and keeps the user on this screen.
		if (showTopic != null)
			showTestMiniActivity(currTitle, showTopic);
	}

	/**
	 * Same steps as createJuanTopic, but wrongWhere limits the paper to wrong questions.
	 */
	private void createWrongJuanTopic() {
		String currTitle = getDaanTitle(miniType);
		CustomerDB.getDaAnDB().deleteDaan(currTitle);
		LinkedList<Topic> showTopic = miniService.getMiniJuan(selectJuan,
				selectCount, currTitle, wrongWhere);
		if (showTopic != null)
			showTestMiniActivity(currTitle, showTopic);
	}

	/**
	 * Same steps, with kindWhere as the filter.
	 */
	private void createKindJuanTopic() {
		String currTitle = getDaanTitle(miniType);
		CustomerDB.getDaAnDB().deleteDaan(currTitle);
		LinkedList<Topic> showTopic = miniService.getMiniJuan(selectJuan,
				selectCount, currTitle, kindWhere);
		if (showTopic != null)
			showTestMiniActivity(currTitle, showTopic);
	}

	/**
	 * Same steps, with favWhere as the filter.
	 */
	private void createFavJuanTopic() {
		String currTitle = getDaanTitle(miniType);
		CustomerDB.getDaAnDB().deleteDaan(currTitle);
		LinkedList<Topic> showTopic = miniService.getMiniJuan(selectJuan,
				selectCount, currTitle, favWhere);
		if (showTopic != null)
			showTestMiniActivity(currTitle, showTopic);
	}

	/**
	 * Uploads the locally stored percentage for each juan and clears it after the server accepts
	 * it.
	 */
	class DBSyn extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The three juans are handled one after another; each call returns without a request
			// when it has nothing stored.
			syncJuan("1");
			syncJuan("2");
			syncJuan("3");
			return null;
		}

		public void syncJuan(final String juan) {
			MiniDB.MiniPercentage percentage = CustomerDB.getMiniDB().getPercentage(
					juan);
			// A null percentage means no stored data for this juan, so no request is sent.
			if (percentage != null) {
				MyRequestParams params = Urls.createRPMap();
				params.put("userid", SifaApplication.getUsers().getID());
				params.put("juan", juan);
				// Numbers go into the params as strings by concatenating them with an empty
				// string.
				params.put("tcount", percentage.tCount + "");
				params.put("tpercentage", percentage.tPercentage + "");

				Urls.httpClient
						.post(getActivity(),
								"http://api.example:2318/sfA3.0/Interface/updateMiniPercentage.aspx",
								Urls.encodeRP(params),
								new MyResponseHandler(true) {
									@Override
									public void success(JSONObject data) {
										// The local record is cleared only on success; after a
										// failure it stays and is sent again on the next visit,
										// since loadData starts a new DBSyn each time.
										CustomerDB.getMiniDB()
												.clearMiniPercentage(juan);
									}

									@Override
									public void fail(String error) {
									}
								});
			}
		}
	}

	/**
	 * Builds the answer-record key from the source and the chosen juan. miniType 2 with juan "3"
	 * gives "mini_wrong3", and miniType 0 with juan "1" gives "mini1". Any value other than 0, 1 or
	 * 2 falls through to "_kind".
	 */
	private String getDaanTitle(int type) {
		String suffix = type == 0 ? "" : (type == 1 ? "_favorite"
				: (type == 2 ? "_wrong" : "_kind"));
		return "mini" + suffix + selectJuan;
	}
}
