package com.talnorix.cloudpipes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The start (main: its pipe list, alarm and menu) and the too-many-files message. Native graphics
 * measure text as a device does, so a long line wraps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {
	static final long HOUR = 3600000L;

	@Before
	public void setUp() throws Exception {
		Host.freshProcess();
		Host.startDropbox();
	}

	/** A copy pipe as activitypipe saves it (no filters, default advanced options). */
	static dpservice._pipetype pipe(String name, int taskType, String src, String dest) {
		return DownloadPipeTest.pipe(name, taskType, src, dest, "CopyOW", DownloadPipeTest.ADV);
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
	}

	static String time(long t) {
		return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(t));
	}

	/** The time of day t ms after today's midnight, as main shows it. */
	static String timeOfDay(long t) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.set(java.util.Calendar.HOUR_OF_DAY, 0);
		c.set(java.util.Calendar.MINUTE, 0);
		c.set(java.util.Calendar.SECOND, 0);
		c.set(java.util.Calendar.MILLISECOND, 0);
		return new SimpleDateFormat("HH:mm:ss").format(new Date(c.getTimeInMillis() + t));
	}

	/** The label whose text starts so. */
	static TextView label(String start) {
		for (TextView tv : Host.find(Host.top().getWindow().getDecorView(), TextView.class))
			if (tv.getText().toString().startsWith(start))
				return tv;
		throw new AssertionError("no label " + start + " in:\n" + Host.screen());
	}

	@Test
	public void startListsPipesSchedulesAndLeadsToEveryScreen() throws Exception {
		// First start, no login yet: the login screen opens over main; backing out leaves main.
		Host.launch();
		assertTrue(Host.top() instanceof activitylogin);
		assertEquals("5000", Host.prefs().getString("MaxFiles", ""));
		Host.back();
		assertTrue(Host.top() instanceof main);
		assertTrue(Host.screen(), Host.screen().contains("No pipes yet. Use the menu to add one."));
		// Pipes saved by the app in that process: a download every 2 hours, last run 1h50 ago, a daily
		// upload 3 hours from now, and one run by hand, which has no time and sets no alarm.
		long now = anywheresoftware.b4a.keywords.DateTime.getNow();
		String local = Host.app().getExternalFilesDir(null).getPath();
		dpservice._pipetype photos = pipe("Holiday", 1, "/Photos", local + "/Pics");
		photos.Type0Hrs = 2;
		photos.LastRunAt = now - 2 * HOUR + 600000L;
		photos.Successful = true;
		dpservice._pipetype docs = pipe("Docs", 0, local + "/Docs", "/Backup");
		docs.ScheduleType = 1;
		docs.Type1Time = (now + 3 * HOUR + java.util.TimeZone.getDefault().getOffset(now)) % (24 * HOUR);
		dpservice._pipetype notes = pipe("Notebook", 0, local + "/Notes", "/Notes");
		notes.ScheduleType = 3;
		db._droppipes.Add(photos);
		db._droppipes.Add(docs);
		db._droppipes.Add(notes);
		filehelper._savepipedatatofile2(main.processBA);

		// A new process, now logged in: main loads the pipes, lists them and sets the alarm.
		Host.savedLogin();
		Host.freshProcess();
		main m = Host.launch();
		assertSame(m, Host.top());
		String screen = Host.screen();
		long next = photos.LastRunAt + 2 * HOUR;
		for (String line : new String[] {"Holiday", "Download: dropbox://Photos -> local:/" + local + "/Pics",
				"Every 2 hours, next run " + time(next), "Last run " + time(photos.LastRunAt) + ": successful", "Docs",
				"Upload: local:/" + local + "/Docs -> dropbox://Backup", "Not run yet"})
			assertTrue(line + " not in:\n" + screen, screen.contains(line));
		assertTrue(screen, screen.contains("Daily at " + timeOfDay(docs.Type1Time)));
		assertEquals(3, db._droppipes.getSize());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(next, alarm.triggerAtTime);
		assertEquals(dpservice.dpservice_BR.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Holiday's long folder line wraps: its row grows, so its last line shows above Docs' row.
		TextView detail = label("Download: dropbox://Photos");
		View row = (View) detail.getParent();
		assertTrue(detail.getLineCount() > 3);
		assertTrue(detail.getLayout().getHeight() <= detail.getHeight() && detail.getBottom() <= row.getHeight()
				&& row.getBottom() < ((View) label("Docs").getParent()).getTop());

		// Each menu item and a pipe's row open their screen.
		Host.menu("Add pipe");
		assertTrue(Host.top() instanceof activitypipe && activitypipe._addmode);
		Host.back();
		Host.click("Docs");
		assertTrue(Host.top() instanceof activitypipe && activitypipe._editmode);
		assertEquals("Docs", activitypipe._edtpipe.Name);
		Host.back();
		List<String> shown = new ArrayList<>();
		Host.answer(d -> {
			android.widget.ListAdapter items = ((android.app.AlertDialog) d).getListView().getAdapter();
			for (int k = 0; k < items.getCount(); k++)
				shown.add(String.valueOf(items.getItem(k)));
			d.cancel();
		});
		Host.menu("Create shortcut");
		assertEquals(List.of("Holiday", "Docs", "Notebook"), shown);
		Host.menu("Settings");
		assertTrue(Host.top() instanceof actsettings);
	}

	@Test
	public void pipeListShowsOtherSchedulesAndNoAlarmWithoutARun() throws Exception {
		Host.savedLogin();
		Host.launch();
		dpservice._pipetype weekly = pipe("Weekly", 1, "/W", "/sdcard/W");
		weekly.ScheduleType = 2;
		weekly.Type2Day = 1;
		weekly.Type2Time = 10 * HOUR;
		weekly.Disabled = true;
		dpservice._pipetype manual = pipe("Manual", 0, "/sdcard/M", "/M");
		manual.ScheduleType = 3;
		manual.LastRunAt = anywheresoftware.b4a.keywords.DateTime.getNow() - HOUR;
		db._droppipes.Add(weekly);
		db._droppipes.Add(manual);
		filehelper._savepipedatatofile2(main.processBA);
		Host.freshProcess();
		Host.launch();
		String screen = Host.screen();
		assertTrue(screen, screen.contains("Weekly on Monday at " + timeOfDay(10 * HOUR) + " (disabled)"));
		assertTrue(screen, screen.contains("Manual\nLast run " + time(manual.LastRunAt) + ": failed"));
		assertNull(alarms().peekNextScheduledAlarm());
		// With no pipes to pick, the shortcut menu says so.
		db._droppipes.Clear();
		Host.menu("Create shortcut");
		assertEquals("There are no pipes yet.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tooManyFilesShowsACrouton() throws Exception {
		// The user's setting: at most 1000 files; the camera folder holds 1001.
		Host.prefs().edit().putString("MaxFiles", "1000").commit();
		File camera = new File(Host.app().getExternalFilesDir(null), "Camera");
		for (int k = 0; k <= 1000; k++)
			Host.write(camera, "img" + k + ".jpg", "x");
		Host.savedLogin();
		Host.launch();
		assertEquals("1000", Host.prefs().getString("MaxFiles", ""));
		dpservice._pipetype p = pipe("Camera", 0, camera.getPath(), "/Backup");
		p.LastRunAt = anywheresoftware.b4a.keywords.DateTime.getNow() - HOUR;
		db._droppipes.Add(p);
		filehelper._savepipedatatofile2(main.processBA);
		db._schedulepipes(main.processBA);
		// The pipe's alarm (due now) starts dpservice while main shows; the crouton stays up about 4 s.
		// Robolectric runs a view animation to its end at once unless the choreographer is paused.
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
		Host.deliver(shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent());
		Host.waitFor(() -> Host.screen().contains("Folder has more than 1000 files (see Settings)"));
		Host.settle();
		assertFalse(new File(Host.dropboxRoot, "Backup/Camera").exists());
	}
}
