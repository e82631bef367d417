/*
 * Exercises every row of actsettings: checkboxes written to the default shared preferences on
 * pause and read back on resume, dialog rows, backup to Dropbox and to a local folder, and rows
 * that send intents or open other screens. openSettings, pick, row and detail are helpers, and
 * PluginsTest also uses openSettings. Host.answer queues the reply for the next dialog before
 * Host.click opens it.
 */
package com.talnorix.cloudpipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The Settings screen, opened from main's menu, every row. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The app's internal files directory, which holds PipeData2 and each pipe's _sync.txt file.
	 */
	File internal;

	@Before
	public void setUp() throws Exception {
		Host.freshProcess();
		Host.startDropbox();
		Host.savedLogin();
		internal = Host.app().getFilesDir();
	}

	/** main's options menu: Settings. */
	static void openSettings() {
		Host.menu("Settings");
		// Confirms the menu item really opened the settings screen before a test reads its rows.
		assertTrue(Host.top() instanceof actsettings);
	}

	/** Clicks the list row that shows this text. */
	static void pick(String text) {
		// Only the first ListView's visible children are searched; the click position adds the
		// first visible position, so k=2 with row 3 first visible clicks position 5.
		ListView lv = Host.find(Host.top().getWindow().getDecorView(), ListView.class).get(0);
		for (int k = 0; k < lv.getChildCount(); k++)
			if (Host.texts(lv.getChildAt(k)).contains(text)) {
				lv.performItemClick(lv.getChildAt(k), lv.getFirstVisiblePosition() + k, 0);
				Host.settle();
				return;
			}
		throw new AssertionError("no row " + text + " in:\n" + Host.screen());
	}

	/** The settings row with this title (its panel). */
	static View row(String title) {
		// Matches the title exactly and returns its parent, the row panel whose children tagged
		// Check and Detail the tests read.
		for (TextView tv : Host.find(Host.top().getWindow().getDecorView(), TextView.class))
			if (tv.getText().toString().equals(title))
				return (View) tv.getParent();
		throw new AssertionError("no row " + title);
	}

	static String detail(String title) {
		// Reads the row's second line, the view tagged Detail, which shows the current value.
		return ((TextView) row(title).findViewWithTag("Detail")).getText().toString();
	}

	/** Pipes named so, saved to PipeData2 by the app. */
	static void pipes(String... names) throws Exception {
		// Each pipe gets source /name and destination /sdcard/name; the whole list is then written
		// to PipeData2 as the app would.
		for (String n : names)
			db._droppipes.Add(DownloadPipeTest.pipe(n, 1, "/" + n, "/sdcard/" + n, "CopyOW", DownloadPipeTest.ADV));
		filehelper._savepipedatatofile2(main.processBA);
	}

	@Test
	public void checkboxesSavedOnPauseAndLoadedOnResume() {
		Host.launch();
		openSettings();
		for (String t : new String[] {"WiFi Only", "Plugged in Only", "Notifications", "Debug logging"})
			assertFalse(t, ((CheckBox) row(t).findViewWithTag("Check")).isChecked());
		// The defaults: 5000 files, external storage as download folder, and a Dropbox path for
		// the backup.
		assertEquals("5000", detail("Maximum Files per Task"));
		assertEquals(Environment.getExternalStorageDirectory().getPath(), detail("Default Download Location"));
		assertEquals("dropbox://Cloudpipes/PipeData.txt", detail("Backup Location"));
		((CheckBox) row("WiFi Only").findViewWithTag("Check")).performClick();
		((CheckBox) row("Notifications").findViewWithTag("Check")).performClick();
		((CheckBox) row("Debug logging").findViewWithTag("Check")).performClick();
		// Leaving pauses actsettings, which saves the boxes; Debug logging is stored as
		// SchedulerLog.
		Host.back();
		assertTrue(Host.top() instanceof main);
		assertTrue(Host.prefs().getBoolean("WiFiOnly", false));
		// Read with default true, so false proves PluggedInOnly was actually written.
		assertFalse(Host.prefs().getBoolean("PluggedInOnly", true));
		assertTrue(Host.prefs().getBoolean("Notifications", false));
		assertTrue(Host.prefs().getBoolean("SchedulerLog", false));
		// Setting the preference behind the screen's back checks that resume loads it rather than
		// keeping old view state.
		Host.prefs().edit().putBoolean("PluggedInOnly", true).commit();
		openSettings();
		for (String t : new String[] {"WiFi Only", "Plugged in Only", "Notifications", "Debug logging"})
			assertTrue(t, ((CheckBox) row(t).findViewWithTag("Check")).isChecked());
	}

	@Test
	public void dialogRowsSetTheirValues() throws Exception {
		Host.launch();
		pipes("Photos", "Docs");
		// Sync files are named after their pipe with _sync.txt, which Clear sync data deletes.
		Host.write(internal, "Photos_sync.txt", "x");
		Host.write(internal, "Docs_sync.txt", "x");
		openSettings();
		Host.answer(Host.button(DialogInterface.BUTTON_POSITIVE), Host.item("Skip Files"));
		Host.click("Special characters in filenames");
		// The detail shows the long form of the chosen option, not the list item's text.
		assertEquals("Skip files with illegal characters in them", detail("Special characters in filenames"));
		// closing the list keeps the choice (checked once saved, below)
		Host.answer(Host.button(DialogInterface.BUTTON_POSITIVE), d -> d.cancel());
		Host.click("Special characters in filenames");
		// Types 250 and presses OK; MaxFiles is saved at once, before the screen is left.
		Host.answer(d -> {
			Host.find(d.getWindow().getDecorView(), android.widget.EditText.class).get(0).setText("250");
			Host.button(DialogInterface.BUTTON_POSITIVE).accept(d);
		});
		Host.click("Maximum Files per Task");
		assertEquals("250", Host.prefs().getString("MaxFiles", ""));
		assertEquals("250", detail("Maximum Files per Task"));
		// Neutral closes the dialog without changing the saved 250.
		Host.answer(Host.button(DialogInterface.BUTTON_NEUTRAL));
		Host.click("Maximum Files per Task");
		assertEquals("250", Host.prefs().getString("MaxFiles", ""));
		// restore: BETA shows the paid-version message and restores nothing
		Host.answer(Host.button(DialogInterface.BUTTON_POSITIVE));
		Host.click("Restore your Pipe List");
		// This build shows the paid-version message and restores nothing.
		assertEquals("This feature is only available in the paid version.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// clear sync data: one pipe, then All
		Host.answer(Host.button(DialogInterface.BUTTON_POSITIVE), Host.item("Docs"));
		Host.click("Clear sync data");
		assertFalse(new File(internal, "Docs_sync.txt").exists());
		assertTrue(new File(internal, "Photos_sync.txt").exists());
		Host.answer(Host.button(DialogInterface.BUTTON_NEUTRAL));
		Host.click("Clear sync data");
		assertTrue(new File(internal, "Photos_sync.txt").exists());
		Host.answer(Host.button(DialogInterface.BUTTON_POSITIVE), Host.item("All"));
		Host.click("Clear sync data");
		assertFalse(new File(internal, "Photos_sync.txt").exists());
		Host.back();
		// Checked after Back, since the special-characters choice is saved on pause.
		assertEquals("Skip files with illegal characters in them", Host.prefs().getString("SkipSpecialChars", ""));
	}

	@Test
	public void backupLocalAndToDropbox() throws Exception {
		Host.launch();
		pipes("Photos");
		// the location main seeds on Dropbox (the pickers are the folder picker's test)
		openSettings();
		Host.answer(Host.button(DialogInterface.BUTTON_POSITIVE));
		Host.click("Backup your Pipe List");
		// The upload runs from the next alarm and finishes asynchronously, hence the wait.
		Host.fireNextAlarm();
		// The backup location is used as a folder, so PipeData2 lands inside
		// Cloudpipes/PipeData.txt.
		File up = new File(Host.dropboxRoot, "Cloudpipes/PipeData.txt/PipeData2");
		Host.waitFor(up::exists);
		assertTrue(Host.read(up).contains("Photos"));
		Host.back();
		File dir = new File(Environment.getExternalStorageDirectory(), "Backups");
		dir.mkdirs();
		// A location of local:/ plus an absolute path makes the backup a plain file copy.
		Host.prefs().edit().putString("BackupLocation", "local:/" + dir.getPath()).commit();
		openSettings();
		Host.answer(Host.button(DialogInterface.BUTTON_POSITIVE));
		Host.click("Backup your Pipe List");
		// No wait here: the local copy is complete, identical to the internal PipeData2, when the
		// click returns.
		assertEquals(Host.read(new File(internal, "PipeData2")), Host.read(new File(dir, "PipeData2")));
	}

	@Test
	public void rowsThatOpenScreensAndOtherApps() throws Exception {
		Host.launch();
		File log = Host.write(Host.app().getExternalFilesDir(null), "debuglog", "scheduler log");
		openSettings();
		Host.click("Send Logs to developer");
		// Each captured intent is removed once checked, so remove(0) always takes the next one.
		Intent mail = Host.external.remove(0);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("developer@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The attached stream is the debug log file written above.
		assertEquals(Uri.fromFile(log), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		Host.click("Delete Logs");
		// Delete Logs removes that same file.
		assertFalse(log.exists());
		Host.click("Feedback");
		Intent fb = Host.external.remove(0);
		assertEquals(Intent.ACTION_VIEW, fb.getAction());
		assertTrue(fb.getDataString().startsWith("mailto:developer@mail.example?subject=Cloudpipes Feedback"));
		Host.click("Share");
		Intent share = Host.external.remove(0);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// Share wraps an ACTION_SEND text in a chooser; the text carries the app's id.
		Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, text.getAction());
		assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.talnorix.cloudpipes"));
		Host.click("Plugins");
		assertTrue(Host.top() instanceof activityplugins);
		Host.back();
		Host.click("Version");
		assertTrue(Host.top() instanceof actabout);
		Host.back();
		Host.click("Help Wizard");
		assertTrue(Host.screen().contains("Welcome to Cloudpipes"));
	}
}
