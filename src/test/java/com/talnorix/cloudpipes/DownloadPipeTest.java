/*
 * Runs saved download pipes end to end against the test Dropbox server. savePipes writes pipes to
 * PipeData2 in a throwaway process, then starts a new process with a saved login and notifications
 * turned on. Each test launches main and fires the pipes' alarm through runAlarm. It then checks
 * the files under external storage, the notification text and the main screen's text. runAlarm
 * only returns once dpservice's queue is empty, its current task is completed and its metadata
 * task is inactive, so every assertion sees a finished run.
 */
package com.talnorix.cloudpipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A saved download pipe run by dpservice when its alarm fires. */
@RunWith(RobolectricTestRunner.class)
public class DownloadPipeTest {
	/**
	 * Recursive and not flattened, with ContentsOnly=False, so the source folder itself is kept:
	 * /Photos/a.jpg lands at A/Photos/a.jpg.
	 */
	static final String ADV = "(Recurse=True)(Flatten=False)(ContentsOnly=False)";

	@Before
	public void setUp() throws Exception {
		Host.freshProcess();
		// Must come before Host.launch, because it sets the cloudpipes.dropbox property that
		// points the app at the new, empty server folder.
		Host.startDropbox();
	}

	/** A pipe as the pipe screen makes it: every hour, no filters. */
	static dpservice._pipetype pipe(String name, int taskType, String src, String dest, String op, String advanced) {
		dpservice._pipetype p = new dpservice._pipetype();
		p.Initialize();
		p.Name = name;
		p.TaskType = taskType;
		p.SourcePath = src;
		p.DestPath = dest;
		p.Operation = op;
		// Every operation except "Move" copies.
		p.Copy = !op.equals("Move");
		p.Advanced = advanced;
		// Schedule type 0 with Type0Hrs 1: DbRulesTest shows such a pipe's next run is LastRunAt
		// plus one hour.
		p.Type0Hrs = 1;
		// The filter and its name list are initialized here so tests can Add patterns. fSizeOp
		// stays 0, which keeps files of any size.
		p.Filter.Initialize();
		p.Filter.fNameFilter.Initialize();
		p.Filter.fFileUnit = "KB";
		return p;
	}

	/** A previous run of the app saved these pipes (PipeData2) and a login; then a new process starts. */
	static void savePipes(dpservice._pipetype... pipes) throws Exception {
		// Loads whatever PipeData2 holds into db._droppipes, so the pipes given here are added
		// after it.
		DbRulesTest.process();
		for (dpservice._pipetype p : pipes)
			db._droppipes.Add(p);
		filehelper._savepipedatatofile2(null);
		// Drops every module's static state, so the next launch has to read the pipes back from
		// the file, as after a restart.
		Host.freshProcess();
		Host.savedLogin();
		Host.prefs().edit().putBoolean("Notifications", true).commit();
	}

	/** The pipes' alarm fires; returns when dpservice has nothing more to do. */
	static void runAlarm() throws Exception {
		// Throws if no alarm is set, so the app must have scheduled one at launch.
		Host.fireNextAlarm();
		Host.waitFor(() -> dpservice._totalqueitems == 0 && dpservice._currenttask.Completed && !dpservice._metadatatask.Active);
		// Drains UI work posted after the last task finished, before the screen is read.
		Host.settle();
	}

