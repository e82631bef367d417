/*
 * Checks filehelper's rules. Pipes go through both saved layouts and come back field for field,
 * compared through the pipes() snapshot of db._droppipes. An edited PipeData2 in the older layout
 * is loaded twice, to show it is converted and stays readable. The second test checks destination
 * maps that keep or flatten the tree, the numbered names given to clashing files, and how special
 * characters in file names are handled, including the SkipSpecialChars setting.
 */
package com.talnorix.cloudpipes;

import static com.talnorix.cloudpipes.DbRulesTest.list;
import static com.talnorix.cloudpipes.DbRulesTest.process;
import static com.talnorix.cloudpipes.DownloadPipeTest.pipe;
import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** filehelper's rules: the two pipe files, destination maps, flattening, special characters. */
@RunWith(RobolectricTestRunner.class)
public class FileHelperRulesTest {
	/** The pipes' fields after the first (IsInitialized, which the text file does not keep). */
	static String pipes() {
		StringBuilder s = new StringBuilder();
		// One line per pipe in list order, so a reordered or duplicated pipe also changes the
		// snapshot.
		for (Object p : db._droppipes.getObject())
			s.append(p.toString().replaceFirst("^\\[IsInitialized=\\w+", "")).append('\n');
		return s.toString();
	}

	@Test
	public void pipeDataSurvivesBothLayoutsAndOldFilesAreConverted() throws Exception {
		BA ba = process();
		// Nearly every field differs from pipe()'s defaults, so a field lost by either layout
		// shows up in the comparison.
		dpservice._pipetype a = pipe("Up", 0, "/sdcard/x", "/Backup", "Move", "(Recurse=False)(Flatten=True)(ContentsOnly=True)");
		a.AdvancedH = "(preprodie=false)";
		a.Callback = "com.other.DONE";
		a.Type2Day = 3;
		// A value beyond the int range (above 2^31), which checks that LastRunAt is kept as a
		// long.
		a.LastRunAt = 1700000000123L;
		a.Successful = true;
		a.Filter.fNameFilter.Add("*.jpg");
		a.Filter.fNameFilter.Add("a?.txt");
		a.Filter.fSizeOp = 2;
		a.Filter.fFileSize = 10;
		a.Filter.fFileUnit = "MB";
		db._droppipes.Add(a);
		db._droppipes.Add(pipe("Down", 1, "/Photos", "/sdcard/P", "CopyOW", DownloadPipeTest.ADV));
		// The snapshot is taken before any save or load.
		String saved = pipes();
		filehelper._savepipedatatofile(ba);
		filehelper._savepipedatatofile2(ba);
		filehelper._loadpipedatafromfile(ba);
		// An equal snapshot after loading also shows that loading replaces the list rather than
		// appending to it, which would have given four pipes.
		assertEquals(saved, pipes());
		filehelper._loadpipedatafromfile2(ba);
		assertEquals(saved, pipes());

		// The older text layout has no AdvancedH line: it is read, converted and written back.
		File f = new File(Host.app().getFilesDir(), "PipeData2");
		ArrayList<String> lines = new ArrayList<>(Files.readAllLines(f.toPath()));
		// The higher index is removed first, so index 4 still names the same original line.
		lines.remove(35);
		lines.remove(4);
		Files.write(f.toPath(), lines);
		filehelper._loadpipedatafromfile2(ba);
		// AdvancedH is left out of the comparison, because the older layout carries no value for
		// it.
		String old = saved.replaceAll("AdvancedH=[^,]*, ", "");
		assertEquals(old, pipes().replaceAll("AdvancedH=[^,]*, ", ""));
		// Reads the file as the previous load rewrote it.
		filehelper._loadpipedatafromfile2(ba);
		assertEquals(old, pipes().replaceAll("AdvancedH=[^,]*, ", ""));
	}

	@Test
	public void destinationsKeepTreeOrFlattenAndReplaceSpecialCharacters() throws Exception {
		BA ba = process();
		String link = db._downloadfilelink;
		// Each source under the download link maps to /sd/P plus its path below /Photos. For
		// example, link/Photos/x/b?.jpg maps to /sd/P/x/b¿.jpg.
		Map m = filehelper._createdestlist(ba, list(link + "/Photos/a.jpg", link + "/Photos/x/b?.jpg"), "/Photos", "/sd/P");
		assertEquals("/sd/P/a.jpg", m.Get(link + "/Photos/a.jpg"));
		assertEquals("/sd/P/x/b\u00bf.jpg", m.Get(link + "/Photos/x/b?.jpg"));
		// Clashing names get numbered in order: the second x.txt becomes x(0).txt and the third
		// becomes x(1).txt, while y.txt is unchanged.
		m = filehelper._flattendirectory(ba, list("/s/a/x.txt", "/s/b/x.txt", "/s/y.txt", "/s/c/x.txt"), null, "/d/");
		assertEquals("{/s/a/x.txt=/d/x.txt, /s/b/x.txt=/d/x(0).txt, /s/y.txt=/d/y.txt, /s/c/x.txt=/d/x(1).txt}",
				m.getObject().toString());
		// Each of | ? * < : > is swapped for its own character, as the expected text shows.
		assertEquals("a\u00eeb\u00bfc\u00ecd\u00e6e\u00c6f\u00e1g", filehelper._replacespecialcharfilename(ba, "a|b?c*d<e:f>g"));
		// "Skip" turns the swapping off, and the name comes back unchanged.
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("SkipSpecialChars", "Skip").commit();
		assertEquals("a|b?c", filehelper._replacespecialcharfilename(ba, "a|b?c"));
	}
}
