/*
 * Launches through Host, prints visible non-empty texts depth-first, and renders a 480 x 800
 * picture under build.dir, which defaults to target.
 */
package stubs.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: the server replacement first, then the application and the manifest's launcher
 * activity in Robolectric (the app's host here). Prints the texts of the screen it shows and saves a
 * PNG of it as start.png in the build folder. Run: mvn -q test -Dtest=Start (see README).
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Activity screen = Host.launch().get();
		System.out.println("Screen: " + screen.getClass().getName());
		for (String text : Host.texts(screen.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		File png = Host.screenshot(screen, new File(System.getProperty("build.dir", "target"), "start.png"));
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}
