package com.talnorix.cloudpipes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.widget.CheckBox;

import anywheresoftware.b4a.BA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** Another app sends its requests to activityintenthandler and gets the result back. */
@RunWith(RobolectricTestRunner.class)
public class AppRequestTest {
	static final String CALLER = "com.example.caller";
	/** The number of the answer waiting for a dialog (0: none). */
	static final java.util.concurrent.atomic.AtomicInteger armed = new java.util.concurrent.atomic.AtomicInteger();
	static int answers;
	/** The texts of the dialogs the user answered during the last request. */
	static volatile String shown = "";

	@Before
	public void setUp() throws Exception {
		Host.freshProcess();
		Host.startDropbox();
		Host.savedLogin();
		installCaller();
		userOpenedCloudpipesOnce();
	}

	/** The calling app is installed. */
	static void installCaller() {
		PackageInfo pi = new PackageInfo();
		pi.packageName = CALLER;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = CALLER;
		shadowOf(Host.app().getPackageManager()).installPackage(pi);
	}

	/** The user opened Cloudpipes once (its first start seeds the settings) and left; its process is gone. */
	static void userOpenedCloudpipesOnce() throws Exception {
		Host.launch().finish();
		Host.settle();
		Host.freshProcess();
	}

	/**
	 * The user's answer to the next dialog (as Host.answer, but it ends with the request and may be chained).
	 * A request with no answer prepared closes any dialog and fails.
	 */
	static void answer(Consumer<Dialog> user) {
		final Dialog before = ShadowDialog.getLatestDialog();
		final int me = ++answers;
		armed.set(me);
		Thread t = new Thread(() -> {
			while (armed.get() == me) {
				Dialog d = ShadowDialog.getLatestDialog();
				if (d != null && d != before && d.isShowing() && !(d instanceof android.app.ProgressDialog)
						&& armed.compareAndSet(me, 0)) {
					BA.handler.post(() -> {
						shown += Host.lastDialogText() + "\n";
						user.accept(d);
					});
					return;
				}
				Host.sleep(10);
			}
		});
		t.setDaemon(true);
		t.start();
	}

	static void answerButton(int which) {
		answer(Host.button(which));
	}

	/** The permission dialog: "Remember this preference" ticked first when remember; Allow or Deny. */
	static void answerPermission(boolean remember, boolean allow) {
		answer(d -> {
			if (remember)
				Host.find(d.getWindow().getDecorView(), CheckBox.class).get(0).setChecked(true);
			((AlertDialog) d).getButton(allow ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEUTRAL)
					.performClick();
		});
	}

