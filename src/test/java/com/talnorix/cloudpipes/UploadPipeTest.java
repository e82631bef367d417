/*
 * Runs saved upload pipes end to end: each test writes local folders through sd, saves pipes with
 * DownloadPipeTest's pipe and savePipes helpers, launches the app and fires the pipe alarm with
 * runAlarm. It then checks what arrived under Host.dropboxRoot, what was left or removed locally,
 * and the per-file statuses on the transfer screen. setUp gives every test a fresh process and a
 * started Dropbox host, so saved pipes and remote files from one test do not carry into the next.
 */
package com.talnorix.cloudpipes;

import static com.talnorix.cloudpipes.DownloadPipeTest.pipe;
import static com.talnorix.cloudpipes.Host.read;
import static com.talnorix.cloudpipes.DownloadPipeTest.runAlarm;
import static com.talnorix.cloudpipes.DownloadPipeTest.savePipes;
import static com.talnorix.cloudpipes.DownloadPipeTest.sd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/** A saved upload pipe run by dpservice when its alarm fires. */
@RunWith(RobolectricTestRunner.class)
public class UploadPipeTest {
	@Before
	public void setUp() throws Exception {
		Host.freshProcess();
		Host.startDropbox();
	}

	@Test
	public void uploadPipesSendFilteredTreeRecordFailuresAndMove() throws Exception {
		File up = sd("Up");
		Host.write(up, "a.txt", "aaa");
		Host.write(new File(up, "sub"), "b.txt", "bbb");
		Host.write(up, "skip.log", "not sent");
		// setLength gives big.txt a length of 151 MB (151 << 20 bytes) without writing data; the
		// screen must then show the over-150MB refusal for it.
		try (RandomAccessFile big = new RandomAccessFile(new File(up, "big.txt"), "rw")) {
			big.setLength(151L << 20); // sparse: 151 MB long, nothing written
		}
		// A link to a path that does not exist is listed in the folder but cannot be opened, which
		// the screen reports as "Cannot read from sdcard location".
		Files.createSymbolicLink(new File(up, "lost.txt").toPath(), new File(up, "nowhere").toPath());
		Host.write(sd("Out"), "o.txt", "out");
		dpservice._pipetype ups = pipe("Ups", 0, up.getPath(), "/Backup", "CopyOW", DownloadPipeTest.ADV);
		// Only names matching *.txt pass, so skip.log is never sent; big.txt and lost.txt pass the
		// filter but fail on upload.
		ups.Filter.fNameFilter.Add("*.txt");
		savePipes(ups, pipe("Mover", 0, sd("Out").getPath(), "/Moved", "Move", DownloadPipeTest.ADV));
		Host.launch();
		runAlarm();

		File root = Host.dropboxRoot;
		assertEquals("aaa", read(new File(root, "Backup/Up/a.txt")));
		assertEquals("bbb", read(new File(root, "Backup/Up/sub/b.txt")));
		// The two entries are a.txt and the sub folder; skip.log, big.txt and lost.txt add none.
		assertEquals(2, new File(root, "Backup/Up").list().length);
		assertEquals("out", read(new File(root, "Moved/Out/o.txt")));
		// The Move pipe leaves its source folder empty after uploading, while the CopyOW pipe
		// keeps a.txt locally.
		assertEquals(0, sd("Out").list().length);
		assertTrue(new File(up, "a.txt").exists());
		assertEquals("Mover|Out: Transfer Complete", DownloadPipeTest.notice());
		String screen = Host.screen();
		assertTrue(screen, screen.contains("big.txt: File too large to upload (> 150MB)")
				&& screen.contains("lost.txt: Cannot read from sdcard location") && screen.contains("b.txt: Completed"));
	}

	@Test
	public void oneWaySyncUploadSkipsUnchangedAndDeletesWhatIsGoneLocally() throws Exception {
		Host.write(sd("Sync"), "a.txt", "aaa");
		// A remote file with no local counterpart, which the OneWaySync run must delete.
		Host.write(new File(Host.dropboxRoot, "Sync"), "gone.txt", "old");
		// A remote folder of "/" places the local Sync folder at the Dropbox root, as Sync.
		savePipes(pipe("Mirror", 0, sd("Sync").getPath(), "/", "OneWaySync", DownloadPipeTest.ADV));
		Host.launch();
		runAlarm();
		File remote = new File(Host.dropboxRoot, "Sync");
		assertEquals("aaa", read(new File(remote, "a.txt")));
		assertFalse(new File(remote, "gone.txt").exists());

		Host.write(sd("Sync"), "new.txt", "new");
		runAlarm(); // the alarm of the delete request, which sets the pipe's next one again
		// The pipe's own alarm uploads new.txt and reports the unchanged a.txt as up to date
		// instead of sending it again.
		runAlarm();
		assertEquals("new", read(new File(remote, "new.txt")));
		assertEquals("aaa", read(new File(remote, "a.txt")));
		String screen = Host.screen();
		assertTrue(screen, screen.contains("a.txt: File is up to date") && screen.contains("new.txt: Completed"));
	}
}
