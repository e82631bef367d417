package com.talnorix.cloudpipes;

import static org.junit.Assert.*;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The transfer history: modtransferlist's groups and files as dpservice writes them and main shows them. */
@RunWith(RobolectricTestRunner.class)
public class TransferHistoryTest {
	@Before
	public void setUp() throws Exception {
		Host.freshProcess();
		Host.startDropbox();
		Host.savedLogin();
	}

	/** A group as dpservice._updatefiletransfers(0) inserts it: number _transferlistindex, files from 1. */
	static void insertGroup(BA ba, String title, String... paths) throws Exception {
		modtransferlist._transferlisttype t = new modtransferlist._transferlisttype();
		t.Initialize();
		t.ChildFiles.Initialize();
		t.ChildExists = true;
		t.Index = dpservice._transferlistindex;
		t.Title = title;
		for (int k = 0; k < paths.length; k++) {
			modtransferlist._singlefiletransfertype sft = new modtransferlist._singlefiletransfertype();
			sft.Initialize();
			sft.FilePath = paths[k];
			sft.FileStatus = k == 0 ? "Downloading" : "Pending";
			sft.Index = k + 1;
			sft.OpType = 1;
			t.ChildFiles.Add(sft);
		}
		modtransferlist._inserttransferlist(ba, t);
		Common.CallSubNew(ba, main.getObject(), "Add_Transfers");
	}

	/** As dpservice's progress tick and _setsftstatus: fetch the group and file, change, store, refresh. */
	static void update(BA ba, int group, int file, long totalDone, int progress, String status) throws Exception {
		modtransferlist._transferlisttype t = modtransferlist._fetchtransferlist(ba, group);
		t.TotalDone = totalDone;
		modtransferlist._singlefiletransfertype sft = modtransferlist._fetchsft(ba, group, file);
		sft.FileProgress = progress;
		sft.FileStatus = status;
		modtransferlist._modifytransferlistprogress(ba, t, sft);
		Common.CallSubNew(ba, "Main", "Refresh_Transfer_View");
	}

	@Test
	public void groupsAndFilesAreNumberedAndUpdatedInPlace() throws Exception {
		Host.launch();
		BA ba = main.processBA;
		assertTrue(Host.screen(), Host.screen().contains("Transfers\nNo transfers yet."));
		// dpservice's start takes the next group number from the stored count.
		filehelper._loadtransferlistfromfile(ba);
		assertEquals(0, dpservice._transferlistindex);
		insertGroup(ba, "Holiday|Photos", "/sdcard/Pics/a.txt", "/sdcard/Pics/b.txt", "/sdcard/Pics/c.txt");
		update(ba, 0, 2, 30, 40, "Downloading");
		assertTrue(Host.screen(), Host.screen().contains(
				"Holiday|Photos (30%)\na.txt: Downloading\nb.txt: Downloading 40%\nc.txt: Pending"));
		update(ba, 0, 3, 100, -1, "File is up to date");
		String group0 = "Holiday|Photos (100%)\na.txt: Downloading\nb.txt: Downloading 40%\nc.txt: File is up to date";
		assertTrue(Host.screen(), Host.screen().contains(group0));
		// A file number past the group's files changes no entry.
		update(ba, 0, 4, 100, 100, "Error");
		assertEquals(3, modtransferlist._gettotalfiles(ba, 0));
		assertFalse(Host.screen(), Host.screen().contains("Error"));

		// After a restart the next task is group 1, listed above group 0 and updated on its own.
		Host.freshProcess();
		Host.launch();
		ba = main.processBA;
		filehelper._loadtransferlistfromfile(ba);
		assertEquals(1, dpservice._transferlistindex);
		insertGroup(ba, "Docs|Docs", "/sdcard/Docs/d.txt");
		assertEquals(2, modtransferlist._gettotalgroups(ba));
		update(ba, 1, 1, 100, 100, "Completed");
		assertTrue(Host.screen(), Host.screen().contains("Transfers\nDocs|Docs (100%)\nd.txt: Completed\n" + group0));
		assertEquals("/sdcard/Pics/b.txt", modtransferlist._fetchsft(ba, 0, 2).FilePath);
	}
}