	/**
	 * The caller's startActivityForResult with the app's action: the system resolves it through the manifest
	 * and tells the started activity who called (null: started without a result).
	 */
	static Activity request(String caller, String... extras) {
		Intent i = new Intent("com.talnorix.cloudpipes.intent");
		ResolveInfo ri = Host.app().getPackageManager().resolveActivity(i, 0);
		i.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
		for (int k = 0; k < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		boolean expected = armed.get() != 0;
		if (!expected)
			answer(Dialog::dismiss);
		shown = "";
		Activity a = Host.startActivity(i, caller);
		Host.settle();
		armed.set(0);
		if (!expected)
			assertEquals("no dialog expected", "", shown);
		assertTrue(a.isFinishing());
		return a;
	}

	static String completed(Activity a) {
		return shadowOf(a).getResultIntent().getStringExtra("Completed");
	}

	static String local() {
		return new File(Environment.getExternalStorageDirectory(), "Caller").getPath();
	}

	@Test
	public void oneShotAndFolderRequestsRunAndCallBack() throws Exception {
		Host.write(new File(Host.dropboxRoot, "Docs"), "report.txt", "quarterly");
		answerPermission(false, true);
		Activity a = request(CALLER, "Type", "OneShot", "Direction", "Download", "Local", local(), "Remote",
				"/Docs/report.txt", "Callback", "com.example.caller.DONE");
		assertTrue(shown, shown.contains("one off access request") && shown.contains("dropbox://Docs/report.txt"));
		assertEquals("True", completed(a));
		Host.fireNextAlarm();
		File got = new File(local(), "report.txt");
		Host.waitFor(() -> got.exists() && !Host.external.isEmpty());
		assertEquals("quarterly", Host.read(got));
		Intent cb = Host.external.get(0);
		assertEquals("com.example.caller.DONE", cb.getAction());
		assertTrue(cb.getBooleanExtra("Successful", false));

		// A folder download lands as a pipe's does and brings only what its Filter names.
		Host.write(new File(Host.dropboxRoot, "Shared/album"), "beach.jpg", "sand");
		Host.write(new File(Host.dropboxRoot, "Shared/album"), "list.txt", "items");
		answerPermission(false, true);
		request(CALLER, "Type", "OneShotFolder", "Direction", "Download", "Local", local(), "Remote", "/Shared/album", "Filter", "*.jpg");
		Host.fireNextAlarm();
		Host.waitFor(new File(local(), "album/beach.jpg")::exists);
		Host.settle();
		assertFalse(new File(local(), "album/list.txt").exists());

		// A folder upload: the choice was not remembered, so the user is asked again.
		Host.write(new File(local(), "Out"), "a.txt", "alpha");
		Host.write(new File(local(), "Out/sub"), "b.txt", "beta");
		answerPermission(false, true);
		a = request(CALLER, "Type", "OneShotFolder", "Direction", "Upload", "Local", local() + "/Out", "Remote", "/Inbox");
		assertEquals("True", completed(a));
		Host.fireNextAlarm();
		File up = new File(Host.dropboxRoot, "Inbox/Out/a.txt");
		Host.waitFor(up::exists);
		assertEquals("alpha", Host.read(up));
		Host.settle();
		// Without (Recurse=True) the subfolder stays local.
		assertFalse(new File(Host.dropboxRoot, "Inbox/Out/sub").exists());
	}

	@SuppressWarnings("unchecked")
	static List<String> pipeNames() {
		Intent r = shadowOf(request(CALLER, "Type", "GetPipeNames")).getResultIntent();
		assertEquals("True", r.getStringExtra("Completed"));
		return (List<String>) r.getSerializableExtra("PipeList");
	}

	static Activity recurring(String name, String dir, String local, String... more) {
		String[] x = {"Type", "Recurring", "Direction", dir, "Local", local, "Remote", "/Photos", "Pipename", name,
				"FrequencyType", "1", "FrequencyValue", "24"};
		String[] all = Arrays.copyOf(x, x.length + more.length);
		System.arraycopy(more, 0, all, x.length, more.length);
		return request(CALLER, all);
	}

	@Test
	public void recurringPipeIsSavedReplacedLimitedAndRemoved() throws Exception {
		Host.write(new File(Host.dropboxRoot, "Photos"), "a.jpg", "jpeg");
		Host.write(new File(Host.dropboxRoot, "Photos"), "notes.txt", "text");
		Host.write(new File(Host.dropboxRoot, "Photos/sub"), "c.jpg", "deep");
		// Allowed and remembered for /Photos: the later requests are not asked.
		answerPermission(true, true);
		Activity a = recurring("Nightly", "Download", local(), "FrequencyValue", "2", "Filter", "*.jpg", "Advanced", "(Recurse=False)");
		assertTrue(shown, shown.contains("This is a recurring access request."));
		assertEquals("True", completed(a));
		assertEquals(Arrays.asList("Nightly"), pipeNames());
		// Scheduled two hours ahead; when the alarm fires the pipe runs with its filter.
		AlarmManager am = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
		long wait = shadowOf(am).peekNextScheduledAlarm().triggerAtTime - anywheresoftware.b4a.keywords.DateTime.getNow();
		assertTrue("" + wait, Math.abs(wait - 2 * 3600000L) < 60000);
		Host.fireNextAlarm();
		File jpg = new File(local(), "Photos/a.jpg");
		Host.waitFor(jpg::exists);
		Host.settle();
		assertFalse(new File(local(), "Photos/notes.txt").exists());

		// The same name again replaces the pipe: now an upload every 45 minutes.
		a = recurring("Nightly", "Upload", local() + "/Photos", "FrequencyType", "0", "FrequencyValue", "45");
		assertEquals("True", completed(a));
		assertEquals(Arrays.asList("Nightly"), pipeNames());

		for (String name : new String[] {"P2", "P3"})
			recurring(name, "Download", local() + "/" + name);
		// Weekly without FrequencyDay: on the first day.
		assertEquals("True", completed(recurring("P4", "Download", local() + "/P4", "FrequencyType", "3")));
		// BETA: a fifth pipe shows the limit and is not added.
		answerButton(DialogInterface.BUTTON_POSITIVE);
		recurring("P5", "Download", local() + "/P5");
		assertTrue(shown, shown.contains(main._betamsgmaxpipes) && shown.contains("more than 3") && !shown.contains("delete"));
		assertEquals(Arrays.asList("Nightly", "P2", "P3", "P4"), pipeNames());

		assertEquals("True", completed(request(CALLER, "Type", "RemoveRecurring", "Pipename", "P3")));
		assertEquals(Arrays.asList("Nightly", "P2", "P4"), pipeNames());

		// The service runs what was queued; then RunPipe queues P2, which runs at its next start though not due.
		Host.fireNextAlarm();
		File p2 = new File(local(), "P2/Photos/a.jpg"), p4 = new File(local(), "P4/Photos/a.jpg");
		Host.waitFor(() -> p2.exists() && p4.exists());
		Host.settle();
		assertTrue(new File(Host.dropboxRoot, "Photos/Photos/a.jpg").exists());
		// Only the first request gave (Recurse=False); P2 lists the subfolder too.
		assertTrue(new File(local(), "P2/Photos/sub/c.jpg").exists());
		assertFalse(new File(local(), "P5").exists());
		p2.delete();
		p4.delete();
		assertEquals("True", completed(request(CALLER, "Type", "RunPipe", "Pipename", "P2")));
		Host.fireNextAlarm();
		Host.waitFor(p2::exists);
		Host.settle();
		assertFalse(p4.exists());
	}

	@Test
	public void refusedWhenCallerUnknownDeniedOrNotLoggedIn() throws Exception {
		Host.write(new File(Host.dropboxRoot, "Docs"), "report.txt", "quarterly");
		AlarmManager am = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
		// Started without a result: the caller is unknown.
		answerButton(DialogInterface.BUTTON_POSITIVE);
		Activity a = request(null, "Type", "GetPipeNames");
		assertTrue(shown, shown.contains("Could not detect calling app"));
		assertEquals("False", completed(a));
		// No extras and nothing cached: nothing to do.
		assertEquals("False", completed(request(CALLER)));
		// A local path outside the shared storage (here Cloudpipes' own files) is refused without asking.
		a = request(CALLER, "Type", "OneShot", "Direction", "Upload", "Local", Host.app().getFilesDir() + "/notes.txt", "Remote", "/Docs");
		assertEquals("False", completed(a));
		// Denied and remembered: the next request for that location is refused without asking; nothing queued.
		answerPermission(true, false);
		a = request(CALLER, "Type", "OneShot", "Direction", "Download", "Local", local(), "Remote", "/Docs/report.txt");
		assertEquals("False", completed(a));
		a = request(CALLER, "Type", "OneShot", "Direction", "Download", "Local", local(), "Remote", "/Docs/report.txt");
		assertEquals("False", completed(a));
		assertNull(shadowOf(am).peekNextScheduledAlarm());

		// Without a token the user is sent to log in; once logged in, the cached request resumes.
		Host.write(new File(Host.dropboxRoot, "Docs"), "other.txt", "annual");
		new File(Host.app().getFilesDir(), "token.txt").delete();
		Host.freshProcess();
		answer(d -> {
			answerButton(DialogInterface.BUTTON_POSITIVE);
			((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		});
		a = request(CALLER, "Type", "OneShot", "Direction", "Download", "Local", local(), "Remote", "/Docs/other.txt");
		assertTrue(shown, shown.contains("Could not login to Dropbox"));
		assertEquals("False", completed(a));
		assertNull(shadowOf(am).peekNextScheduledAlarm());
		assertTrue(Host.top() instanceof activitylogin);
		List<android.widget.EditText> fields = Host.find(Host.top().getWindow().getDecorView(), android.widget.EditText.class);
		fields.get(0).setText(Host.EMAIL);
		fields.get(1).setText(Host.PASSWORD);
		Host.click("Login");
		answerPermission(false, true);
		Host.fireNextAlarm();
		Host.waitFor(() -> Host.top() == null);
		Host.fireNextAlarm();
		File got = new File(local(), "other.txt");
		Host.waitFor(got::exists);
		assertEquals("annual", Host.read(got));
	}
}
