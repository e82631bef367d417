/*
 * Drives the pipe editor end to end through the Host helpers: each test opens activitypipe from
 * main's menu or a pipe's row, fills its views, presses Save, then checks main's list, the
 * PipeData2 file and the next alarm. The static helpers click views, walk the folder browser, set
 * the time dialog and answer chains of message boxes. They are static so other tests can reuse
 * them. Answers to dialogs are armed before the action that opens them, and each recorded message
 * lets a test assert the exact order of validation prompts.
 */
package com.talnorix.cloudpipes;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TimePicker;

import anywheresoftware.b4a.objects.ViewWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Adding and editing a pipe in activitypipe, opened from main. */
@RunWith(RobolectricTestRunner.class)
public class PipeEditorTest {
	File sd, pipeData;

	/**
	 * Every test starts in a new logged-in process with a Dropbox folder "Photos" and a local
	 * "DCIM", so both browsers have a folder to enter.
	 */
	@Before
	public void setUp() throws Exception {
		Host.freshProcess();
		new File(Host.startDropbox(), "Photos").mkdirs();
		Host.savedLogin();
		sd = Environment.getExternalStorageDirectory();
		new File(sd, "DCIM").mkdirs();
		pipeData = new File(Host.app().getFilesDir(), "PipeData2");
	}

