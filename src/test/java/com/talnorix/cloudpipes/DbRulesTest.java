package com.talnorix.cloudpipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.collections.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** db's rules: name and size filters, size texts, paths, next run times. */
@RunWith(RobolectricTestRunner.class)
public class DbRulesTest {
	/** A new process of the app with no screen: its globals and pipe list, and a BA for calls that need one. */
	static BA process() throws Exception {
		Host.freshProcess();
		BA ba = new BA(Host.app(), null, null, "com.talnorix.cloudpipes", "com.talnorix.cloudpipes.dpservice");
		main.initializeProcessGlobals();
		filehelper._loadpipedatafromfile2(ba);
		return ba;
	}

	static List list(Object... items) {
		List l = new List();
		l.Initialize();
		for (Object o : items)
			l.Add(o);
		return l;
	}

	/** The names and sizes that pass, as "name=size ...". */
	static String filter(BA ba, int op, int size, String unit, String... patterns) throws Exception {
		dpservice._filtertype f = new dpservice._filtertype();
		f.Initialize();
		f.fNameFilter = list((Object[]) patterns);
		f.fSizeOp = op;
		f.fFileSize = size;
		f.fFileUnit = unit;
		List names = list(), sizes = list();
		db._applyfilters(ba, list("/d/a.jpg", "/d/b.JPG", "/d/c.png", "/d/big.jpg"), list(100, 2000, 1024, 5000), f, names, sizes);
		String out = "";
		for (int i = 0; i < names.getSize(); i++)
			out += names.Get(i) + "=" + BA.ObjectToLongNumber(sizes.Get(i)) + " ";
		return out;
	}

	@Test
	public void filtersMatchWholeNamesAndCompareSizesInUnits() throws Exception {
		BA ba = process();
		String[] texts = {"12 bytes", "1 byte", "2.5 KB", "1.5MB", "3 GB", "1 TB", "7 XB"};
		long[] bytes = {12, 1, 2560, 1572864, 3L << 30, 1L << 40, 0};
		for (int i = 0; i < texts.length; i++)
			assertEquals(texts[i], bytes[i], (long) db._convfilesize(ba, texts[i]));
		// Less than 2 KB among *.jpg (case counts) and */c.*; kept files come out last first.
		assertEquals("/d/c.png=1024 /d/a.jpg=100 ", filter(ba, 1, 2, "KB", "*.jpg", "*/c.*"));
		assertEquals("/d/big.jpg=5000 /d/b.JPG=2000 ", filter(ba, 2, 1, "KB"));
		assertEquals("/d/c.png=1024 ", filter(ba, 3, 1, "KB"));
		assertEquals("/d/a.jpg=100 /d/b.JPG=2000 /d/c.png=1024 /d/big.jpg=5000 ", filter(ba, 0, 1, "KB"));
	}

	@Test
	public void pathsSplitIntoParentAndName() throws Exception {
		BA ba = process();
		assertEquals("/a|/|/|/", db._getparentpath(ba, "/a/b") + "|" + db._getparentpath(ba, "/a") + "|"
				+ db._getparentpath(ba, "/") + "|" + db._getparentpath(ba, ""));
		assertEquals("a.txt|a.txt", db._getfilename(ba, "/docs/a.txt") + "|" + db._getfilename(ba, "a.txt"));
		// a file is looked for in its folder's listing
		main._filestructuretype f = new main._filestructuretype();
		f.Initialize();
		f.Path = "/docs/a.txt";
		f.Filename = "a.txt";
		db._dropboxfiles.Initialize();
		db._dropboxfiles.Put("/docs", list(f).getObject());
		assertTrue(db._findduplicated(ba, f));
	}

	static long next(BA ba, dpservice._pipetype p) throws Exception {
		db._schedulepipe(ba, p);
		return p.NextRunTime;
	}

	@Test
	public void nextRunFollowsIntervalDailyAndWeeklySchedules() throws Exception {
		BA ba = process();
		long hour = 3600000L, day = 24 * hour, now = DateTime.getNow();
		long midnight = DateTime.DateParse(DateTime.Date(now));
		dpservice._pipetype p = DownloadPipeTest.pipe("S", 1, "/a", "/b", "CopyOW", DownloadPipeTest.ADV);
		p.Type0Hrs = 2;
		p.LastRunAt = 1000000L;
		assertEquals(1000000L + 2 * hour, next(ba, p));
		p.Type0HrMin = 1;
		p.Type0Hrs = 45;
		assertEquals(1000000L + 45 * 60000L, next(ba, p));
		p.LastRunAt = 0;
		long t = next(ba, p) - 45 * 60000L;
		assertTrue(t >= now && t <= DateTime.getNow());

		p.ScheduleType = 1; // daily; a pipe that never ran takes today's time if still ahead
		p.Type1Time = day - 1;
		assertEquals(midnight + day - 1, next(ba, p));
		p.Type1Time = 0;
		assertEquals(midnight + day, next(ba, p));
		p.LastRunAt = now - 2 * day; // ran on an earlier day: today, even when the time has passed
		assertEquals(midnight, next(ba, p));
		p.LastRunAt = now;
		assertEquals(midnight + day, next(ba, p));

		p.ScheduleType = 2; // weekly, Type2Day 0 = Sunday
		int today = DateTime.GetDayOfWeek(now) - 1;
		p.Type2Day = today;
		p.Type2Time = day - 1;
		assertEquals(midnight + day - 1, next(ba, p));
		p.Type2Time = 0;
		assertEquals(midnight + 7 * day, next(ba, p));
		p.Type2Day = (today + 6) % 7;
		assertEquals(midnight + 6 * day, next(ba, p));

		p.ScheduleType = 3;
		p.NextRunTime = 5;
		assertEquals(5, next(ba, p));
	}
}
