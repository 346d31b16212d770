/*
 * Test helper that registers a new user through the real screens. It starts the launch screen,
 * clicks its left button, and takes the next activity, which must be the register screen. It then
 * clicks that screen's top-right button, waits up to 3 seconds for it to finish, hands its result
 * back to the launch screen, and returns the main screen that starts next. An AssertionError
 * reports any other screen.
 */
package com.xh.judicature;

import android.app.Activity;

import com.xh.judicature.login.N_Launch;
import com.xh.judicature.login.N_Regedit;

import stubs.host.Host;

/** Test helper: a new user who registered through the launch screen, as a user does. */
public final class Session {

	private Session() {
	}

	/** From a new install: 注册 on N_Launch, 注册 on N_Regedit; answers the main screen. */
	public static N_MainActivity register() {
		Activity launch = Host.launch().get();
		launch.findViewById(R.id.btn_left).performClick();
		Host.settle();
		Activity regedit = Host.next(launch).get();
		if (!(regedit instanceof N_Regedit)) {
			throw new AssertionError("register opened " + regedit);
		}
		regedit.findViewById(R.id.top_right_btn).performClick();
		Host.await(regedit::isFinishing, 3000);
		// Delivers the register screen's result to the launch screen, which must then open the
		// main screen.
		Host.result(launch, regedit);
		Activity main = Host.next(launch).get();
		if (!(main instanceof N_MainActivity) || !(launch instanceof N_Launch)) {
			throw new AssertionError("register ended on " + main);
		}
		return (N_MainActivity) main;
	}
}
