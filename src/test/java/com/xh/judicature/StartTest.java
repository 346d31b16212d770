/*
 * Checks a fresh start: the launch screen shows with its register text, the question bank file
 * SIFA_DB exists with a nonzero size, and the SystemInfo lookups are filled once the agreement
 * text has arrived.
 */
package com.xh.judicature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.xh.judicature.login.N_Launch;
import com.xh.judicature.service.DataBase;
import com.xh.judicature.service.SystemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

import stubs.host.Host;
import stubs.host.HostRunner;

@RunWith(HostRunner.class)
public class StartTest {

	@Test
	public void newInstallLandsOnLaunchWithBankAndLookupTables() {
		Activity screen = Host.launch().get();
		assertEquals(N_Launch.class, screen.getClass());
		assertTrue(Host.texts(screen.findViewById(android.R.id.content)).contains("注册"));
		File bank = screen.getDatabasePath(DataBase.SIFA_DB);
		assertTrue(bank.length() > 0);
		// Waits up to 3 seconds for the agreement; the country map and report names are expected
		// to be ready at the same time.
		Host.await(() -> SystemInfo.getInstance().getUseagreement() != null, 3000);
		assertFalse(SystemInfo.getInstance().getCountryMap().isEmpty());
		assertTrue(SystemInfo.getInstance().getReportNames().length > 0);
	}
}
