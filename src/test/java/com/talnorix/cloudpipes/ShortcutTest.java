/*
 * Checks that Create shortcut in main's menu broadcasts the launcher's INSTALL_SHORTCUT intent for
 * the chosen pipe, and that opening that shortcut resolves through the manifest to a handler that
 * runs only that pipe. Cancelling the choice must send nothing, and a shortcut naming a pipe that
 * is not saved must run nothing. savePipes writes the pipes in one process and then starts a fresh
 * one, so the app reads them from file on launch.
 */
package com.talnorix.cloudpipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

/** A launcher shortcut made from main's menu runs its pipe when opened. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {
	/**
	 * The launcher action the app broadcasts; shortcutBroadcasts picks only these out of all
	 * broadcasts sent.
	 */
	static final String INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
	File dest;

	@Before
	public void setUp() throws Exception {
		Host.freshProcess();
		Host.startDropbox();
		// Common destination folder; each pipe copies into a subfolder named after its remote
		// folder.
		dest = new File(Environment.getExternalStorageDirectory(), "Shortcut");
	}

	/** A previous run saved these download pipes, run by hand only (schedule type 3). */
	private void savePipes(String... names) throws Exception {
		// Pipes are built and saved in the process set up by DbRulesTest.process;
		// Host.freshProcess then drops that state, so only the file carries them into the test.
		DbRulesTest.process();
		for (String n : names) {
			dpservice._pipetype p = DownloadPipeTest.pipe(n, 1, "/" + n, dest.getPath(), "CopyOW", DownloadPipeTest.ADV);
			// Schedule type 3 keeps these pipes from being run by an alarm, so any transfer comes
			// from the shortcut.
			p.ScheduleType = 3;
			db._droppipes.Add(p);
		}
		filehelper._savepipedatatofile2(null);
		Host.freshProcess();
	}

	private static List<Intent> shortcutBroadcasts() {
		// Robolectric records every broadcast; filtering by action ignores any others the app
		// sends.
		return shadowOf(Host.app()).getBroadcastIntents().stream().filter(i -> INSTALL.equals(i.getAction())).collect(Collectors.toList());
	}

	/** The launcher opens a shortcut: its intent resolves to our activity through the manifest. */
	private static void open(Intent shortcut) {
		// Resolving through the package manager proves the manifest declares a matching activity;
		// the explicit component then starts it.
		ActivityInfo ai = Host.app().getPackageManager().resolveActivity(shortcut, 0).activityInfo;
		Host.start(new Intent(shortcut).setComponent(new ComponentName(ai.packageName, ai.name)));
	}

	@Test
	public void shortcutFromMainMenuRunsItsPipe() throws Exception {
		Host.write(new File(Host.dropboxRoot, "Holiday"), "beach.jpg", "jpeg bytes");
		savePipes("Docs", "Holiday");
		Host.savedLogin();
		Host.launch();
		// Queues the pick of Holiday in the pipe-choice dialog the menu item opens.
		Host.answerItem("Holiday");
		Host.menu("Create shortcut");
		assertEquals("Shortcut created for Holiday", ShadowToast.getTextOfLatestToast());
		List<Intent> sent = shortcutBroadcasts();
		assertEquals(1, sent.size());
		// The shortcut label is the pipe name, a bar, then the app name.
		assertEquals("Holiday|Cloudpipes", sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertTrue(sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) instanceof Bitmap);
		Intent shortcut = sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("com.talnorix.shortcut.intent", shortcut.getAction());
		assertEquals("RunPipe", shortcut.getStringExtra("Type"));
		assertEquals("Holiday", shortcut.getStringExtra("Pipename"));

		open(shortcut);
		File got = new File(dest, "Holiday/beach.jpg");
		// Waits for the file, an empty queue and a completed current task so the screen has its
		// final status.
		Host.waitFor(() -> got.exists() && dpservice._totalqueitems == 0 && dpservice._currenttask.Completed);
		Host.settle();
		assertEquals("jpeg bytes", Host.read(got));
		assertTrue(Host.top() instanceof main);
		// Only the named pipe runs; Docs creates nothing.
		assertFalse(new File(dest, "Docs").exists());
		// Holiday, two more lines, then a Last run line ending in successful.
		assertTrue(Host.screen(), Host.screen().matches("(?s).*Holiday\n[^\n]*\n[^\n]*\nLast run [^\n]*: successful.*"));
	}

	@Test
	public void cancelledChoiceMakesNoShortcutAndAShortcutToAGonePipeRunsNothing() throws Exception {
		savePipes("Docs");
		Host.savedLogin();
		Host.launch();
		// Cancelling the pipe-choice dialog must leave no shortcut broadcast.
		Host.answer(Dialog::cancel);
		Host.menu("Create shortcut");
		assertTrue(shortcutBroadcasts().isEmpty());

		// A well-formed shortcut intent naming a pipe that was never saved.
		open(new Intent("com.talnorix.shortcut.intent").addCategory(Intent.CATEGORY_DEFAULT)
				.putExtra("Type", "RunPipe").putExtra("Pipename", "Deleted"));
		// The handler did start, yet it returns to main without queuing anything or starting
		// dpservice.
		assertNotNull(activityshortcuthandler.processBA);
		assertTrue(Host.top() instanceof main);
		assertEquals(0, dpservice._totalqueitems);
		assertFalse(Host.running(dpservice.class));
	}
}
