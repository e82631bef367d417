/*
 * Drives the folder picker (activitybrowser) from Settings' location rows. Host.click opens it,
 * SettingsTest.pick moves through its list, and "Select this folder" hands the path back through
 * activitybrowser's static fields. The Settings row then shows that path as its detail. The second
 * test browses Dropbox, answering list dialogs with Host.answer before the click that shows them,
 * and also downloads a file and checks its share link.
 */
package com.talnorix.cloudpipes;

import static com.talnorix.cloudpipes.Host.back;
import static com.talnorix.cloudpipes.SettingsTest.detail;
import static com.talnorix.cloudpipes.SettingsTest.openSettings;
import static com.talnorix.cloudpipes.SettingsTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/** The folder picker, reached from Settings' location rows. */
@RunWith(RobolectricTestRunner.class)
public class FolderPickerTest {
	/**
	 * External storage root, mounted by Host.freshProcess.
	 */
	File sd;

	@Before
	public void setUp() throws Exception {
		Host.freshProcess();
		Host.startDropbox();
		// Needs the server from startDropbox, because the token is requested from it.
		Host.savedLogin();
		sd = Environment.getExternalStorageDirectory();
	}

	@Test
	public void localFolderChosenOrBackedOut() throws Exception {
		new File(sd, "Music/Rock").mkdirs();
		new File(sd, "Photos").mkdirs();
		// A plain file, so the test can show that the local listing offers only folders.
		Host.write(sd, "readme.txt", "not a folder");
		Host.launch();
		openSettings();
		Host.click("Default Download Location");
		assertTrue(Host.top() instanceof activitybrowser);
		String s = Host.screen();
		// The listing starts with the current path and offers ".." even at the storage root.
		assertTrue(s, s.startsWith(sd.getPath()) && s.contains("\n..\n") && s.contains("Music") && s.contains("Photos"));
		assertFalse(s.contains("readme.txt"));
		pick("Music");
		// Entering Music shows its path, then "..", then its subfolder Rock.
		assertTrue(Host.screen().startsWith(sd.getPath() + "/Music\n..\nRock"));
		pick("..");
		assertTrue(Host.screen().startsWith(sd.getPath() + "\n"));
		pick("Photos");
		Host.click("Select this folder");
		assertTrue(Host.top() instanceof actsettings);
		// The choice comes back through _browseretpath and becomes the row's detail.
		assertEquals(sd.getPath() + "/Photos", activitybrowser._browseretpath);
		assertEquals(sd.getPath() + "/Photos", detail("Default Download Location"));
		// backing out returns nothing
		Host.click("Default Download Location");
		pick("Music");
		// Back after moving into Music leaves _browseupdated false, and the row keeps /Photos.
		back();
		assertTrue(Host.top() instanceof actsettings);
		assertFalse(activitybrowser._browseupdated);
		assertEquals(sd.getPath() + "/Photos", detail("Default Download Location"));
	}

	@Test
	public void dropboxFoldersAndAFilesDownloadAndShareLink() throws Exception {
		new File(Host.dropboxRoot, "Photos/2024").mkdirs();
		// A file whose name holds '?', next to an empty folder 2024.
		Host.write(new File(Host.dropboxRoot, "Photos"), "a?.jpg", "jpeg bytes");
		Host.write(Host.dropboxRoot, "notes.txt", "notes");
		// A download pipe has run in this process before the share link is asked for.
		DownloadPipeTest.savePipes(DownloadPipeTest.pipe("Pics", 1, "/Photos", sd.getPath(), "CopyOW", DownloadPipeTest.ADV));
		Host.launch();
		DownloadPipeTest.runAlarm();
		openSettings();
		// Queued before the click: a helper thread waits for the list dialog the click shows, then
		// picks Dropbox.
		Host.answer(Host.item("Dropbox"));
		Host.click("Backup Location");
		// The Dropbox listing arrives later, so the test waits for it instead of settling.
		Host.waitFor(() -> Host.screen().contains("notes.txt"));
		// Unlike the local root, the Dropbox root shows no ".." entry.
		assertTrue(Host.screen(), Host.screen().startsWith("Dropbox: /\nPhotos\nnotes.txt\n"));
		pick("Photos");
		Host.waitFor(() -> Host.screen().contains("a?.jpg"));
		// File rows show a size: "jpeg bytes" is 10 bytes.
		assertTrue(Host.screen(), Host.screen().startsWith("Dropbox: /Photos\n..\n2024\na?.jpg\n10 bytes"));
		// a file whose name holds a '?': download into the external root
		Host.answer(Host.item("Download"));
		pick("a?.jpg");
		// The downloaded file is expected to keep the '?' in its name.
		File got = new File(sd, "a?.jpg");
		Host.waitFor(got::exists);
		Host.settle();
		assertEquals("jpeg bytes", Host.read(got));
		// a file: share link, shown in a message box
		Host.answer(Host.item("Get share link"), Host.button(DialogInterface.BUTTON_POSITIVE));
		pick("a?.jpg");
		// Moves the clock to the next alarm and delivers it, then waits until activitybrowser no
		// longer marks a share as pending.
		Host.fireNextAlarm();
		Host.waitFor(() -> !activitybrowser._sharepending);
		Host.settle();
		String link = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Fetching the link must return the file's own bytes.
		try (InputStream in = new URL(link).openStream()) {
			assertEquals("jpeg bytes", new String(in.readAllBytes()));
		}
		pick("..");
		assertTrue(Host.screen().startsWith("Dropbox: /\nPhotos\n"));
		pick("Photos");
		Host.click("Select this folder");
		assertEquals("/Photos", activitybrowser._browsedbretpath);
		assertEquals("dropbox://Photos", detail("Backup Location"));
	}
}
