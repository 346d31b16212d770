/*
 * Base Activity for screens that share a login header and usage analytics. Resume and pause are
 * reported to MobclickAgent, and destroy unregisters the Activity from LoginService. On each start
 * the avatar and name views are looked up and filled from SifaApplication.getUsers(), and on each
 * resume the VIP badge is shown or hidden. Layouts without these view ids are allowed because
 * every lookup is null-checked. A result for request 9000 with RESULT_OK is passed to the
 * afterUnLuck hook.
 */
package com.xh.judicature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.xh.judicature.login.mine.N_MyCenterActivity;
import com.xh.judicature.service.ImageDownloadService;
import com.xh.judicature.service.LoginService;

public class BaseActivity extends Activity {

	private ImageView imgLogin;
	private TextView txtLogin;

	protected Activity getActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
		// The badge id is optional in subclass layouts, and this runs on every resume, so a VIP
		// change made in another screen shows when the user comes back.
		if (findViewById(R.id.login_img_isvip) != null) {
			findViewById(R.id.login_img_isvip).setVisibility(
					SifaApplication.isVip() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LoginService.unRegLoginActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and results that are not OK are ignored here.
		if (requestCode == 9000 && resultCode == RESULT_OK) {
			afterUnLuck();
		}
	}

	/**
	 * Hook for subclasses, called when request 9000 returns RESULT_OK.
	 */
	protected void afterUnLuck() {

	}

	@Override
	protected void onStart() {
		super.onStart();
		imgLogin = (ImageView)findViewById(R.id.login_img_head);
		txtLogin = (TextView)findViewById(R.id.login_txt_name);
		// Only the avatar view is checked, so a layout that has login_img_head must also have
		// login_txt_name, or setText fails.
		if (imgLogin != null) {
			ImageDownloadService.getInstance().downLoadHead(imgLogin, SifaApplication.getUsers().getUPhoto(), R.drawable.head_oval_30);
			String name = SifaApplication.getUsers().getUser_Name();
			// An empty or null user name falls back to getMeNo().
			if (TextUtils.isEmpty(name)) {
				name = SifaApplication.getUsers().getMeNo();
			}
			txtLogin.setText(name);
		}
	}

    /**
     * The public (View) signature matches what an android:onClick attribute in a layout needs.
     */
    public void toMyCenter(View view) {
        startActivity(new Intent(this, N_MyCenterActivity.class));
    }
}
