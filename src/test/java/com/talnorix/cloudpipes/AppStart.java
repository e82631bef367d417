package com.talnorix.cloudpipes;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as the launcher does (README: mvn test -Dtest=AppStart), against the Dropbox
 * stand-in with a temporary root and account, and shows what each screen on the stack shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Host.freshProcess();
		File root = Host.startDropbox();
		Host.write(new File(root, "Photos"), "holiday.jpg", "jpeg bytes");
		System.out.println("Dropbox stand-in at " + Host.dropbox.getBaseUrl() + " serving " + root
				+ " (account " + Host.EMAIL + " / " + Host.PASSWORD + ")");
		Host.launch();
		for (int k = 0; k < Host.stack.size(); k++) {
			Activity a = Host.stack.get(k).get();
			System.out.println("== screen " + (k + 1) + ": " + a.getClass().getSimpleName() + " ==");
			System.out.println(String.join("\n", Host.texts(a.getWindow().getDecorView())));
		}
		File png = new File("target/appstart.png");
		Host.screenshot(png);
		System.out.println("Screenshot of the top screen: " + png.getAbsolutePath());
	}
}