	static String notice() {
		// Notification id 1. A missing notification gives "", so the assertion reports a mismatch
		// instead of failing on null.
		Notification n = shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		return n == null ? "" : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	static File sd(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	@Test
	public void downloadPipesCopyFilteredTreeAndMoveFlattened() throws Exception {
		File root = Host.dropboxRoot;
		Host.write(new File(root, "Photos"), "a.jpg", "aaa");
		Host.write(new File(root, "Photos/sub"), "c.jpg", "ccc");
		Host.write(new File(root, "Photos/Photos 2019"), "d.jpg", "ddd");
		Host.write(new File(root, "Photos"), "b.txt", "not a picture");
		Host.write(new File(root, "Photos"), "big.jpg", "x".repeat(2000));
		Host.write(new File(root, "Docs/x"), "n.txt", "one");
		Host.write(new File(root, "Docs/y"), "n.txt", "two");
		Host.write(root, "top.txt", "top");
		Host.write(new File(root, "Recipes"), "soup.txt", "soup");
		dpservice._pipetype photos = pipe("Pics", 1, "/Photos", sd("A").getPath(), "CopyOW", ADV);
		// Only *.jpg files under 1 KB: b.txt fails the name test and big.jpg (2000 bytes) fails
		// the size test.
		photos.Filter.fNameFilter.Add("*.jpg");
		photos.Filter.fSizeOp = 1;
		photos.Filter.fFileSize = 1;
		savePipes(pipe("Whole", 1, "/", sd("Whole").getPath(), "CopyOW", ADV), photos,
				pipe("Docs", 1, "/Docs", sd("B").getPath(), "Move", "(Recurse=True)(Flatten=True)(ContentsOnly=False)"));
		Host.launch();
		runAlarm();

		assertEquals("aaa", Host.read(sd("A/Photos/a.jpg")));
		assertEquals("ccc", Host.read(sd("A/Photos/sub/c.jpg")));
		assertEquals("ddd", Host.read(sd("A/Photos/Photos 2019/d.jpg")));
		assertFalse(sd("A/Photos/b.txt").exists());
		assertFalse(sd("A/Photos/big.jpg").exists());
		assertEquals("one", Host.read(sd("B/n.txt")));
		// Flattening puts both n.txt files in B, so the second one becomes n(0).txt.
		assertEquals("two", Host.read(sd("B/n(0).txt")));
		assertEquals("top", Host.read(sd("Whole/top.txt")));
		assertEquals("soup", Host.read(sd("Whole/Recipes/soup.txt")));
		// Move removes the moved files and both subfolders from the Dropbox side.
		assertEquals(0, new File(root, "Docs").list().length);
		assertEquals("Docs|Docs: Transfer Complete", notice());
		String screen = Host.screen();
		assertTrue(screen, screen.contains("a.jpg: Completed") && screen.contains("c.jpg: Completed")
				&& screen.contains("n(0).txt: Completed"));
		// The Pics entry, two more lines, then its last-run line marked successful.
		assertTrue(screen, screen.matches("(?s).*Pics\n[^\n]*\n[^\n]*\nLast run [^\n]*: successful.*"));
	}

	@Test
	public void oneWaySyncSkipsUnchangedAndDeletesWhatIsGoneRemotely() throws Exception {
		File music = new File(Host.dropboxRoot, "Music");
		Host.write(music, "m1.mp3", "one");
		Host.write(music, "m2.mp3", "two");
		Host.write(new File(music, "sub"), "s.mp3", "deep");
		Host.write(Host.dropboxRoot, "top.txt", "top");
		// Tunes copies only the top-level files of /Music straight into M, with no Music or sub
		// folder. All copies the whole root's contents.
		savePipes(pipe("Tunes", 1, "/Music", sd("M").getPath(), "OneWaySync", "(Recurse=False)(Flatten=False)(ContentsOnly=True)"),
				pipe("All", 1, "/", sd("All").getPath(), "OneWaySync", "(Recurse=True)(Flatten=False)(ContentsOnly=True)"));
		Host.launch();
		runAlarm();
		assertEquals("one", Host.read(sd("M/m1.mp3")));
		assertEquals("two", Host.read(sd("M/m2.mp3")));
		assertFalse(sd("M/s.mp3").exists() || sd("M/sub").exists() || sd("M/Music").exists());

		new File(music, "m2.mp3").delete();
		Host.write(music, "m3.mp3", "three");
		// The second run: m2 was deleted remotely and m3 added, so m2 must go and m3 must arrive,
		// while m1 is reported up to date.
		runAlarm();
		assertFalse(sd("M/m2.mp3").exists());
		assertEquals("three", Host.read(sd("M/m3.mp3")));
		assertEquals("top", Host.read(sd("All/top.txt")));
		assertFalse(sd("All/Music/m2.mp3").exists());
		String screen = Host.screen();
		assertTrue(screen, screen.contains("m1.mp3: File is up to date") && screen.contains("m3.mp3: Completed"));

		// A folder over the maximum files setting ends the run as failed and leaves the copies alone.
		Host.prefs().edit().putString("MaxFiles", "2").commit();
		// Fires the alarm as rescheduled by the previous run.
		runAlarm();
		assertEquals("one", Host.read(sd("M/m1.mp3")));
		assertTrue(Host.screen(), Host.screen().matches("(?s).*Tunes\n[^\n]*\n[^\n]*\nLast run [^\n]*: failed.*"));
	}
}
