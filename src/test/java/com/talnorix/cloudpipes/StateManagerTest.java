package com.talnorix.cloudpipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** statemanager: activitypipe's view state and the folder settings across a recreate. */
@RunWith(RobolectricTestRunner.class)
public class StateManagerTest {
	@Test
	public void viewStateAndSettings() throws Exception {
		Host.freshProcess();
		Host.startDropbox();
		Host.savedLogin();
		String dcim = "local:/" + new File(Environment.getExternalStorageDirectory(), "DCIM");
		new File(dcim.substring(7)).mkdirs();
		Host.launch();
		activitypipe p = PipeEditorTest.openAdd();
		p._etpipename.getObject().setText("Music");
		p._spntype.getObject().setSelection(1);
		PipeEditorTest.click(p._rbmove);
		PipeEditorTest.click(p._rb1);
		p._ethours.getObject().setText("3");
		PipeEditorTest.pick(p._btnsource, "DCIM");

		// the system recreates the screen (e.g. on rotation): the new one shows what the user entered
		Host.stack.get(Host.stack.size() - 1).recreate();
		Host.settle();
		activitypipe q = activitypipe.mostCurrent;
		assertNotSame(p, q);
		assertEquals("Music", q._etpipename.getText());
		assertEquals(1, q._spntype.getSelectedIndex());
		assertTrue(q._rbmove.getChecked() && q._rb1.getChecked() && !q._rbcopy.getChecked());
		assertEquals("3", q._ethours.getText());
		assertEquals(dcim, q._lblsource.getText());
		assertEquals("Please select destination folder", q._lbldest.getText());

		// settings: keys in any case, "" when absent; settings and states are read back from disk by a new process
		assertEquals(dcim, statemanager._getsetting(q.activityBA, "SRC"));
		assertEquals("", statemanager._getsetting(q.activityBA, "Other"));
		q._etpipename.getObject().setText("Changed");
		statemanager._process_globals();
		assertEquals(dcim, statemanager._getsetting(q.activityBA, "src"));
		assertTrue(statemanager._restorestate(q.activityBA, q._activity, "activityPipe", 0));
		assertEquals("Music", q._etpipename.getText());

		// a state saved longer ago than the minutes given is not restored (0 means no limit)
		q._etpipename.getObject().setText("Changed");
		@SuppressWarnings("unchecked")
		List<Object> saved = (List<Object>) statemanager._states.Get("activitypipe");
		saved.set(0, anywheresoftware.b4a.keywords.DateTime.getNow() - 61 * 60000L);
		assertFalse(statemanager._restorestate(q.activityBA, q._activity, "activityPipe", 60));
		assertEquals("Changed", q._etpipename.getText());
		saved.set(0, anywheresoftware.b4a.keywords.DateTime.getNow() - 59 * 60000L);
		assertTrue(statemanager._restorestate(q.activityBA, q._activity, "activityPipe", 60));
		assertEquals("Music", q._etpipename.getText());

		// the user closing the screen drops the state: the next new pipe starts empty
		Host.click("Cancel");
		assertFalse(statemanager._restorestate(q.activityBA, q._activity, "activityPipe", 0));
		activitypipe r = PipeEditorTest.openAdd();
		assertEquals("", r._etpipename.getText());
		assertEquals("Please select source folder", r._lblsource.getText());
		assertEquals(0, r._spntype.getSelectedIndex());
	}
}
