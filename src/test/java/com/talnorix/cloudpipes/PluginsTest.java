/*
 * Drives the Plugins screen: fake apps are installed into Robolectric's package manager, a
 * remembered folder choice is seeded, then each entry's action button is pressed and both the
 * rendered screen text and what permissionhelper stored are checked. Each dialog reply is queued
 * with Host.answer before the click that opens it, because action returns only after Host.settle
 * has run the dialog.
 */
package com.talnorix.cloudpipes;

import static com.talnorix.cloudpipes.SettingsTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Plugins screen (Settings > Plugins). */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
	/**
	 * Only NOTES is installed with the access permission, so OTHER must stay off the Apps list.
	 */
	static final String NOTES = "com.example.notes", OTHER = "com.example.other";

	@Before
	public void setUp() throws Exception {
		// Each test starts from a fresh process with the test Dropbox server running and a saved
		// login.
		Host.freshProcess();
		Host.startDropbox();
		Host.savedLogin();
	}

	/** An installed app; it holds the Cloudpipes permission when asked. */
	static void install(String pkg, String label, boolean holdsPermission) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		p.applicationInfo.nonLocalizedLabel = label;
		// The permission goes into requestedPermissions only when asked; the expected screen shows
		// that apps without it are not listed.
		if (holdsPermission)
			p.requestedPermissions = new String[] {"com.talnorix.cloudpipes.permission.ACCESS_DATA"};
		shadowOf(Host.app().getPackageManager()).installPackage(p);
	}

	/** Presses the action button of the entry with this tag. */
	static void action(String tag) {
		// Entries are found by tag: the package name for an app entry, and package, a space, then
		// the folder for a remembered entry.
		for (Button b : Host.find(Host.top().getWindow().getDecorView(), Button.class))
			if (tag.equals(b.getTag())) {
				b.performClick();
				Host.settle();
				return;
			}
		// The failure message carries the whole screen text so the missing tag can be compared
		// with what is shown.
		throw new AssertionError("no entry " + tag + " on:\n" + Host.screen());
	}

	@Test
	public void listsAppsAndRememberedChoicesAndChangesThem() throws Exception {
		install(NOTES, "Notes", true);
		install(OTHER, "Other", false);
		Host.launch();
		permissionhelper._writeentry(main.processBA, NOTES, "/Work/Notes", true);
		openSettings();
		Host.click("Plugins");
		// Notes appears under Apps with the default Always Ask; Other is absent because it lacks
		// the permission.
		assertEquals("Plugins\n  Plugins - Remembered settings\nNotes\ndropbox://Work/Notes\nAllowed\n"
				+ "  Apps - Capable to access Cloudpipes\nNotes\nAlways Ask", Host.screen());
		Host.answer(Host.item("Always Allow"));
		action(NOTES);
		assertEquals("Always Allow", permissionhelper._readappentry(main.processBA, NOTES));
		assertTrue(Host.screen().endsWith("Notes\nAlways Allow"));
		Host.answer(Host.item("Never Allow"));
		action(NOTES);
		Host.answer(Host.item("Always Ask"));
		action(NOTES);
		Host.answer(Host.item("Never Allow"));
		action(NOTES);
		// Choosing four times still leaves one entry in the app file, so a new choice replaces the
		// old one instead of adding a row.
		assertEquals(1, permissionhelper._readappfile(main.processBA).getSize());
		assertEquals("Never Allow", permissionhelper._readappentry(main.processBA, NOTES));
		// a remembered entry: cancelled, then deleted
		Host.answer(Host.button(DialogInterface.BUTTON_NEUTRAL));
		action(NOTES + " /Work/Notes");
		assertEquals("true", permissionhelper._readentry(main.processBA, NOTES, "/Work/Notes"));
		Host.answer(Host.button(DialogInterface.BUTTON_POSITIVE));
		action(NOTES + " /Work/Notes");
		// After deletion the entry reads "Not found" and the Remembered settings section
		// disappears from the screen.
		assertEquals("Not found", permissionhelper._readentry(main.processBA, NOTES, "/Work/Notes"));
		assertEquals("Plugins\n  Apps - Capable to access Cloudpipes\nNotes\nNever Allow", Host.screen());
	}
}
