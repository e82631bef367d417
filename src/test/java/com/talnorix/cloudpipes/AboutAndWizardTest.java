/*
 * Robolectric tests that start a fresh process with Dropbox running and a saved login, open
 * Settings in setUp, and then check two screens reached from there. One test checks the Version
 * entry and the About screen it opens. The other steps through the help wizard's five pages, then
 * reopens it and closes it.
 */
package com.talnorix.cloudpipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About and the help wizard, both opened from Settings. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndWizardTest {
	@Before
	public void setUp() throws Exception {
		Host.freshProcess();
		Host.startDropbox();
		Host.savedLogin();
		Host.launch();
		Host.menu("Settings");
		// Each test starts with Settings as the top activity.
		assertTrue(Host.top() instanceof actsettings);
	}

	@Test
	public void versionOpensAboutWithVersionAndIcon() {
		assertTrue(Host.screen().contains("Version\n1.0"));
		Host.click("Version");
		assertTrue(Host.top() instanceof actabout);
		assertTrue(Host.screen(), Host.screen().startsWith("Cloudpipes\nVersion 1.0\n"));
		ImageView icon = Host.find(Host.top().getWindow().getDecorView(), ImageView.class).get(0);
		// The About icon is expected as a bitmap 32 pixels wide.
		assertEquals(32, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void helpWizardStepsThroughItsPagesAndCloses() {
		Host.click("Help Wizard");
		String[] titles = {"Welcome to Cloudpipes", "Pipes", "Running pipes", "Settings", "Plugins"};
		// Pages 0 to 3 offer Next. The last page (k = 4) offers Done, which ends the loop and the
		// wizard.
		for (int k = 0; k < titles.length; k++) {
			String s = Host.screen();
			assertTrue(s, s.contains(titles[k]) && s.contains(k < titles.length - 1 ? "Next" : "Done"));
			Host.click(k < titles.length - 1 ? "Next" : "Done");
		}
		String s = Host.screen();
		// After Done, neither the button nor that text may stay on screen.
		assertFalse(s, s.contains("Done") || s.contains("Other apps can ask Cloudpipes"));
		// opened again it starts on its first page; Close ends it there
		Host.click("Help Wizard");
		assertTrue(Host.screen().contains("Welcome to Cloudpipes"));
		Host.click("Close");
		assertFalse(Host.screen().contains("Welcome to Cloudpipes"));
		// Close returns to Settings rather than to a later wizard page.
		assertTrue(Host.top() instanceof actsettings);
	}
}