	@Test
	public void addPipe() throws Exception {
		Host.launch();
		// With no pipes saved, main sets no alarm, so the alarm checked after Save must come from
		// the new pipe.
		assertEquals(null, shadowOf(alarms()).getNextScheduledAlarm());
		activitypipe p = openAdd();
		p._etpipename.getObject().setText("Camera upload");
		// Index 1 is an upload: the source browser then opens on local storage and the destination
		// browser on Dropbox.
		p._spntype.getObject().setSelection(1);
		pick(p._btnsource, "DCIM");
		pick(p._btndest, "Photos");
		assertEquals("local:/" + sd + "/DCIM", p._lblsource.getText());
		assertEquals("dropbox://Photos", p._lbldest.getText());
		// The presets button opens a list, and the "Pictures" answer is what fills the filter
		// asserted below.
		Host.answerItem("Pictures");
		click(p._btnpresets);
		assertEquals("*.jpg;*.png;*.bmp;*.gif", p._etfilefilter.getText());
		click(p._rbonewaysync);
		answerTime(7, 45);
		// Clicking the weekly time label opens the time dialog armed just above; the label then
		// reads "07:45".
		click(p._lblborder2);
		assertEquals("07:45", p._etweekly.getText());
		// Index 5 shows as Friday on main and in the alarm's day of week.
		p._spnweekday.getObject().setSelection(5);
		click(p._rb3);
		// An empty file size does not block saving.
		p._etfilesize.getObject().setText("");
		Host.click("Save");

		assertTrue(Host.top() instanceof main);
		assertTrue(Host.screen(), Host.screen().contains("Camera upload\nUpload: local:/" + sd + "/DCIM -> dropbox://Photos\nWeekly on Friday at 07:45"));
		List<String> file = Files.readAllLines(pipeData.toPath());
		// The file starts with "1" and then the pipe's name, the same layout writePipe uses.
		assertEquals("1", file.get(0));
		assertEquals("Camera upload", file.get(1));
		assertTrue(file.toString(), file.containsAll(List.of("OneWaySync", "*.jpg", "*.gif", sd + "/DCIM", "/Photos")));
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(shadowOf(alarms()).getNextScheduledAlarm().triggerAtTime);
		assertEquals(Calendar.FRIDAY, at.get(Calendar.DAY_OF_WEEK));
		assertEquals(7 * 60 + 45, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
		// a new process reads the pipe back from PipeData2
		Host.freshProcess();
		Host.launch();
		assertTrue(Host.screen(), Host.screen().contains("Camera upload\nUpload: local:/" + sd + "/DCIM -> dropbox://Photos\nWeekly on Friday at 07:45"));
	}

	/**
	 * The saved "Photos" pipe makes the duplicate-name check fire near the end of the sequence.
	 */
	@Test
	public void saveRefusesIncompletePipes() throws Exception {
		writePipe();
		Host.launch();
		activitypipe p = openAdd();
		assertEquals(List.of("Please select a Source folder"), save());
		// With no folder given, pick chooses the browser's starting folder, which is remote or
		// local depending on the type selected when the button is pressed. Later type changes keep
		// the labels, which is how each storage-side message below is reached.
		pick(p._btnsource, null);
		assertEquals(List.of("Please select a Destination folder"), save());
		type(p, 1);
		pick(p._btndest, null);
		assertEquals(List.of("For an upload pipe, the Source Directory must be on local storage.\nPlease select Source directory again."), save());
		type(p, 0);
		assertEquals(List.of("For a download pipe, the Destination Directory must be on local storage.\nPlease select Destination directory again."), save());
		type(p, 1);
		pick(p._btnsource, null);
		type(p, 0);
		assertEquals(List.of("For a download pipe, the Source Directory must be on the remote Dropbox.\nPlease select Source directory again."), save());
		pick(p._btndest, null);
		type(p, 1);
		assertEquals(List.of("For an upload pipe, the Destination Directory must be on the remote Dropbox.\nPlease select Destination directory again."), save());
		type(p, 0);
		pick(p._btnsource, null);
		assertEquals(List.of("Please select how you would like to schedule the pipe transfers."), save());
		// Choosing daily or weekly without setting a time gives its own message, so each radio is
		// tried before falling back to hourly.
		click(p._rb2);
		assertEquals(List.of("Please select what time you would like to schedule transfers every day"), save());
		click(p._rb3);
		assertEquals(List.of("Please select what time and day you would like to schedule transfers every week"), save());
		click(p._rb1);
		p._ethours.getObject().setText("two");
		assertEquals(List.of("Number of hours/minutes entered is not a valid number."), save());
		p._ethours.getObject().setText("0");
		assertEquals(List.of("Number of hours/minutes cannot be set to zero"), save());
		// "00" is also refused as zero, so the check works on the number and not on the text "0".
		p._ethours.getObject().setText("00");
		assertEquals(List.of("Number of hours/minutes cannot be set to zero"), save());
		p._ethours.getObject().setText("10");
		// Index 1 makes the unit minutes, so main later shows "Every 10 minutes".
		p._spnhrs.getObject().setSelection(1);
		String battery = "Scheduling transfers too frequently can drain battery.\nDo you want to continue?";
		// Neutral on the battery warning ends the save, so no further message appears.
		assertEquals(List.of(battery), save(BUTTON_NEUTRAL));
		// Positive on the warning lets validation go on to the name check, so the warning comes
		// before the name check.
		assertEquals(List.of(battery, "Please enter a name for the pipe.\nThis can be anyname you wish to identify it with."),
				save(BUTTON_POSITIVE, BUTTON_POSITIVE));
		p._etpipename.getObject().setText("Photos");
		assertEquals(List.of(battery, "Please select how you want the files to be Copied/Moved/Synced."), save(BUTTON_POSITIVE, BUTTON_POSITIVE));
		click(p._rbcopy);
		assertEquals(List.of(battery, "This pipe name is already in use."), save(BUTTON_POSITIVE, BUTTON_POSITIVE));
		// A duplicate name keeps the editor open.
		assertTrue(Host.top() == p);
		p._etpipename.getObject().setText("Photos 2");
		assertEquals(List.of(battery), save(BUTTON_POSITIVE));
		assertTrue(Host.top() instanceof main);
		assertTrue(Host.screen(), Host.screen().contains("Photos 2\nDownload: dropbox:// -> local:/" + sd + "\nEvery 10 minutes"));
	}

	@Test
	public void editPipe() throws Exception {
		writePipe();
		Host.launch();
		List<String> warning = new ArrayList<>();
		// The external-app warning opens as soon as the row is clicked, so its answer is armed
		// first.
		arm(warning, new int[] {BUTTON_POSITIVE}, 0);
		Host.click("Photos");
		assertTrue(warning.get(0).startsWith("This pipe has been created by an external app."));
		activitypipe p = activitypipe.mostCurrent;
		assertEquals("Photos", p._etpipename.getText());
		assertEquals(0, p._spntype.getSelectedIndex());
		assertEquals("dropbox://Photos", p._lblsource.getText());
		assertEquals("local:/" + sd + "/Pictures", p._lbldest.getText());
		assertTrue(p._rbcopyrev.getChecked() && !p._rbcopy.getChecked());
		assertEquals("*.jpg;*.png;", p._etfilefilter.getText());
		assertEquals(2, p._spnlg.getSelectedIndex());
		assertEquals("5", p._etfilesize.getText());
		assertEquals("MB", p._spnsize.GetItem(p._spnsize.getSelectedIndex()));
		assertTrue(p._rb3.getChecked());
		// 48600000 ms in writePipe is 13.5 hours, so the field starts with 13:30.
		assertTrue(p._etweekly.getText(), p._etweekly.getText().startsWith("13:30"));
		assertEquals(3, p._spnweekday.getSelectedIndex());
		// BETA: the advanced boxes show the pipe's options but cannot be changed
		for (ViewWrapper<?> box : new ViewWrapper<?>[] {p._chkrecurse, p._chkflatten, p._chkcontents}) {
			assertFalse(box.getObject().isEnabled());
		}
		assertFalse(((CheckBox) p._chkrecurse.getObject()).isChecked());
		assertTrue(((CheckBox) p._chkflatten.getObject()).isChecked() && ((CheckBox) p._chkcontents.getObject()).isChecked());

		p._etpipename.getObject().setText("Holiday photos");
		click(p._rbmove);
		answerTime(6, 15);
		click(p._lblborder1);
		click(p._rb2);
		Host.click("Save");
		assertTrue(Host.top() instanceof main);
		String screen = Host.screen();
		assertTrue(screen, screen.contains("Holiday photos\nDownload: dropbox://Photos -> local:/" + sd + "/Pictures\nDaily at 06:15"));
		// The check is case sensitive, so "Holiday photos\n" does not match and only the old
		// "Photos" row would.
		assertFalse(screen, screen.contains("Photos\n"));
		// what the editor does not show (last run, its result, the other app's callback) is kept
		assertTrue(screen, screen.contains(": successful"));
		List<String> file = Files.readAllLines(pipeData.toPath());
		// The first six lines keep the old flag, options and callback; only the name changed.
		assertEquals(List.of("1", "Holiday photos", "false", "(Recurse=False)(Flatten=True)(ContentsOnly=True)", "(Recurse=False)", "com.other.DONE"),
				file.subList(0, 6));
		// Daily at 06:15 is stored as 6.25 × 3600000 = 22500000 ms.
		assertTrue(file.toString(), file.containsAll(List.of("Move", "22500000", "*.jpg", "*.png", "MB")));
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(shadowOf(alarms()).getNextScheduledAlarm().triggerAtTime);
		assertEquals(6 * 60 + 15, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
	}

	/** A download pipe "Photos" as PipeData2 holds it, saved by an external app. */
	private void writePipe() throws Exception {
		// The parent of pipeData is the app's files directory, so this writes PipeData2 in place
		// before main loads it.
		Host.write(pipeData.getParentFile(), "PipeData2", String.join("\n", "1", "Photos", "false",
				"(Recurse=False)(Flatten=True)(ContentsOnly=True)", "(Recurse=False)", "com.other.DONE", "false", "true", sd + "/Pictures",
				"false", "0", "1700000000000", "0", "CopyRev", "0", "false", "2", "/Photos", "true", "0", "1", "0", "0", "0", "3",
				"48600000", "5", "MB", "2", "*.jpg", "*.png", "2") + "\n");
	}

	/**
	 * A plain AlarmManager; callers wrap it with shadowOf to read scheduled alarms.
	 */
	private static AlarmManager alarms() {
		return (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
	}

	static activitypipe openAdd() {
		Host.menu("Add pipe");
		assertTrue(Host.top() instanceof activitypipe);
		return activitypipe.mostCurrent;
	}

	static void click(ViewWrapper<?> v) {
		v.getObject().performClick();
		// Settling runs the work the click posted, such as opening another activity or a dialog,
		// before the caller checks the result.
		Host.settle();
	}

	private static void type(activitypipe p, int index) {
		p._spntype.getObject().setSelection(index);
	}

	/** Opens the folder browser with b, goes into folder (if any) and chooses the folder shown. */
	static void pick(ViewWrapper<?> b, String folder) {
		click(b);
		assertTrue(Host.top() instanceof activitybrowser);
		if (folder != null) {
			ListView lv = activitybrowser.mostCurrent._lv.getObject();
			// The browser lists folders after it opens, so the test waits for the item and then
			// for the path label before selecting.
			Host.waitFor(() -> shadowOf(lv).findIndexOfItemContainingText(folder) >= 0);
			shadowOf(lv).clickFirstItemContainingText(folder);
			Host.waitFor(() -> activitybrowser.mostCurrent._lblpath.getObject().getText().toString().endsWith(folder));
		}
		Host.click("Select this folder");
		assertTrue(Host.top() instanceof activitypipe);
	}

	/** The user sets the time dialog to hh:mm and presses Done. */
	private static void answerTime(int hh, int mm) {
		// Registers the answer for the next dialog, which the caller's following click opens.
		Host.answer(d -> {
			TimePicker tp = Host.find(d.getWindow().getDecorView(), TimePicker.class).get(0);
			tp.setHour(hh);
			tp.setMinute(mm);
			((AlertDialog) d).getButton(BUTTON_POSITIVE).performClick();
		});
	}

	/** Presses Save; the message boxes it opens are answered with buttons, their messages returned. */
	private static List<String> save(int... buttons) {
		List<String> said = new ArrayList<>();
		// With no buttons given, a single positive answer covers the one message box a failed save
		// shows.
		arm(said, buttons.length == 0 ? new int[] {BUTTON_POSITIVE} : buttons, 0);
		Host.click("Save");
		return said;
	}

	private static void arm(List<String> said, int[] buttons, int k) {
		if (k < buttons.length)
			Host.answer(d -> {
				// The message is recorded and the next answer armed before the button is pressed,
				// because pressing it can open the next box at once; k stops the chain after
				// buttons.length boxes.
				said.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
				arm(said, buttons, k + 1);
				((AlertDialog) d).getButton(buttons[k]).performClick();
			});
	}
}
