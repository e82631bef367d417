/*
 * Builds synchelper's sync tables by hand and checks which files they keep. For a download pipe, a
 * table built from the remote listing holds a local date only for files already on disk; saving it
 * after a task keeps only files whose result is 0. For an upload pipe, the saved remote dates come
 * from dpservice._metadatatask's listing made after the upload, not from the earlier one. rows
 * prints each entry as path: local date | remote date.
 */
package com.talnorix.cloudpipes;

import static com.talnorix.cloudpipes.DbRulesTest.list;
import static com.talnorix.cloudpipes.DbRulesTest.process;
import static com.talnorix.cloudpipes.DownloadPipeTest.ADV;
import static com.talnorix.cloudpipes.DownloadPipeTest.pipe;
import static com.talnorix.cloudpipes.DownloadPipeTest.sd;
import static org.junit.Assert.assertEquals;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** synchelper's rules: the sync tables that tell unchanged files. */
@RunWith(RobolectricTestRunner.class)
public class SyncHelperTest {
	/**
	 * A remote listing entry: a Dropbox path and its modified text.
	 */
	static main._filestructuretype remote(String path, String modified) {
		main._filestructuretype f = new main._filestructuretype();
		f.Path = path;
		f.DateModified = modified;
		return f;
	}

	/**
	 * Initialize comes first so the fields set after it are not cleared; TaskType is 1 for
	 * download and 0 for upload, matching the table types loaded below.
	 */
	static dpservice._currenttasktype task(int type, List files, List results) {
		dpservice._currenttasktype ct = new dpservice._currenttasktype();
		ct.Initialize();
		ct.TaskType = type;
		ct.Files = files;
		ct.Result = results;
		return ct;
	}

	static String rows(Map m) {
		StringBuilder s = new StringBuilder();
		// Map entries are read in insertion order, so expected strings follow the order of the
		// puts.
		for (int i = 0; i < m.getSize(); i++) {
			synchelper._synctabletype x = (synchelper._synctabletype) m.GetValueAt(i);
			s.append(x.iFile).append(": ").append(x.local_lm).append(" | ").append(x.remote_lm).append('\n');
		}
		return s.toString();
	}

	@Test
	public void syncTablesKeepTransferredFilesAndMarkMissingOnes() throws Exception {
		BA ba = process();
		// Download keys in _destlist are the file link plus the remote path; upload values use the
		// put link.
		String link = db._downloadfilelink, put = db._putfilelink;
		db._droppipes.Add(pipe("P", 1, "/R", sd("L").getPath(), "CopyRev", ADV));
		File a = Host.write(sd("L/R"), "a.txt", "a");
		// Initialize clears any previous mapping before the new one is put.
		dpservice._destlist.Initialize();
		dpservice._destlist.Put(link + "/R/a.txt", a.getPath());
		dpservice._destlist.Put(link + "/R/b.txt", sd("L/R/b.txt").getPath());
		Map fresh = synchelper._generatenewdlsynctable(ba, "P", list(remote("/R/a.txt", "Mon A"), remote("/R/b.txt", "Mon B")));
		// b.txt is not on disk yet, so its local date is empty between ": " and " | ".
		assertEquals("/R/a.txt: " + a.lastModified() + " | Mon A\n/R/b.txt:   | Mon B\n", rows(fresh));
		// b failed to arrive: only a is saved, with its local date read again
		synchelper._generatedownloadtable(ba, "P", fresh, task(1, list(link + "/R/a.txt", link + "/R/b.txt"), list(0, 1)));
		assertEquals("/R/a.txt: " + a.lastModified() + " | Mon A\n", rows(synchelper._loadsynctable(ba, "P", 1)));

		File ua = Host.write(sd("S"), "a.txt", "a"), ub = Host.write(sd("S"), "b.txt", "b");
		// The 0 makes U an upload pipe from sd("S") to /D; its remote files sit under /D/S.
		db._droppipes.Add(pipe("U", 0, sd("S").getPath(), "/D", "CopyRev", ADV));
		dpservice._destlist.Initialize();
		dpservice._destlist.Put(ua.getPath(), put + "/D/S/a.txt");
		dpservice._destlist.Put(ub.getPath(), put + "/D/S/b.txt");
		// Only a.txt is listed remotely before the upload, dated Tue A.
		fresh = synchelper._generatenewulsynctable(ba, "U", list(remote("/D/S/a.txt", "Tue A")));
		// b failed; after the upload the remote dates are read from the new listing
		dpservice._metadatatask.Files = list(remote("/D/S/a.txt", "Wed A"), remote("/D/S/b.txt", "Wed B"));
		synchelper._generateuploadtable(ba, "U", fresh, task(0, list(ua.getPath(), ub.getPath()), list(0, 50)));
		// Result 50 marks b.txt failed, so only a.txt is kept, keyed by its local path.
		assertEquals(ua + ": " + ua.lastModified() + " | Wed A\n", rows(synchelper._loadsynctable(ba, "U", 0)));
	}
}
