package com.talnorix.cloudpipes;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Another app asks serviceintenthandler to run one of its pipes. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRequestTest {
	@Before
	public void setUp() throws Exception {
		Host.freshProcess();
		Host.startDropbox();
		Host.savedLogin();
		AppRequestTest.installCaller();
		AppRequestTest.userOpenedCloudpipesOnce();
	}

	/** The caller's startService with the app's action, resolved through the manifest. */
	static void startService(String... extras) {
		Intent i = new Intent("com.talnorix.cloudpipes.intent");
		ResolveInfo ri = Host.app().getPackageManager().resolveService(i, 0);
		i.setClassName(ri.serviceInfo.packageName, ri.serviceInfo.name);
		for (int k = 0; k < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		Host.app().startService(i);
		Host.settle();
	}

	@Test
	public void runPipeWithReplacedSourceAndRemovedOption() throws Exception {
		Host.write(new File(Host.dropboxRoot, "Photos"), "a.jpg", "jpeg");
		Host.write(new File(Host.dropboxRoot, "Other"), "b.jpg", "other jpeg");
		String local = AppRequestTest.local();
		// The caller set up a daily pipe that first calls it back (preprointent), through the activity.
		AppRequestTest.answerPermission(false, true);
		AppRequestTest.request(AppRequestTest.CALLER, "Type", "Recurring", "Direction", "Download", "Local", local,
				"Remote", "/Photos", "Pipename", "Nightly", "FrequencyType", "1", "FrequencyValue", "24", "Advanced",
				"(preprointent=com.example.caller.PREPARE)", "Callback", "com.example.caller.PIPE_DONE");
		Host.freshProcess();

		// No extras: the service stops at once and runs nothing.
		startService();
		assertFalse(Host.running(serviceintenthandler.class));
		assertFalse(Host.running(dpservice.class));

		startService("Type", "RunPipe", "Pipename", "Nightly", "ReplaceSource", "/Other", "RemoveAdvanced",
				"(preprointent=com.example.caller.PREPARE)");
		File got = new File(local, "Other/b.jpg");
		Host.waitFor(() -> got.exists() && !Host.external.isEmpty());
		Host.settle();
		assertFalse(Host.running(serviceintenthandler.class));
		assertFalse(new File(local, "Photos").exists());
		assertEquals(1, Host.external.size());
		assertEquals("com.example.caller.PIPE_DONE", Host.external.get(0).getAction());
		assertTrue(Host.external.get(0).getBooleanExtra("Successful", false));
		// A plain RunPipe then runs the pipe's own source, after its pre-run intent.
		startService("Type", "RunPipe", "Pipename", "Nightly");
		Host.waitFor(() -> new File(local, "Photos/a.jpg").exists() && Host.external.size() == 3);
		assertEquals("com.example.caller.PREPARE", Host.external.get(1).getAction());

		// An upload pipe's source is replaced only by a folder in the shared storage; else it runs its own.
		Host.write(new File(local, "Up"), "u.txt", "up");
		AppRequestTest.answerPermission(false, true);
		AppRequestTest.request(AppRequestTest.CALLER, "Type", "Recurring", "Direction", "Upload", "Local", local + "/Up",
				"Remote", "/Backup", "Pipename", "Up", "FrequencyType", "1", "FrequencyValue", "24");
		startService("Type", "RunPipe", "Pipename", "Up", "ReplaceSource", Host.app().getFilesDir().getPath());
		Host.waitFor(new File(Host.dropboxRoot, "Backup/Up/u.txt")::exists);
		assertFalse(new File(Host.dropboxRoot, "Backup/files").exists());
		// Nightly queued (by the app's RunPipe) before a new pipe: running it again changes neither task.
		AppRequestTest.answerPermission(false, true);
		AppRequestTest.request(AppRequestTest.CALLER, "Type", "RunPipe", "Pipename", "Nightly");
		AppRequestTest.answerPermission(false, true);
		AppRequestTest.request(AppRequestTest.CALLER, "Type", "Recurring", "Direction", "Download", "Local", local + "/Late",
				"Remote", "/Photos", "Pipename", "Late", "FrequencyType", "1", "FrequencyValue", "24");
		startService("Type", "RunPipe", "Pipename", "Nightly", "ReplaceSource", "/Other");
		Host.waitFor(new File(local, "Late/Photos/a.jpg")::exists);
	}
}
