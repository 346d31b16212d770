/*
 * Drives one purchase: a click on lay_buy asks Billing for an order id and posts it with the user
 * id for verification. A verified answer starts a second request that reloads the user, and only
 * that reload ends the screen. The loading dialog shown when verification starts is closed on
 * every exit. The verification failure and refusal branches close it themselves, and paid() closes
 * it after the reload, whichever way that reload ends.
 */
package com.xh.judicature.login.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.xh.judicature.BaseActivity;
import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.dialog.LoadingDialog;
import com.xh.judicature.model.Users;
import com.xh.judicature.url.MyRequestParams;
import com.xh.judicature.url.MyResponseHandler;
import com.xh.judicature.url.Urls;

import org.json.JSONArray;
import org.json.JSONObject;

import billing.Billing;

/**
 * Sells VIP through the store's billing. A paid order is confirmed with the server
 * (YZappleispay.aspx); only then is the user refreshed and the result RESULT_OK. Back without a
 * confirmed payment leaves RESULT_CANCELED.
 */
public class BuyVipActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_vip);

		((TextView) findViewById(R.id.top_txt)).setText("开通VIP");
		findViewById(R.id.top_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.lay_buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty or null order id means no payment was made. Nothing is sent to the
				// server, and the screen stays open for another try.
				String orderId = Billing.purchase();
				if (TextUtils.isEmpty(orderId)) {
					Toast.makeText(BuyVipActivity.this, "购买失败，未完成支付", Toast.LENGTH_SHORT).show();
					return;
				}
				LoadingDialog.ShowLoading(BuyVipActivity.this, "验证中...");
				MyRequestParams rp = Urls.createRPMap();
				rp.put("buyid", orderId);
				rp.put("userid", SifaApplication.getUserid());
				Urls.httpClient.post(getActivity(), "http://api.example:2318/sfA3.0/Interface/YZappleispay.aspx", Urls.encodeRP(rp), new MyResponseHandler() {
					@Override
					public void success(JSONObject response) {
						JSONArray array = response.optJSONArray("data");
						JSONObject object = array == null ? null : array.optJSONObject(0);
						// Only data[0].ispayok == 1 counts as verified; a missing data array, an
						// empty array or any other value takes the refusal branch. The local user
						// is marked VIP before the reload so that, if the reload fails, paid()
						// still stores a VIP user.
						if (object != null && object.optInt("ispayok") == 1) {
							SifaApplication.getUsers().setIsvip(1);
							refreshUser();
						} else {
							LoadingDialog.DissLoading(BuyVipActivity.this);
							Toast.makeText(BuyVipActivity.this, "购买失败，支付未通过验证", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void fail(String msg) {
						LoadingDialog.DissLoading(BuyVipActivity.this);
						Toast.makeText(BuyVipActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * Takes the server's user (isvip 1 now); if it cannot be read, the local user marked VIP above.
	 * setUsers resets the locks.
	 */
	private void refreshUser() {
		MyRequestParams rp = Urls.createRPMap();
		rp.put("userid", SifaApplication.getUserid());
		Urls.httpClient.post(getActivity(), "http://api.example:2318/sfA3.0/Interface/userinfo.aspx", Urls.encodeRP(rp), new MyResponseHandler() {
			@Override
			public void success(JSONObject data) {
				paid(Urls.gson.fromJson(data.optString("data"), Users.class));
			}

			@Override
			public void fail(String error) {
				paid(SifaApplication.getUsers());
			}
		});
	}

	/**
	 * Ends every confirmed purchase, from either reload branch, by storing users through
	 * setUsers(..., true) and returning RESULT_OK.
	 */
	private void paid(Users users) {
		LoadingDialog.DissLoading(this);
		SifaApplication.setUsers(users, this, true);
		setResult(RESULT_OK);
		finish();
	}
}
