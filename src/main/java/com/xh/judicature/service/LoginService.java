/*
 * Switches the customer database on login and logout and shows the purchase prompt. loginComplete
 * points DataBase.CUSTOM_DB at a per-user sqlite file, first moving temp.sqlite into place if that
 * file is absent, and then resets CustomerDB. logoffComplete resets the temp database instead.
 * showBuyDialog keeps one static PopuDialog so that a second prompt is not built while one is
 * showing.
 */
package com.xh.judicature.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.xh.judicature.R;
import com.xh.judicature.SifaApplication;
import com.xh.judicature.login.mine.BuyVipActivity;
import com.xh.judicature.view.PopuDialog;

import java.io.File;

//登录及退出的结果处理及购买提示
public class LoginService {
	/**
	 * Shared by every activity; a new dialog is built only when none exists or the last one is no
	 * longer showing.
	 */
	private static PopuDialog buyDialog;

	public static interface LoginListener {
		public void actionAfterLogout();

		public void actionAfterLogin();
	}

	public static interface ILogin {
		public void afterLogChange(boolean login);
	}

	public static void logoffComplete() {
		CustomerDB.resetTempDB();
	}

	public static void unRegLoginActivity(Activity activity) {
		SifaApplication.LOGIN_ACTIVITIES.remove(activity.getClass().getName());
	}

	public static void loginComplete(Context activity, String username) {
		String customDBName = username + ".sqlite";
		// For username "abc" the path is dataDir + "/databases/abc.sqlite".
		String dbPath = activity.getApplicationInfo().dataDir + "/databases/" + customDBName;
		File cstFile = new File(dbPath);
		// On a user's first login the temp database file is renamed to the user's name, so its
		// data moves over; if the user file already exists, temp is left untouched.
		if (!cstFile.exists()) {

			File temp = new File(activity.getApplicationInfo().dataDir + "/databases/temp.sqlite");
			temp.renameTo(cstFile);
		}
		DataBase.CUSTOM_DB = customDBName;
		CustomerDB.resetCustomerDB();
	}

	/**
	 * synchronized together with the isShowing check stops two threads from both creating a
	 * dialog.
	 */
	public static synchronized void showBuyDialog(final Activity context, final ILogin iLogin) {
		if (buyDialog == null || !buyDialog.isShowing()) {
			View loginView = LayoutInflater.from(context).inflate(R.layout.checkbuy, null);
			buyDialog = new PopuDialog(context);
			buyDialog.setCancelable(false);
			buyDialog.addView(loginView);
			buyDialog.setFullWindows();

			loginView.findViewById(R.id.dl).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buyDialog.dismiss();
					context.startActivityForResult(new Intent(context, BuyVipActivity.class), Lock.BUY_REQUEST);
				}
			});
			loginView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					buyDialog.dismiss();
					// Cancel closes the prompt and reports afterLogChange(false) only when a
					// listener was passed.
					if (iLogin != null) {
						iLogin.afterLogChange(false);
					}
				}
			});
			buyDialog.show();
		}
	}

}
