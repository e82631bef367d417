/*
 * Checks when a scheduled pipe runs and how failures show: the WiFiOnly and PluggedInOnly
 * preferences, unmounted storage, a token the server refuses, a stopped server and a download that
 * keeps failing. Before each runAlarm, device sets the shadow WiFi state and a sticky battery
 * broadcast for the app to read when the alarm fires. setUp saves one pipe, Pics, that copies
 * /Photos with its single file a.jpg into sd("C").
 */
package com.talnorix.cloudpipes;

import static com.talnorix.cloudpipes.DownloadPipeTest.notice;
import static com.talnorix.cloudpipes.DownloadPipeTest.pipe;
import static com.talnorix.cloudpipes.DownloadPipeTest.runAlarm;
import static com.talnorix.cloudpipes.DownloadPipeTest.savePipes;
import static com.talnorix.cloudpipes.DownloadPipeTest.sd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.http.HttpClientWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** When a pipe runs and how it fails: WiFi only / Plugged in only, unreadable storage, a refused token and a silent server. */
@RunWith(RobolectricTestRunner.class)
public class RunConditionsTest {
	@Before
	public void setUp() throws Exception {
		Host.freshProcess();
		Host.startDropbox();
		Host.write(new File(Host.dropboxRoot, "Photos"), "a.jpg", "aaa");
		// The 1 marks a download pipe, as in the other tests, so files land under C/Photos.
		savePipes(pipe("Pics", 1, "/Photos", sd("C").getPath(), "CopyOW", DownloadPipeTest.ADV));
	}

	static void device(boolean wifi, boolean plugged) {
		// WiFi is reported as connected or disconnected; the other network types are left
		// untouched.
		NetworkInfo.DetailedState s = wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(s, ConnectivityManager.TYPE_WIFI, 0, true, wifi));
		// A sticky broadcast is kept, so a later read of ACTION_BATTERY_CHANGED sees this plugged
		// value; 0 means unplugged.
		Host.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0));
	}

	@Test
	public void settingsHoldPipeBackAndUnreadableStorageStopsTheQueue() throws Exception {
		// commit writes synchronously, so the values are in place before launch reads them.
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("WiFiOnly", true)
				.putBoolean("PluggedInOnly", true).commit();
		Host.launch();
		// WiFi off but plugged in, then WiFi on but unplugged: neither run may copy a.jpg, so both
		// conditions are required.
		device(false, true);
		runAlarm();
		device(true, false);
		runAlarm();
		File got = sd("C/Photos/a.jpg");
		assertFalse(got.exists());
		device(true, true);
		runAlarm();
		assertTrue(got.exists());

		// With storage unmounted the next alarm must report the error by toast and notice and
		// leave dpservice stopped.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Host.fireNextAlarm();
		assertEquals("Could not access storage media", ShadowToast.getTextOfLatestToast());
		assertEquals("Could not access storage media", notice());
		assertFalse(Host.running(dpservice.class));
	}

	@Test
	public void refusedTokenAsksForLoginAndSilentServerEndsTheRun() throws Exception {
		// A two-line token the test server does not accept: the run sets db._loginrequired and
		// marks the transfer failed.
		Host.write(Host.app().getFilesDir(), "token.txt", "not-issued\nnot-issued\n");
		Host.launch();
		runAlarm();
		assertTrue(db._loginrequired);
		assertEquals("Pics|Photos: Errors occurred in transfer", notice());
		assertTrue(Host.screen(), Host.screen().contains(": failed"));

		Host.dropbox.stop();
		// Resetting toasts makes the next check see only this run's message; with no server the
		// destination folder is never created.
		ShadowToast.reset();
		runAlarm();
		assertEquals("Could not connect to Dropbox server", ShadowToast.getTextOfLatestToast());
		assertFalse(sd("C/Photos").exists());
	}

	@Test
	public void failedTransferIsSentAgainTwiceThenPassedOver() throws Exception {
		Host.write(new File(Host.dropboxRoot, "Photos"), "b.jpg", "bbb");
		Host.launch();
		// A one-element array lets the anonymous client count calls from inside itself.
		int[] sent = {0};
		// the HTTP library reports a protocol error (a body it cannot send again) for each request of a.jpg
		dpservice._hc = new HttpClientWrapper() {
			@Override
			public void Execute(BA ba, HttpUriRequestWrapper req, int taskId) {
				// Everything except a file request for a.jpg goes to the real client, so b.jpg and
				// the listings still work.
				if (!req.getUrl().contains("/1/files/") || !req.getUrl().contains("a.jpg")) {
					super.Execute(ba, req, taskId);
					return;
				}
				sent[0]++;
				// Raises hc_responseerror as the library would: no response, the exception name as
				// reason, status -1 and the task id.
				ba.raiseEventFromDifferentThread(this, null, taskId, "hc_responseerror", false,
						new Object[] {null, "org.apache.http.client.ClientProtocolException", -1, taskId});
			}
		};
		runAlarm();
		// 3 = the first request plus two retries before a.jpg is skipped.
		assertEquals(3, sent[0]); // sent, sent again twice, then passed over
		// One result per file: -1 for the skipped a.jpg and 0 for b.jpg.
		assertEquals("[-1, 0]", dpservice._currenttask.Result.getObject().toString());
		assertFalse(sd("C/Photos/a.jpg").exists());
		assertEquals("bbb", Host.read(sd("C/Photos/b.jpg")));
		assertTrue(Host.screen(), Host.screen().contains("a.jpg: Error") && Host.screen().contains("b.jpg: Completed"));
		// The retry counter is back to 0 once a.jpg is passed over, so the next failure gets its
		// own retries.
		assertEquals(0, dpservice._retryattempts);
	}
}
