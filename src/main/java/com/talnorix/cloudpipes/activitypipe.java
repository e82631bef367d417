/*
 * Shows a form for adding or editing one transfer pipe and, on Save, writes the result into
 * db._droppipes. A pipe here is a folder pair with a direction, an operation, name and size
 * filters, a schedule and advanced flags. The static fields _edtpipe, _addmode, _editmode and
 * _editindex are shared with other modules: _activity_create fills the form from _edtpipe or puts
 * defaults into it, and _savepipe validates the form, copies it back and then adds or replaces the
 * list entry. Folder picking goes through activitybrowser: a button click sets _selectmode and
 * starts the browser, and _activity_resume reads the browser's returned path into the source or
 * destination label. The Android lifecycle runs in a fixed order: onCreate, then WaitForLayout
 * polls until the layout has a size, then afterFirstLayout raises the globals, activity_create and
 * activity_resume events in turn.
 */
package com.talnorix.cloudpipes;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ViewWrapper;

import com.quavavia.id.id;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Static event subs reach the live instance's views through mostCurrent, so they only work while
 * an instance is current. The Android callbacks turn lifecycle and input into named events through
 * processBA.
 */
public class activitypipe extends Activity implements B4AActivity{
	/**
	 * Set in onCreate and onResume and cleared in onPause. afterFirstLayout and ResumeMessage
	 * compare against it so callbacks for an instance that has been replaced do nothing.
	 */
	public static activitypipe mostCurrent;
	/**
	 * Reset to false by each onCreate and set true once WaitForLayout sees a measured layout; it
	 * stops a second run of the poll from calling afterFirstLayout again.
	 */
	static boolean afterFirstLayout;
	/**
	 * True only until the first activity_create has run. It chooses between building processBA and
	 * finishing a stale previous instance, and it is passed to activity_create as _firsttime.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Process-wide event dispatcher, built on the first onCreate and kept across instances; events
	 * are raised on it by sub name.
	 */
	public static BA processBA;
	/**
	 * Per-instance dispatcher that exists only after afterFirstLayout; onResume uses its null
	 * state to tell a first resume from a later one.
	 */
	BA activityBA;
	ActivityWrapper _activity;
	ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = false;
    /**
     * Weak reference to an instance that paused without finishing; the next onCreate finishes it
     * so only one copy stays on the stack. onDestroy clears it.
     */
    public static WeakReference<Activity> previousOne;
	/**
	 * Cached subExists result for activity_keypress; null means not yet looked up, so the lookup
	 * runs once per instance.
	 */
	private Boolean onKeySubExist = null;
	private Boolean onKeyUpSubExist = null;
    /**
     * The pipe the form is working on. In add mode _activity_create fills it with defaults.
     * _savepipe replaces it with a fresh copy before copying the form fields into it.
     */
    public static dpservice._pipetype _edtpipe = null;
/**
 * Set true after a successful Save and false on Cancel.
 */
public static boolean _updated = false;
/**
 * With _editindex, makes Save remove the entry at that index from db._droppipes and append the
 * edited copy, so an edited pipe ends up at the end of the list.
 */
public static boolean _editmode = false;
public static int _editindex = 0;
/**
 * When true, Save checks the name against every pipe in the list and appends a new entry. When
 * false, _activity_create fills the form from _edtpipe instead of setting defaults.
 */
public static boolean _addmode = false;
/**
 * Holds "Source" or "Dest", set by the folder buttons; _activity_resume uses it to choose which
 * label gets the path returned by the browser.
 */
public static String _selectmode = "";
/**
 * Chooses in _customlv_itemclick whether a clicked entry is listed from local storage or from the
 * cached Dropbox listing.
 */
public static boolean _lvlocal = false;
/**
 * Last value clicked in _customlv. This field and _dbretpath are static but are accessed through
 * mostCurrent.
 */
public static String _retpath = "";
public static String _dbretpath = "";
/**
 * Copy of the loaded pipe's AdvancedH. A non-empty value triggers the external-app warning, and
 * Save writes it back unchanged.
 */
public static String _advh = "";
public Common __c = null;
/**
 * View wrappers are created empty in _globals. The LoadLayout call in _svlayout binds most of them
 * to the "actPipe" layout, while _pnlfooter, _cmdok, _cmdcncl, _sv, _customlv, _ab and the three
 * advanced checkboxes are initialized in code.
 */
public anywheresoftware.b4a.objects.ScrollViewWrapper _sv = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btndest = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnsource = null;
public anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper _chkcopy = null;
public anywheresoftware.b4a.objects.EditTextWrapper _etpipename = null;
public anywheresoftware.b4a.objects.SpinnerWrapper _spntype = null;
public anywheresoftware.b4a.objects.LabelWrapper _label1 = null;
public anywheresoftware.b4a.objects.LabelWrapper _label2 = null;
public anywheresoftware.b4a.objects.LabelWrapper _lbldest = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblhdrdest = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblhdrname = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblhdrsource = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblhdrtype = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblpipename = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblsource = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnlmain = null;
public anywheresoftware.b4a.objects.CompoundButtonWrapper.RadioButtonWrapper _rb1 = null;
public anywheresoftware.b4a.objects.CompoundButtonWrapper.RadioButtonWrapper _rb2 = null;
public anywheresoftware.b4a.objects.CompoundButtonWrapper.RadioButtonWrapper _rb3 = null;
public anywheresoftware.b4a.objects.CompoundButtonWrapper.RadioButtonWrapper _rb4 = null;
public anywheresoftware.b4a.objects.SpinnerWrapper _spnhrs = null;
public anywheresoftware.b4a.objects.EditTextWrapper _etfilefilter = null;
public anywheresoftware.b4a.objects.SpinnerWrapper _spnlg = null;
public anywheresoftware.b4a.objects.SpinnerWrapper _spnsize = null;
public anywheresoftware.b4a.objects.ListViewWrapper _customlv = null;
public anywheresoftware.b4a.objects.CompoundButtonWrapper.RadioButtonWrapper _rbcopy = null;
public anywheresoftware.b4a.objects.CompoundButtonWrapper.RadioButtonWrapper _rbmove = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnlfilter = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnloperation = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnlschedule = null;
public anywheresoftware.b4a.objects.EditTextWrapper _eteveryday = null;
public anywheresoftware.b4a.objects.EditTextWrapper _etfilesize = null;
public anywheresoftware.b4a.objects.EditTextWrapper _ethours = null;
public anywheresoftware.b4a.objects.EditTextWrapper _etweekly = null;
public anywheresoftware.b4a.objects.SpinnerWrapper _spnweekday = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblcatfilter = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblcatschedule = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblcatoperation = null;
public anywheresoftware.b4a.objects.LabelWrapper _label7 = null;
public anywheresoftware.b4a.objects.LabelWrapper _label3 = null;
public anywheresoftware.b4a.objects.LabelWrapper _label4 = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblcatdest = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblcatsource = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblborder1 = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblborder2 = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnpresets = null;
public anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper _chkrecurse = null;
public anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper _chkflatten = null;
public anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper _chkcontents = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnlfooter = null;
public anywheresoftware.b4a.objects.ButtonWrapper _cmdok = null;
public anywheresoftware.b4a.objects.ButtonWrapper _cmdcncl = null;
/**
 * Both bitmaps are loaded from assets in _globals, which runs before activity_create uses _ic_back
 * for the home action and _cpicon32 in dialogs.
 */
public anywheresoftware.b4a.objects.drawable.BitmapDrawable _ic_back = null;
public anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _cpicon32 = null;
public anywheresoftware.b4a.objects.CompoundButtonWrapper.RadioButtonWrapper _rbcopyrev = null;
public anywheresoftware.b4a.objects.CompoundButtonWrapper.RadioButtonWrapper _rbonewaysync = null;
/**
 * Initialized with the event prefix "AB", so its actions raise _ab_itemclicked.
 */
public de.amberhome.SimpleActionBar.ActionBarWrapper _ab = null;
/**
 * References to the app's other modules; the subs here reach them through mostCurrent.
 */
public main _main = null;
public dpservice _dpservice = null;
public db _db = null;
public httputils _httputils = null;
public httputilsservice _httputilsservice = null;
public activitybrowser _activitybrowser = null;
public filehelper _filehelper = null;
public activitylogin _activitylogin = null;
public actsettings _actsettings = null;
public actabout _actabout = null;
public metadataservice _metadataservice = null;
public synchelper _synchelper = null;
public activityintenthandler _activityintenthandler = null;
public permissionhelper _permissionhelper = null;
public activityplugins _activityplugins = null;
public activityshortcuthandler _activityshortcuthandler = null;
public statemanager _statemanager = null;
public modtransferlist _modtransferlist = null;
public serviceintenthandler _serviceintenthandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFirst) {
			processBA = new BA(getApplicationContext(), null, null, "com.talnorix.cloudpipes",
					"com.talnorix.cloudpipes.activitypipe");
			processBA.loadHtSubs(getClass());
			BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
		} else if (previousOne != null) {
			Activity previous = previousOne.get();
			if (previous != null && previous != this) {
				BA.LogInfo("Killing previous instance (activitypipe).");
				previous.finish();
			}
		}
		// Android requires requestFeature before content is added, so this must stay ahead of
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mostCurrent = this;
		// Drops the shared reference to the old activity BA, so nothing uses it before
		// afterFirstLayout installs the new one.
		processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
		// View sizes are unknown until the first layout pass, so WaitForLayout retries every 5 ms
		// until the layout has a width.
		BA.handler.postDelayed(new WaitForLayout(), 5L);
	}

	/**
	 * Runs once the layout is measured. It builds the activity BA, runs process globals and
	 * instance globals, raises activity_create and then activity_resume, and finally asks for the
	 * options menu to be rebuilt.
	 */
	private void afterFirstLayout() {
		// A newer instance may have become current during the layout wait; this one then stops
		// here.
		if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "com.talnorix.cloudpipes",
				"com.talnorix.cloudpipes.activitypipe");
		processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
		// Restarts view id numbering for the views this instance creates.
		ViewWrapper.lastId = 0;
		_activity = new ActivityWrapper(activityBA, "activity");
		Msgbox.isDismissing = false;
		// In shell mode the SHELL event is raised on the first creation only, then CREATE with
		// this instance's objects, and the activity wrapper is reinitialized for the shell.
		if (BA.shellMode) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "com.talnorix.cloudpipes.activitypipe", processBA,
					activityBA, _activity, Common.Density);
			_activity.reinitializeForShell(activityBA, "activity");
		}
		// Order matters: process globals first, then the globals sub, which creates the view
		// wrappers that activity_create dereferences.
		initializeProcessGlobals();
		initializeGlobals();
		BA.LogInfo("** Activity (activitypipe) Create, isFirst = " + isFirst + " **");
		processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		// Cleared only after activity_create has seen true, so every later instance takes the
		// previous-instance branch in onCreate.
		isFirst = false;
		// mostCurrent may have changed while activity_create ran; if so, this instance skips its
		// resume.
		if (this != mostCurrent)
			return;
		processBA.setActivityPaused(false);
		BA.LogInfo("** Activity (activitypipe) Resume **");
		processBA.raiseEvent(null, "activity_resume");
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				// invalidateOptionsMenu exists from API 11; calling it by reflection keeps the
				// call from linking on older systems, and it makes menu items added during create
				// appear.
				Activity.class.getMethod("invalidateOptionsMenu").invoke(this, (Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (menuItems == null)
			return false;
		for (B4AMenuItem b4aItem : menuItems) {
			MenuItem menuItem = menu.add(b4aItem.title);
			if (b4aItem.drawable != null)
				menuItem.setIcon(b4aItem.drawable);
			if (Build.VERSION.SDK_INT >= 11) {
				try {
					if (b4aItem.addToBar) {
						// MenuItem.SHOW_AS_ACTION_IF_ROOM, set by reflection for older SDKs
						MenuItem.class.getMethod("setShowAsAction", int.class).invoke(menuItem, 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			menuItem.setOnMenuItemClickListener(new B4AMenuItemsClickListener(b4aItem.eventName.toLowerCase(BA.cul)));
		}
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (processBA.subExists("activity_windowfocuschanged"))
			processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
	}

	/**
	 * Returns the class itself, the same kind of object that _selectfolder passes to StartActivity
	 * through _activitybrowser.getObject().
	 */
	public static Class<?> getObject() {
		return activitypipe.class;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			if (keyCode == KeyEvent.KEYCODE_BACK && Build.VERSION.SDK_INT >= 18) {
				HandleKeyDelayed delayed = new HandleKeyDelayed();
				delayed.kc = keyCode;
				BA.handler.post(delayed);
				return true;
			}
			if (new HandleKeyDelayed().runDirectly(keyCode))
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			Boolean handled = (Boolean) processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (handled == null || handled)
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onNewIntent(Intent intent) {
		setIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (_activity == null)
			return;
		Msgbox.dismiss(true);
		BA.LogInfo("** Activity (activitypipe) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
		processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
		processBA.setActivityPaused(true);
		mostCurrent = null;
		if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
		Msgbox.isDismissing = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		previousOne = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		mostCurrent = this;
		Msgbox.isDismissing = false;
		if (activityBA != null) {
			BA.handler.post(new ResumeMessage(mostCurrent));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		processBA.onActivityResult(requestCode, resultCode, data);
	}

	private static void initializeGlobals() {
		// Raises the "globals" sub, which runs _globals and creates this instance's view wrappers.
		processBA.raiseEvent2(null, true, "globals", false, (Object[]) null);
	}

	/**
	 * Calls main.initializeProcessGlobals by reflection; any failure is rethrown unchecked, so
	 * activity creation stops instead of running on uninitialized globals.
	 */
	public static void initializeProcessGlobals() {
		try {
			Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals")
					.invoke(null, (Object[]) null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

/**
 * Id 0 is the home action added in activity_create. It closes the form without saving and leaves
 * the mode flags and _updated as they were, unlike Cancel.
 */
public static String  _ab_itemclicked(int _itemid) throws Exception{
switch (_itemid) {
case 0: {
mostCurrent._activity.Finish();
 break; }
}
;
return "";
}
/**
 * Builds the screen in a fixed order: action bar, shadow, footer and buttons, scroll view with the
 * loaded layout, then spinner items and widths. It then fills the form from _edtpipe or stores
 * defaults in it, and finally restores any saved state.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
anywheresoftware.b4a.objects.PanelWrapper _actionbarshadow1 = null;
dpservice._filtertype _tmpfilter = null;
String _filterstr = "";
int _i = 0;
long _starttime = 0L;
long _starttime2 = 0L;
long _starttime3 = 0L;
mostCurrent._activity.setTitle("Pipe");
mostCurrent._filehelper._tiledbackground(mostCurrent.activityBA,mostCurrent._activity);
mostCurrent._ab.Initialize(mostCurrent.activityBA,"AB");
mostCurrent._ab.setTitle("Add Pipe");
mostCurrent._filehelper._abcolors(mostCurrent.activityBA,mostCurrent._ab);
mostCurrent._ab.setActionWidth(anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (22)));
mostCurrent._ab.AddHomeAction((int) (0),(android.graphics.drawable.Drawable)(mostCurrent._ic_back.getObject()));
// The action bar takes the top 42 dip across the full width; the shadow strip below starts at 42
// dip and is 5 dip tall.
mostCurrent._activity.AddView((android.view.View)(mostCurrent._ab.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (42)));
// shadow strip under the action bar
_actionbarshadow1 = new anywheresoftware.b4a.objects.PanelWrapper();
_actionbarshadow1.Initialize(mostCurrent.activityBA,"");
mostCurrent._activity.AddView((android.view.View)(_actionbarshadow1.getObject()),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (42)),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (5)));
_actionbarshadow1.setBackground((android.graphics.drawable.Drawable)(mostCurrent._filehelper._loadsystemdrawable(mostCurrent.activityBA,"code_lock_bottom")));
mostCurrent._pnlfooter.Initialize(mostCurrent.activityBA,"");
// The footer starts 50 dip above the bottom and is 49 dip tall, which leaves a 1 dip gap. Example
// at density 1 with height 800: top 750, height 49.
mostCurrent._activity.AddView((android.view.View)(mostCurrent._pnlfooter.getObject()),(int) (0),(int) (mostCurrent._activity.getHeight()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (50))),mostCurrent._activity.getWidth(),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (49)));
mostCurrent._pnlfooter.setColor(anywheresoftware.b4a.keywords.Common.Colors.Gray);
mostCurrent._cmdok.Initialize(mostCurrent.activityBA,"cmdok");
mostCurrent._cmdcncl.Initialize(mostCurrent.activityBA,"cmdcncl");
// The two buttons split the footer. With a 480 px footer at density 1, Save spans 2 to 239 (width
// 240-3=237) and Cancel spans 241 to 477 (left 240+1, width 240-4=236).
mostCurrent._pnlfooter.AddView((android.view.View)(mostCurrent._cmdok.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (7)),(int) (mostCurrent._pnlfooter.getWidth()/(double)2-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (3))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (42)));
mostCurrent._pnlfooter.AddView((android.view.View)(mostCurrent._cmdcncl.getObject()),(int) (mostCurrent._pnlfooter.getWidth()/(double)2+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (1))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (7)),(int) (mostCurrent._pnlfooter.getWidth()/(double)2-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (4))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (42)));
mostCurrent._sv.Initialize(mostCurrent.activityBA,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (1020)));
// The scroll view fills the space between action bar and footer, so the footer must already be
// sized when this runs.
mostCurrent._activity.AddView((android.view.View)(mostCurrent._sv.getObject()),(int) (0),mostCurrent._ab.getHeight(),mostCurrent._activity.getWidth(),(int) (mostCurrent._activity.getHeight()-mostCurrent._pnlfooter.getHeight()-mostCurrent._ab.getHeight()));
// Must come after the scroll view is added and before the sizing below, which uses views that only
// exist once the layout is loaded.
_svlayout();
mostCurrent._cmdok.setText("Save");
mostCurrent._cmdcncl.setText("Cancel");
// Item order is relied on. For _spntype, index 0 (Download) and 1 (Upload) are tested by the
// folder buttons and by the edit path.
mostCurrent._spntype.Add("Download");
mostCurrent._spntype.Add("Upload");
// The selected index is stored as Type0HrMin (0 hours, 1 minutes), and _savepipe tests index 1 for
// the battery prompt.
mostCurrent._spnhrs.Add("Hours");
mostCurrent._spnhrs.Add("Minutes");
// The index here is stored as fSizeOp and restored by index, so reordering these items changes the
// meaning of saved pipes.
mostCurrent._spnlg.Add("None");
mostCurrent._spnlg.Add("Less than");
mostCurrent._spnlg.Add("Greater than");
mostCurrent._spnlg.Add("Equals");
// The item text is stored as fFileUnit and matched by text in the edit path.
mostCurrent._spnsize.Add("bytes");
mostCurrent._spnsize.Add("KB");
mostCurrent._spnsize.Add("MB");
mostCurrent._spnsize.Add("GB");
// The index is stored as Type2Day, so 0 means Sunday and 6 Saturday.
mostCurrent._spnweekday.AddAll(anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"}));
mostCurrent._pnlmain.setWidth(mostCurrent._activity.getWidth());
mostCurrent._pnlfilter.setWidth(mostCurrent._activity.getWidth());
mostCurrent._pnloperation.setWidth(mostCurrent._activity.getWidth());
mostCurrent._pnlschedule.setWidth(mostCurrent._activity.getWidth());
mostCurrent._etpipename.setWidth((int) (mostCurrent._activity.getWidth()-mostCurrent._etpipename.getLeft()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (20))));
mostCurrent._spntype.setWidth((int) (mostCurrent._activity.getWidth()-mostCurrent._spntype.getLeft()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (20))));
mostCurrent._lblcatsource.setWidth(mostCurrent._activity.getWidth());
// The button's left edge is the activity width minus its own width plus 2 dip, so it overhangs the
// right edge by 2 dip. The label next to it gets the remaining width minus 2 dip.
mostCurrent._btnsource.setLeft((int) (mostCurrent._activity.getWidth()-mostCurrent._btnsource.getWidth()+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2))));
mostCurrent._lblsource.setWidth((int) (mostCurrent._activity.getWidth()-mostCurrent._btnsource.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2))));
mostCurrent._lblcatdest.setWidth(mostCurrent._activity.getWidth());
mostCurrent._btndest.setLeft((int) (mostCurrent._activity.getWidth()-mostCurrent._btndest.getWidth()+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2))));
mostCurrent._lbldest.setWidth((int) (mostCurrent._activity.getWidth()-mostCurrent._btndest.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2))));
mostCurrent._lblcatoperation.setWidth(mostCurrent._activity.getWidth());
mostCurrent._label7.setWidth((int) (mostCurrent._activity.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10))));
mostCurrent._lblcatfilter.setWidth(mostCurrent._activity.getWidth());
mostCurrent._label4.setWidth((int) (mostCurrent._activity.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10))));
mostCurrent._btnpresets.setLeft((int) (mostCurrent._activity.getWidth()-mostCurrent._btnpresets.getWidth()+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (1))));
// The filter field runs from its own left edge to the presets button, which sits 1 dip past the
// right edge.
mostCurrent._etfilefilter.setWidth((int) (mostCurrent._activity.getWidth()-mostCurrent._btnpresets.getWidth()-mostCurrent._etfilefilter.getLeft()+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2))));
mostCurrent._lblcatschedule.setWidth(mostCurrent._activity.getWidth());
mostCurrent._label3.setWidth((int) (mostCurrent._activity.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10))));
mostCurrent._etfilefilter.setSingleLine(anywheresoftware.b4a.keywords.Common.True);
// TYPE_NULL stops typing, so these fields get text only from the time dialogs opened by their
// click handlers.
mostCurrent._eteveryday.setInputType(android.text.InputType.TYPE_NULL);
mostCurrent._etweekly.setInputType(android.text.InputType.TYPE_NULL);
mostCurrent._eteveryday.setGravity(anywheresoftware.b4a.keywords.Common.Bit.Or(anywheresoftware.b4a.keywords.Common.Gravity.CENTER_HORIZONTAL,anywheresoftware.b4a.keywords.Common.Gravity.CENTER_VERTICAL));
mostCurrent._etweekly.setGravity(anywheresoftware.b4a.keywords.Common.Bit.Or(anywheresoftware.b4a.keywords.Common.Gravity.CENTER_HORIZONTAL,anywheresoftware.b4a.keywords.Common.Gravity.CENTER_VERTICAL));
mostCurrent._customlv.Initialize(mostCurrent.activityBA,"customLV");
mostCurrent._customlv.setColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
mostCurrent._customlv.setScrollingBackgroundColor(anywheresoftware.b4a.keywords.Common.Colors.Black);
// Moves the first text line of every two-line item 10 dip down.
mostCurrent._customlv.getTwoLinesAndBitmap().Label.setTop(anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)));
// Edit path: the form is filled from the existing _edtpipe.
if (anywheresoftware.b4a.keywords.Common.Not(_addmode)) { 
mostCurrent._etpipename.setText(_edtpipe.Name);
if (_edtpipe.TaskType==mostCurrent._db._c_download) { 
mostCurrent._spntype.setSelectedIndex((int) (0));
mostCurrent._lblsource.setText("dropbox:/"+_edtpipe.SourcePath);
mostCurrent._lbldest.setText("local:/"+_edtpipe.DestPath);
 }else {
mostCurrent._spntype.setSelectedIndex((int) (1));
mostCurrent._lblsource.setText("local:/"+_edtpipe.SourcePath);
mostCurrent._lbldest.setText("dropbox:/"+_edtpipe.DestPath);
 };
// The Copy flag picks Move or Copy first, then a recognized Operation value overrides it. An
// Operation matching none of the four names keeps the Copy-based choice.
mostCurrent._rbmove.setChecked(anywheresoftware.b4a.keywords.Common.Not(_edtpipe.Copy));
mostCurrent._rbcopy.setChecked(_edtpipe.Copy);
if ((_edtpipe.Operation).equals("Move")) { 
mostCurrent._rbmove.setChecked(anywheresoftware.b4a.keywords.Common.True);
 }else if((_edtpipe.Operation).equals("CopyOW")) { 
mostCurrent._rbcopy.setChecked(anywheresoftware.b4a.keywords.Common.True);
 }else if((_edtpipe.Operation).equals("CopyRev")) { 
mostCurrent._rbcopyrev.setChecked(anywheresoftware.b4a.keywords.Common.True);
 }else if((_edtpipe.Operation).equals("OneWaySync")) { 
mostCurrent._rbonewaysync.setChecked(anywheresoftware.b4a.keywords.Common.True);
 };
_tmpfilter = new dpservice._filtertype();
_tmpfilter = _edtpipe.Filter;
if (_tmpfilter!= null) { 
_filterstr = "";
anywheresoftware.b4a.keywords.Common.Log("Size:"+BA.NumberToString(_tmpfilter.fNameFilter.getSize()));
{
final int limit = (int) (_tmpfilter.fNameFilter.getSize()-1);
for (_i = 0; _i <= limit; _i++) {
anywheresoftware.b4a.keywords.Common.Log(BA.ObjectToString(_tmpfilter.fNameFilter.Get(_i)));
_filterstr = _filterstr+BA.ObjectToString(_tmpfilter.fNameFilter.Get(_i))+";";
 }
};
mostCurrent._etfilefilter.setText(_filterstr);
// fSizeOp is an index into _spnlg, so 0 selects "None".
mostCurrent._spnlg.setSelectedIndex(_tmpfilter.fSizeOp);
mostCurrent._etfilesize.setText(_tmpfilter.fFileSize);
// A unit text matching none of the four items leaves the spinner at its default item.
if ((_tmpfilter.fFileUnit).equals("bytes")) { 
mostCurrent._spnsize.setSelectedIndex((int) (0));
 }else if((_tmpfilter.fFileUnit).equals("KB")) { 
mostCurrent._spnsize.setSelectedIndex((int) (1));
 }else if((_tmpfilter.fFileUnit).equals("MB")) { 
mostCurrent._spnsize.setSelectedIndex((int) (2));
 }else if((_tmpfilter.fFileUnit).equals("GB")) { 
mostCurrent._spnsize.setSelectedIndex((int) (3));
 };
 };
// start of today, used to turn stored time-of-day offsets into displayable times
_starttime = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
// ScheduleType 0 is an interval in hours or minutes, 1 a daily time, 2 a weekly day and time, and
// 3 selects rb4 with no extra fields.
if (_edtpipe.ScheduleType==0) { 
mostCurrent._rb1.setChecked(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._rb2.setChecked(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._rb3.setChecked(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._rb4.setChecked(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._ethours.setText(_edtpipe.Type0Hrs);
mostCurrent._spnhrs.setSelectedIndex(_edtpipe.Type0HrMin);
 }else if(_edtpipe.ScheduleType==1) { 
mostCurrent._rb1.setChecked(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._rb2.setChecked(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._rb3.setChecked(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._rb4.setChecked(anywheresoftware.b4a.keywords.Common.False);
// Type1Time is milliseconds after midnight, added to today's start only for display. Example: 8:30
// is stored as 30600000. The tag keeps the raw offset so Save reads it back without parsing the
// text.
_starttime2 = (long) (_starttime+_edtpipe.Type1Time);
mostCurrent._eteveryday.setText(anywheresoftware.b4a.keywords.Common.DateTime.Time(_starttime2));
mostCurrent._eteveryday.setTag((Object)(_edtpipe.Type1Time));
 }else if(_edtpipe.ScheduleType==2) { 
mostCurrent._rb1.setChecked(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._rb2.setChecked(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._rb3.setChecked(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._rb4.setChecked(anywheresoftware.b4a.keywords.Common.False);
// Same scheme as the daily time, with the weekday index restored from Type2Day.
_starttime3 = (long) (_starttime+_edtpipe.Type2Time);
mostCurrent._etweekly.setText(anywheresoftware.b4a.keywords.Common.DateTime.Time(_starttime3));
mostCurrent._etweekly.setTag((Object)(_edtpipe.Type2Time));
mostCurrent._spnweekday.setSelectedIndex(_edtpipe.Type2Day);
 }else if(_edtpipe.ScheduleType==3) { 
mostCurrent._rb1.setChecked(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._rb2.setChecked(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._rb3.setChecked(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._rb4.setChecked(anywheresoftware.b4a.keywords.Common.True);
 };
// An empty Advanced value is replaced in _edtpipe itself before the flag checks, so Recurse comes
// out checked and the other two unchecked.
if (_edtpipe.Advanced == null || (_edtpipe.Advanced).equals("")) { 
_edtpipe.Advanced = "(Recurse=True)(Flatten=False)";
 };
// Each checkbox follows the presence of its exact "(Name=True)" marker; a missing marker leaves
// the box unchecked.
if (_edtpipe.Advanced.contains("(Recurse=True)")) { 
mostCurrent._chkrecurse.setChecked(anywheresoftware.b4a.keywords.Common.True);
 }else {
mostCurrent._chkrecurse.setChecked(anywheresoftware.b4a.keywords.Common.False);
 };
if (_edtpipe.Advanced.contains("(Flatten=True)")) { 
mostCurrent._chkflatten.setChecked(anywheresoftware.b4a.keywords.Common.True);
 }else {
mostCurrent._chkflatten.setChecked(anywheresoftware.b4a.keywords.Common.False);
 };
if (_edtpipe.Advanced.contains("(ContentsOnly=True)")) { 
mostCurrent._chkcontents.setChecked(anywheresoftware.b4a.keywords.Common.True);
 }else {
mostCurrent._chkcontents.setChecked(anywheresoftware.b4a.keywords.Common.False);
 };
_advh = _edtpipe.AdvancedH;
// A non-empty AdvancedH shows the warning once, in a modal dialog whose answer is not used;
// editing stays possible.
if ((_advh).equals("") == false) { 
anywheresoftware.b4a.keywords.Common.Msgbox2("This pipe has been created by an external app. Changing its settings can have undesirable effects. It is advisable to change it from the external app rather than change it from here.","Cloudpipes","I understand","","",(android.graphics.Bitmap)(mostCurrent._cpicon32.getObject()),mostCurrent.activityBA);
 };
 }else {
// Add path: _edtpipe gets defaults with a "*.*" name filter and the current time as start time.
// The labels show prompt texts instead of the default paths, and _savepipe refuses those texts
// until folders have been picked.
_edtpipe.Initialize();
_edtpipe.Name = "";
_edtpipe.TaskType = mostCurrent._db._c_download;
_edtpipe.SourcePath = "/";
_edtpipe.DestPath = anywheresoftware.b4a.keywords.Common.File.getDirRootExternal();
_edtpipe.Filter.Initialize();
_edtpipe.Filter.fNameFilter.Initialize();
_edtpipe.Filter.fNameFilter.Add("*.*");
_edtpipe.TaskStartTime = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
mostCurrent._lblsource.setText("Please select source folder");
mostCurrent._lbldest.setText("Please select destination folder");
_edtpipe.Advanced = "(Recurse=True)(Flatten=False)(ContentsOnly=False)";
_edtpipe.AdvancedH = "";
 };
// restorestate is called with 60 as its last argument. When it returns True, the folder labels are
// restored from the Src and Dest settings that _activity_pause wrote.
if (mostCurrent._statemanager._restorestate(mostCurrent.activityBA,mostCurrent._activity,"activityPipe",(int) (60))==anywheresoftware.b4a.keywords.Common.True) { 
mostCurrent._lblsource.setText(mostCurrent._statemanager._getsetting(mostCurrent.activityBA,"Src"));
mostCurrent._lbldest.setText(mostCurrent._statemanager._getsetting(mostCurrent.activityBA,"Dest"));
 };
return "";
}
/**
 * Pairs with the restore in _activity_create. When the user closes the form the saved state is
 * reset. When the system pauses it, the view state and both folder labels are saved.
 */
public static String  _activity_pause(boolean _userclosed) throws Exception{
if (_userclosed) { 
mostCurrent._statemanager._resetstate(mostCurrent.activityBA,"activityPipe");
 }else {
mostCurrent._statemanager._savestate(mostCurrent.activityBA,mostCurrent._activity,"activityPipe");
mostCurrent._statemanager._setsetting(mostCurrent.activityBA,"Src",mostCurrent._lblsource.getText());
mostCurrent._statemanager._setsetting(mostCurrent.activityBA,"Dest",mostCurrent._lbldest.getText());
mostCurrent._statemanager._savesettings(mostCurrent.activityBA);
 };
return "";
}
public static String  _activity_resume() throws Exception{
// take over the folder picked in the browser activity
if (mostCurrent._activitybrowser._browseupdated==anywheresoftware.b4a.keywords.Common.True) { 
if ((_selectmode).equals("Source")) { 
if (mostCurrent._activitybrowser._lvlocal==anywheresoftware.b4a.keywords.Common.True) { 
mostCurrent._lblsource.setText("local:/"+mostCurrent._activitybrowser._browseretpath);
 }else {
mostCurrent._lblsource.setText("dropbox:/"+mostCurrent._activitybrowser._browsedbretpath);
 };
 }else if((_selectmode).equals("Dest")) { 
if (mostCurrent._activitybrowser._lvlocal==anywheresoftware.b4a.keywords.Common.True) { 
mostCurrent._lbldest.setText("local:/"+mostCurrent._activitybrowser._browseretpath);
 }else {
mostCurrent._lbldest.setText("dropbox:/"+mostCurrent._activitybrowser._browsedbretpath);
 };
 };
// Cleared so a later resume does not apply the same picked folder again.
mostCurrent._activitybrowser._browseupdated = anywheresoftware.b4a.keywords.Common.False;
 };
if (mostCurrent._db._dropboxfiles.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._filehelper._loadpipedatafromfile2(mostCurrent.activityBA);
 };
return "";
}
public static String  _btndest_click() throws Exception{
// A download reads from Dropbox and writes locally, so index 0 opens the browser in local mode for
// the destination.
if (mostCurrent._spntype.getSelectedIndex()==0) { 
mostCurrent._activitybrowser._lvlocal = anywheresoftware.b4a.keywords.Common.True;
_selectmode = "Dest";
_selectfolder(anywheresoftware.b4a.keywords.Common.True);
 }else {
mostCurrent._activitybrowser._lvlocal = anywheresoftware.b4a.keywords.Common.False;
_selectmode = "Dest";
_selectfolder(anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * InputList1 returns the chosen index. Any value other than 0 to 3 leaves the filter text
 * unchanged, and a chosen preset replaces the whole field.
 */
public static String  _btnpresets_click() throws Exception{
anywheresoftware.b4a.objects.collections.List _lst1 = null;
int _idx = 0;
_lst1 = new anywheresoftware.b4a.objects.collections.List();
_lst1.Initialize();
_lst1.AddAll(anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{"Pictures","Music","Videos","Documents"}));
_idx = id.InputList1(_lst1,"Choose Filter Preset",mostCurrent.activityBA);
mostCurrent._etfilefilter.setSingleLine(anywheresoftware.b4a.keywords.Common.True);
if (_idx==0) { 
mostCurrent._etfilefilter.setText("*.jpg;*.png;*.bmp;*.gif");
 }else if(_idx==1) { 
mostCurrent._etfilefilter.setText("*.mp3;*.ogg;*.acc;*.wav;*.wma");
 }else if(_idx==2) { 
mostCurrent._etfilefilter.setText("*.avi;*.mpg;*.wmv;*.mov;*.3gp;*.mkv;*.mp4");
 }else if(_idx==3) { 
mostCurrent._etfilefilter.setText("*.doc;*.pdf;*.xls;*.ppt;*.mdb;*.docx;*.xlsx;*.txt");
 };
return "";
}
public static String  _btnsource_click() throws Exception{
// An upload reads local files, so index 1 opens the browser in local mode for the source.
if (mostCurrent._spntype.getSelectedIndex()==1) { 
mostCurrent._activitybrowser._lvlocal = anywheresoftware.b4a.keywords.Common.True;
_selectmode = "Source";
_selectfolder(anywheresoftware.b4a.keywords.Common.True);
 }else {
mostCurrent._activitybrowser._lvlocal = anywheresoftware.b4a.keywords.Common.False;
_selectmode = "Source";
_selectfolder(anywheresoftware.b4a.keywords.Common.False);
 };
return "";
}
/**
 * Clears the mode flags and _updated and closes the form; db._droppipes is not touched.
 */
public static String  _cmdcncl_click() throws Exception{
_addmode = anywheresoftware.b4a.keywords.Common.False;
_editmode = anywheresoftware.b4a.keywords.Common.False;
_updated = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._activity.Finish();
return "";
}
public static String  _cmdok_click() throws Exception{
_savepipe();
return "";
}
/**
 * Copies field by field into a fresh pipe whose Filter and name list are its own. The entry added
 * to db._droppipes therefore shares no filter list with _edtpipe. fNameFilter is not copied from
 * the filter object: its items are added one by one below. Fields not assigned here keep the
 * values Initialize gives them.
 */
public static dpservice._pipetype  _createnewpipeobject(dpservice._pipetype _sourcepipe) throws Exception{
dpservice._pipetype _newpipe = null;
dpservice._filtertype _tmpfilter = null;
String _thisfilter = "";
int _i = 0;
_newpipe = new dpservice._pipetype();
_newpipe.Initialize();
_newpipe.Filter.Initialize();
_newpipe.Filter.fNameFilter.Initialize();
_newpipe.Active = _sourcepipe.Active;
_newpipe.Completed = _sourcepipe.Completed;
_newpipe.Copy = _sourcepipe.Copy;
_newpipe.Operation = _sourcepipe.Operation;
_newpipe.DestPath = _sourcepipe.DestPath;
_newpipe.Index = _sourcepipe.Index;
_newpipe.LastRunAt = _sourcepipe.LastRunAt;
_newpipe.Name = _sourcepipe.Name;
_newpipe.RepeatTime = _sourcepipe.RepeatTime;
_newpipe.Scheduled = _sourcepipe.Scheduled;
_newpipe.ScheduleType = _sourcepipe.ScheduleType;
_newpipe.SourcePath = _sourcepipe.SourcePath;
_newpipe.Successful = _sourcepipe.Successful;
_newpipe.TaskStartTime = _sourcepipe.TaskStartTime;
_newpipe.TaskType = _sourcepipe.TaskType;
_newpipe.Type0HrMin = _sourcepipe.Type0HrMin;
_newpipe.Type0Hrs = _sourcepipe.Type0Hrs;
_newpipe.Type1Time = _sourcepipe.Type1Time;
_newpipe.Type2Day = _sourcepipe.Type2Day;
_newpipe.Type2Time = _sourcepipe.Type2Time;
_newpipe.Filter.fFileSize = _sourcepipe.Filter.fFileSize;
_newpipe.Filter.fFileUnit = _sourcepipe.Filter.fFileUnit;
_newpipe.Filter.fSizeOp = _sourcepipe.Filter.fSizeOp;
_newpipe.Callback = _sourcepipe.Callback;
_newpipe.Advanced = _sourcepipe.Advanced;
_newpipe.AdvancedH = _sourcepipe.AdvancedH;
_newpipe.Disabled = _sourcepipe.Disabled;
_tmpfilter = new dpservice._filtertype();
_tmpfilter = _sourcepipe.Filter;
// copy the name filters one by one so the new pipe gets its own list
{
// With an empty name list the limit is -1 and the loop does nothing.
final int limit = (int) (_sourcepipe.Filter.fNameFilter.getSize()-1);
for (_i = 0; _i <= limit; _i++) {
_thisfilter = BA.ObjectToString(_sourcepipe.Filter.fNameFilter.Get(_i));
_newpipe.Filter.fNameFilter.Add((Object)(_thisfilter));
 }
};
return _newpipe;
}
/**
 * Each entry's value is a full folder path, so a click lists that folder, including ".." and
 * "Back" entries whose value is the parent path.
 */
public static String  _customlv_itemclick(int _position,Object _value) throws Exception{
mostCurrent._retpath = BA.ObjectToString(_value);
mostCurrent._dbretpath = BA.ObjectToString(_value);
if (_lvlocal==anywheresoftware.b4a.keywords.Common.True) { 
_populatelv(mostCurrent._retpath,mostCurrent._customlv);
 }else {
_populatelvdb(mostCurrent._dbretpath,mostCurrent._customlv);
 };
return "";
}
/**
 * Opens a time dialog preset to the current time. On Cancel it returns with nothing changed.
 * Otherwise the chosen time is stored in the field's tag as an offset from midnight and shown as
 * text.
 */
public static String  _eteveryday_click() throws Exception{
anywheresoftware.b4a.agraham.dialogs.InputDialog.TimeDialog _id = null;
int _resp = 0;
int _hour = 0;
int _minute = 0;
long _starttime = 0L;
long _assignedtime = 0L;
_id = new anywheresoftware.b4a.agraham.dialogs.InputDialog.TimeDialog();
_id.SetTime(anywheresoftware.b4a.keywords.Common.DateTime.GetHour(anywheresoftware.b4a.keywords.Common.DateTime.getNow()),anywheresoftware.b4a.keywords.Common.DateTime.GetMinute(anywheresoftware.b4a.keywords.Common.DateTime.getNow()),anywheresoftware.b4a.keywords.Common.True);
_resp = _id.Show("Select Time to schedule transfers everyday","Cloudpipes","Done","Cancel","",mostCurrent.activityBA,(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null));
if (_resp==anywheresoftware.b4a.keywords.Common.DialogResponse.CANCEL) { 
if (true) return "";};
_hour = _id.getHour();
_minute = _id.getMinute();
// DateTime's time format is process-wide, so every later DateTime.Time call also uses HH:mm.
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("HH:mm");
_starttime = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
// time of day as milliseconds after midnight
_assignedtime = (long) (_hour*60*60000+_minute*60000);
mostCurrent._eteveryday.setTag((Object)(_assignedtime));
anywheresoftware.b4a.keywords.Common.Log("td.Timeticks: "+BA.ObjectToString(mostCurrent._eteveryday.getTag()));
anywheresoftware.b4a.keywords.Common.Log("DateTicks: "+BA.NumberToString(_starttime));
mostCurrent._eteveryday.setText(anywheresoftware.b4a.keywords.Common.DateTime.Time(_id.getTimeTicks()));
return "";
}
/**
 * Enter only hides the soft keyboard.
 */
public static String  _etpipename_enterpressed() throws Exception{
anywheresoftware.b4a.phone.Phone _p = null;
_p = new anywheresoftware.b4a.phone.Phone();
_p.HideKeyboard(mostCurrent._activity);
return "";
}
public static String  _etpipename_textchanged(String _oldtext,String _newtext) throws Exception{
return "";
}
/**
 * Same flow as the daily picker, but the offset is built from the hour and minute as doubles. The
 * tag therefore holds a Double, which BA.ObjectToLongNumber converts when saving. Example: 9:15
 * gives 33300000.0.
 */
public static String  _etweekly_click() throws Exception{
anywheresoftware.b4a.agraham.dialogs.InputDialog.TimeDialog _id = null;
int _resp = 0;
String _hh = "";
String _mm = "";
long _starttime = 0L;
_id = new anywheresoftware.b4a.agraham.dialogs.InputDialog.TimeDialog();
_id.SetTime(anywheresoftware.b4a.keywords.Common.DateTime.GetHour(anywheresoftware.b4a.keywords.Common.DateTime.getNow()),anywheresoftware.b4a.keywords.Common.DateTime.GetMinute(anywheresoftware.b4a.keywords.Common.DateTime.getNow()),anywheresoftware.b4a.keywords.Common.True);
_resp = _id.Show("Select Time to schedule transfers weekly","Cloudpipes","Done","Cancel","",mostCurrent.activityBA,(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null));
if (_resp==anywheresoftware.b4a.keywords.Common.DialogResponse.CANCEL) { 
if (true) return "";};
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("HH:mm");
_hh = BA.NumberToString(_id.getHour());
_mm = BA.NumberToString(_id.getMinute());
_starttime = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
mostCurrent._etweekly.setTag((Object)(Double.parseDouble(_hh)*60*60000+Double.parseDouble(_mm)*60000));
mostCurrent._etweekly.setText(anywheresoftware.b4a.keywords.Common.DateTime.Time(_id.getTimeTicks()));
anywheresoftware.b4a.keywords.Common.Log("td.Timeticks: "+BA.ObjectToString(mostCurrent._etweekly.getTag()));
anywheresoftware.b4a.keywords.Common.Log("DateTicks: "+BA.NumberToString(_starttime));
return "";
}
/**
 * Creates empty wrappers for this instance and loads the two asset bitmaps; runs before
 * activity_create through the "globals" event.
 */
public static String  _globals() throws Exception{
mostCurrent._sv = new anywheresoftware.b4a.objects.ScrollViewWrapper();
mostCurrent._btndest = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._btnsource = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._chkcopy = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
mostCurrent._etpipename = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._spntype = new anywheresoftware.b4a.objects.SpinnerWrapper();
mostCurrent._label1 = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._label2 = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lbldest = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblhdrdest = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblhdrname = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblhdrsource = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblhdrtype = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblpipename = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblsource = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._pnlmain = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._rb1 = new anywheresoftware.b4a.objects.CompoundButtonWrapper.RadioButtonWrapper();
mostCurrent._rb2 = new anywheresoftware.b4a.objects.CompoundButtonWrapper.RadioButtonWrapper();
mostCurrent._rb3 = new anywheresoftware.b4a.objects.CompoundButtonWrapper.RadioButtonWrapper();
mostCurrent._rb4 = new anywheresoftware.b4a.objects.CompoundButtonWrapper.RadioButtonWrapper();
mostCurrent._spnhrs = new anywheresoftware.b4a.objects.SpinnerWrapper();
mostCurrent._etfilefilter = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._spnlg = new anywheresoftware.b4a.objects.SpinnerWrapper();
mostCurrent._spnsize = new anywheresoftware.b4a.objects.SpinnerWrapper();
mostCurrent._customlv = new anywheresoftware.b4a.objects.ListViewWrapper();
mostCurrent._retpath = "";
mostCurrent._dbretpath = "";
mostCurrent._rbcopy = new anywheresoftware.b4a.objects.CompoundButtonWrapper.RadioButtonWrapper();
mostCurrent._rbmove = new anywheresoftware.b4a.objects.CompoundButtonWrapper.RadioButtonWrapper();
mostCurrent._pnlfilter = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._pnloperation = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._pnlschedule = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._eteveryday = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._etfilesize = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._ethours = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._etweekly = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._spnweekday = new anywheresoftware.b4a.objects.SpinnerWrapper();
mostCurrent._lblcatfilter = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblcatschedule = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblcatoperation = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._label7 = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._label3 = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._label4 = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblcatdest = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblcatsource = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblborder1 = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._lblborder2 = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._btnpresets = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._chkrecurse = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
mostCurrent._chkflatten = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
mostCurrent._chkcontents = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
mostCurrent._pnlfooter = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._cmdok = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._cmdcncl = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._ic_back = new anywheresoftware.b4a.objects.drawable.BitmapDrawable();
mostCurrent._ic_back.Initialize((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"ic_home_back.png").getObject()));
mostCurrent._cpicon32 = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
mostCurrent._cpicon32.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"Cloudpipes_icon32.png");
mostCurrent._rbcopyrev = new anywheresoftware.b4a.objects.CompoundButtonWrapper.RadioButtonWrapper();
mostCurrent._rbonewaysync = new anywheresoftware.b4a.objects.CompoundButtonWrapper.RadioButtonWrapper();
mostCurrent._ab = new de.amberhome.SimpleActionBar.ActionBarWrapper();
mostCurrent._advh = "";
return "";
}
/**
 * Always hides the progress dialog. On success it parses the downloaded "metadata" JSON into the
 * db module, then lists the folder in _dbretpath again from the updated cache. On failure nothing
 * else happens.
 */
public static String  _jobdone(int _jobnumber,boolean _success) throws Exception{
anywheresoftware.b4a.objects.collections.JSONParser _jp = null;
anywheresoftware.b4a.objects.collections.Map _map1 = null;
anywheresoftware.b4a.keywords.Common.ProgressDialogHide();
if (_success) { 
_jp = new anywheresoftware.b4a.objects.collections.JSONParser();
_jp.Initialize(anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),"metadata"));
_map1 = new anywheresoftware.b4a.objects.collections.Map();
_map1 = _jp.NextObject();
mostCurrent._db._parsemetadataresponse(mostCurrent.activityBA,_map1,anywheresoftware.b4a.keywords.Common.False);
_populatelvdb(mostCurrent._dbretpath,mostCurrent._customlv);
mostCurrent._db._callbackactivity = "Main";
 };
return "";
}
public static String  _lblborder1_click() throws Exception{
_eteveryday_click();
return "";
}
public static String  _lblborder2_click() throws Exception{
_etweekly_click();
return "";
}
/**
 * Lists only the subfolders of a local path, each with its full path as value (e.g. "/sdcard" and
 * "DCIM" give "/sdcard/DCIM"). A ".." entry pointing to the parent comes first unless the path is
 * "/".
 */
public static String  _populatelv(String _filepath,anywheresoftware.b4a.objects.ListViewWrapper _lview) throws Exception{
anywheresoftware.b4a.objects.collections.List _lstfiles = null;
int _i = 0;
_lstfiles = new anywheresoftware.b4a.objects.collections.List();
_lview.Clear();
_lstfiles = anywheresoftware.b4a.keywords.Common.File.ListFiles(_filepath);
if ((_filepath).equals("/") == false) { 
_lview.AddSingleLine2("..",mostCurrent._db._getparentpath(mostCurrent.activityBA,_filepath));
 };
{
final int limit = (int) (_lstfiles.getSize()-1);
for (_i = 0; _i <= limit; _i++) {
if (anywheresoftware.b4a.keywords.Common.File.IsDirectory(_filepath,BA.ObjectToString(_lstfiles.Get(_i)))) { 
_lview.AddTwoLinesAndBitmap2(BA.ObjectToString(_lstfiles.Get(_i)),"",(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"folder48.gif").getObject()),(Object)(_filepath+"/"+BA.ObjectToString(_lstfiles.Get(_i))));
 };
 }
};
return "";
}
/**
 * Lists subfolders from the cached Dropbox listing for that path, keeping only folder entries
 * whose ParentPath equals the path. If the path has no cached list, the wrapper stays
 * uninitialized and metadata is requested, which later arrives through _jobdone.
 */
public static String  _populatelvdb(String _filepath,anywheresoftware.b4a.objects.ListViewWrapper _lview) throws Exception{
anywheresoftware.b4a.objects.collections.List _lstfiles = null;
int _i = 0;
main._filestructuretype _curd = null;
_lview.Clear();
if ((_filepath).equals("/") == false) { 
_lview.AddTwoLinesAndBitmap2("Back","..",(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"folder_gray48.gif").getObject()),(Object)(mostCurrent._db._getparentpath(mostCurrent.activityBA,_filepath)));
 };
_lstfiles = new anywheresoftware.b4a.objects.collections.List();
_lstfiles.setObject((java.util.List)(mostCurrent._db._dropboxfiles.Get((Object)(_filepath))));
if (_lstfiles.IsInitialized()==anywheresoftware.b4a.keywords.Common.True) { 
{
final int limit = (int) (_lstfiles.getSize()-1);
for (_i = 0; _i <= limit; _i++) {
_curd = new main._filestructuretype();
_curd = (main._filestructuretype)(_lstfiles.Get(_i));
if ((_curd.ParentPath).equals(_filepath) && _curd.IsDir==anywheresoftware.b4a.keywords.Common.True) { 
_lview.AddTwoLinesAndBitmap2(_curd.Filename,"",(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"folder48.gif").getObject()),(Object)(_curd.Path));
 };
 }
};
 }else {
// folder not cached yet: request its metadata
mostCurrent._db._getmetadata(mostCurrent.activityBA,_filepath);
 };
return "";
}
/**
 * Sets the static defaults; it assigns the same values as _resumestate.
 */
public static String  _process_globals() throws Exception{
_edtpipe = new dpservice._pipetype();
_updated = anywheresoftware.b4a.keywords.Common.False;
_editmode = anywheresoftware.b4a.keywords.Common.False;
_editindex = (int) (0);
_addmode = anywheresoftware.b4a.keywords.Common.False;
_selectmode = "";
_lvlocal = anywheresoftware.b4a.keywords.Common.False;
return "";
}
public static String  _rbcopy_checkedchange(boolean _checked) throws Exception{
return "";
}
public static String  _rbmove_checkedchange(boolean _checked) throws Exception{
// Keeps _edtpipe.Copy in step with the Move radio while editing; _savepipe sets Copy again from
// the radios.
if (_checked==anywheresoftware.b4a.keywords.Common.True) { 
_edtpipe.Copy = anywheresoftware.b4a.keywords.Common.False;
 }else {
_edtpipe.Copy = anywheresoftware.b4a.keywords.Common.True;
 };
return "";
}
/**
 * Puts every static back to its default value, with a fresh empty _edtpipe.
 */
public static String  _resumestate() throws Exception{
_edtpipe = new dpservice._pipetype();
_updated = anywheresoftware.b4a.keywords.Common.False;
_editmode = anywheresoftware.b4a.keywords.Common.False;
_editindex = (int) (0);
_addmode = anywheresoftware.b4a.keywords.Common.False;
_selectmode = "";
_lvlocal = anywheresoftware.b4a.keywords.Common.False;
return "";
}
/**
 * Checks run in order: folders picked, folder sides match the direction, schedule valid, name
 * given, operation chosen, then a unique name in add mode. Each failure shows a message and
 * returns with the form still open. Fields assigned before a failing check stay in _edtpipe.
 */
public static String  _savepipe() throws Exception{
int _i = 0;
String _filt = "";
String _thisfilter = "";
String _idx = "";
String _advanced = "";
dpservice._pipetype _thispipe = null;
// From here on the static _edtpipe is a copy of the pipe loaded for editing (or of the new pipe's
// defaults). The fields set below are taken from the screen; the others, such as LastRunAt,
// Callback and Disabled, keep the loaded pipe's values.
_edtpipe = _createnewpipeobject(_edtpipe);
// The prompt texts set in the add path double as the "no folder picked yet" markers.
if ((mostCurrent._lblsource.getText()).equals("Please select source folder")) { 
anywheresoftware.b4a.keywords.Common.Msgbox("Please select a Source folder","Cloudpipes",mostCurrent.activityBA);
return "";
 };
if ((mostCurrent._lbldest.getText()).equals("Please select destination folder")) { 
anywheresoftware.b4a.keywords.Common.Msgbox("Please select a Destination folder","Cloudpipes",mostCurrent.activityBA);
return "";
 };
if (mostCurrent._spntype.getSelectedItem().contains("Download")) { 
if (mostCurrent._lblsource.getText().startsWith("local:/")) { 
anywheresoftware.b4a.keywords.Common.Msgbox("For a download pipe, the Source Directory must be on the remote Dropbox."+anywheresoftware.b4a.keywords.Common.CRLF+"Please select Source directory again.","Cloudpipes",mostCurrent.activityBA);
if (true) return "";
 };
if (mostCurrent._lbldest.getText().startsWith("dropbox:/")) { 
anywheresoftware.b4a.keywords.Common.Msgbox("For a download pipe, the Destination Directory must be on local storage."+anywheresoftware.b4a.keywords.Common.CRLF+"Please select Destination directory again.","Cloudpipes",mostCurrent.activityBA);
if (true) return "";
 };
_edtpipe.TaskType = mostCurrent._db._c_download;
_edtpipe.SourcePath = mostCurrent._lblsource.getText().replace("dropbox:/","");
_edtpipe.DestPath = mostCurrent._lbldest.getText().replace("local:/","");
 }else {
if (mostCurrent._lblsource.getText().startsWith("dropbox:/")) { 
anywheresoftware.b4a.keywords.Common.Msgbox("For an upload pipe, the Source Directory must be on local storage."+anywheresoftware.b4a.keywords.Common.CRLF+"Please select Source directory again.","Cloudpipes",mostCurrent.activityBA);
if (true) return "";
 };
if (mostCurrent._lbldest.getText().startsWith("local:/")) { 
anywheresoftware.b4a.keywords.Common.Msgbox("For an upload pipe, the Destination Directory must be on the remote Dropbox."+anywheresoftware.b4a.keywords.Common.CRLF+"Please select Destination directory again.","Cloudpipes",mostCurrent.activityBA);
if (true) return "";
 };
_edtpipe.TaskType = mostCurrent._db._c_upload;
_edtpipe.SourcePath = mostCurrent._lblsource.getText().replace("local:/","");
_edtpipe.DestPath = mostCurrent._lbldest.getText().replace("dropbox:/","");
 };
// Interval schedule: the text must be a number that is at least 1 once truncated.
if (mostCurrent._rb1.getChecked()) { 
if (anywheresoftware.b4a.keywords.Common.IsNumber(mostCurrent._ethours.getText())==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.Msgbox("Number of hours/minutes entered is not a valid number.","Cloudpipes",mostCurrent.activityBA);
if (true) return "";
 };
// The value is compared as it is saved below (truncated to an int), so "00" or "0.5" is caught too.
if ((int) (Double.parseDouble(mostCurrent._ethours.getText()))==0) { 
anywheresoftware.b4a.keywords.Common.Msgbox("Number of hours/minutes cannot be set to zero","Cloudpipes",mostCurrent.activityBA);
if (true) return "";
 };
// Only intervals under 30 in minutes ask for confirmation, e.g. 15 minutes prompts and 15 hours
// does not. "No" is the dialog's cancel button and aborts the save.
if (Double.parseDouble(mostCurrent._ethours.getText())<30) { 
if (mostCurrent._spnhrs.getSelectedIndex()==1) { 
// short interval in minutes: ask before saving
_i = anywheresoftware.b4a.keywords.Common.Msgbox2("Scheduling transfers too frequently can drain battery."+anywheresoftware.b4a.keywords.Common.CRLF+"Do you want to continue?","Cloudpipes","Yes","No","",(android.graphics.Bitmap)(mostCurrent._cpicon32.getObject()),mostCurrent.activityBA);
if ((_i==anywheresoftware.b4a.keywords.Common.DialogResponse.CANCEL)) { 
if (true) return "";};
 };
 };
_edtpipe.ScheduleType = (int) (0);
// Truncated, so "2.7" is stored as 2.
_edtpipe.Type0Hrs = (int) (Double.parseDouble(mostCurrent._ethours.getText()));
_edtpipe.Type0HrMin = mostCurrent._spnhrs.getSelectedIndex();
 }else if(mostCurrent._rb2.getChecked()) { 
if ((mostCurrent._eteveryday.getText()).equals("")) { 
anywheresoftware.b4a.keywords.Common.Msgbox("Please select what time you would like to schedule transfers every day","Cloudpipes",mostCurrent.activityBA);
if (true) return "";
 };
_edtpipe.ScheduleType = (int) (1);
// Reads the offset the time dialog or the edit path stored in the tag, not the displayed text.
_edtpipe.Type1Time = BA.ObjectToLongNumber(mostCurrent._eteveryday.getTag());
anywheresoftware.b4a.keywords.Common.Log("EditPipe: Saving: "+anywheresoftware.b4a.keywords.Common.DateTime.Time(_edtpipe.Type1Time));
 }else if(mostCurrent._rb3.getChecked()) { 
if ((mostCurrent._etweekly.getText()).equals("")) { 
anywheresoftware.b4a.keywords.Common.Msgbox("Please select what time and day you would like to schedule transfers every week","Cloudpipes",mostCurrent.activityBA);
if (true) return "";
 };
_edtpipe.ScheduleType = (int) (2);
_edtpipe.Type2Time = BA.ObjectToLongNumber(mostCurrent._etweekly.getTag());
_edtpipe.Type2Day = mostCurrent._spnweekday.getSelectedIndex();
 }else if(mostCurrent._rb4.getChecked()) { 
_edtpipe.ScheduleType = (int) (3);
 }else {
anywheresoftware.b4a.keywords.Common.Msgbox("Please select how you would like to schedule the pipe transfers.","Cloudpipes",mostCurrent.activityBA);
if (true) return "";
 };
// The name and operation checks end the sub without an explicit return, because saving happens
// only in the final else branch.
if ((mostCurrent._etpipename.getText()).equals("")) { 
anywheresoftware.b4a.keywords.Common.Msgbox("Please enter a name for the pipe."+anywheresoftware.b4a.keywords.Common.CRLF+"This can be anyname you wish to identify it with.","Cloudpipes",mostCurrent.activityBA);
 }else if(mostCurrent._rbcopy.getChecked()==anywheresoftware.b4a.keywords.Common.False && mostCurrent._rbmove.getChecked()==anywheresoftware.b4a.keywords.Common.False && mostCurrent._rbcopyrev.getChecked()==anywheresoftware.b4a.keywords.Common.False && mostCurrent._rbonewaysync.getChecked()==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.Msgbox("Please select how you want the files to be Copied/Moved/Synced.","Cloudpipes",mostCurrent.activityBA);
 }else {
// When several operation radios report checked, the first match in the order Move, Copy, CopyRev,
// OneWaySync wins.
if (mostCurrent._rbmove.getChecked()) { 
_edtpipe.Operation = "Move";
 }else if(mostCurrent._rbcopy.getChecked()) { 
_edtpipe.Operation = "CopyOW";
 }else if(mostCurrent._rbcopyrev.getChecked()) { 
_edtpipe.Operation = "CopyRev";
 }else if(mostCurrent._rbonewaysync.getChecked()) { 
_edtpipe.Operation = "OneWaySync";
 };
// The copied filter is replaced, so size, unit, operator and names all come from the form.
_edtpipe.Filter.Initialize();
_edtpipe.Filter.fNameFilter.Initialize();
// split the ';'-separated name filters
_filt = mostCurrent._etfilefilter.getText();
if ((_filt).equals("") == false) { 
// A trailing ';' is added so every segment ends in one. Example: "*.jpg;*.png" gives "*.jpg" and
// "*.png". Parsing stops at the first empty segment (index 0), so text after ";;" or after a
// leading ';' is dropped.
if (_filt.charAt((int) (_filt.length()-1))!=BA.ObjectToChar(";")) { 
_filt = _filt+";";};
_idx = BA.NumberToString(_filt.indexOf(";"));
while (Double.parseDouble(_idx)>0) {
_thisfilter = _filt.substring((int) (0),(int)(Double.parseDouble(_idx)));
_filt = _filt.substring((int) (Double.parseDouble(_idx)+1));
_edtpipe.Filter.fNameFilter.Add((Object)(_thisfilter));
_idx = BA.NumberToString(_filt.indexOf(";"));
 }
;
 };
// An empty size field keeps the 0 set by Filter.Initialize, the value the screen shows by default.
if ((mostCurrent._etfilesize.getText()).equals("") == false) { 
_edtpipe.Filter.fFileSize = (int) (Double.parseDouble(mostCurrent._etfilesize.getText()));};
// The unit is stored as the spinner's text, which the edit path matches again by text.
_edtpipe.Filter.fFileUnit = mostCurrent._spnsize.GetItem(mostCurrent._spnsize.getSelectedIndex());
_edtpipe.Filter.fSizeOp = mostCurrent._spnlg.getSelectedIndex();
// All three flags are always written in a fixed order with True or False, matching the contains
// checks in _activity_create.
_advanced = "";
if (mostCurrent._chkrecurse.getChecked()==anywheresoftware.b4a.keywords.Common.True) { 
_advanced = _advanced+"(Recurse=True)";
 }else {
_advanced = _advanced+"(Recurse=False)";
 };
if (mostCurrent._chkflatten.getChecked()==anywheresoftware.b4a.keywords.Common.True) { 
_advanced = _advanced+"(Flatten=True)";
 }else {
_advanced = _advanced+"(Flatten=False)";
 };
if (mostCurrent._chkcontents.getChecked()==anywheresoftware.b4a.keywords.Common.True) { 
_advanced = _advanced+"(ContentsOnly=True)";
 }else {
_advanced = _advanced+"(ContentsOnly=False)";
 };
_edtpipe.Advanced = _advanced;
anywheresoftware.b4a.keywords.Common.Log("ADVH:"+mostCurrent._advh);
_edtpipe.AdvancedH = mostCurrent._advh;
_edtpipe.Name = mostCurrent._etpipename.getText();
// Only Move stores Copy as false; the other three operations store true.
if (mostCurrent._rbmove.getChecked()) { 
_edtpipe.Copy = anywheresoftware.b4a.keywords.Common.False;
 }else {
_edtpipe.Copy = anywheresoftware.b4a.keywords.Common.True;
 };
// Add mode rejects any pipe whose name equals this one exactly (case-sensitive) and appends a
// fresh copy. Edit mode replaces the entry at _editindex. With neither flag set the list is left
// as it was, but the form still closes with _updated true.
if (_addmode==anywheresoftware.b4a.keywords.Common.True) { 
{
final int limit = (int) (mostCurrent._db._droppipes.getSize()-1);
for (_i = 0; _i <= limit; _i++) {
_thispipe = new dpservice._pipetype();
_thispipe = (dpservice._pipetype)(mostCurrent._db._droppipes.Get(_i));
if ((_thispipe.Name).equals(_edtpipe.Name)) { 
anywheresoftware.b4a.keywords.Common.Msgbox("This pipe name is already in use.","Cloudpipes",mostCurrent.activityBA);
if (true) return "";
 };
 }
};
mostCurrent._db._droppipes.Add((Object)(_createnewpipeobject(_edtpipe)));
 }else if(_editmode==anywheresoftware.b4a.keywords.Common.True) { 
mostCurrent._db._droppipes.RemoveAt(_editindex);
mostCurrent._db._droppipes.Add((Object)(_createnewpipeobject(_edtpipe)));
 };
_updated = anywheresoftware.b4a.keywords.Common.True;
_addmode = anywheresoftware.b4a.keywords.Common.False;
_editmode = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._activity.Finish();
 };
return "";
}
public static String  _savestate() throws Exception{
anywheresoftware.b4a.randomaccessfile.RandomAccessFile _raf1 = null;
_raf1 = new anywheresoftware.b4a.randomaccessfile.RandomAccessFile();
// The old file is deleted before writing, so no bytes of a longer earlier object remain after the
// new one written at position 0.
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"actPipeState")) { 
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"actPipeState");
 };
_raf1.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"actPipeState",anywheresoftware.b4a.keywords.Common.False);
_raf1.WriteObject(mostCurrent._db._droppipes.getObject(),anywheresoftware.b4a.keywords.Common.False,(long) (0));
_raf1.Close();
return "";
}
/**
 * Resets the browser's returned paths to the roots and clears its updated flag before starting it.
 * A stale path is then never applied, and _activity_resume only acts when the browser sets the
 * flag again.
 */
public static String  _selectfolder(boolean _local) throws Exception{
mostCurrent._activitybrowser._browsedbretpath = "/";
mostCurrent._activitybrowser._browseretpath = anywheresoftware.b4a.keywords.Common.File.getDirRootExternal();
mostCurrent._activitybrowser._browseupdated = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._activitybrowser._lvlocal = _local;
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,(Object)(mostCurrent._activitybrowser.getObject()));
return "";
}
public static String  _spntype_itemclick(int _position,Object _value) throws Exception{
return "";
}
/**
 * Loads "actPipe" into the scroll panel and sizes the panel to _pnlmain. It then appends an
 * "Advanced" header and a 170 dip panel with three checkboxes below _pnlschedule, and grows the
 * panel by both heights. Example at density 1 with _pnlmain 900 px and a 30 px header: 900+30+170
 * = 1100.
 */
public static String  _svlayout() throws Exception{
anywheresoftware.b4a.objects.LabelWrapper _headlbl1 = null;
anywheresoftware.b4a.objects.PanelWrapper _pnladvanced = null;
mostCurrent._sv.getPanel().Initialize(mostCurrent.activityBA,"");
mostCurrent._sv.getPanel().LoadLayout("actPipe",mostCurrent.activityBA);
mostCurrent._sv.getPanel().setHeight(mostCurrent._pnlmain.getHeight());
mostCurrent._sv.getPanel().setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
mostCurrent._sv.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
mostCurrent._pnlfilter.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
mostCurrent._pnlmain.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
mostCurrent._pnloperation.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
mostCurrent._pnlschedule.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
// "Advanced" section header below the schedule panel
_headlbl1 = new anywheresoftware.b4a.objects.LabelWrapper();
_headlbl1.Initialize(mostCurrent.activityBA,"");
mostCurrent._sv.getPanel().AddView((android.view.View)(_headlbl1.getObject()),(int) (0),(int) (mostCurrent._pnlschedule.getTop()+mostCurrent._pnlschedule.getHeight()),mostCurrent._activity.getWidth(),mostCurrent._lblcatdest.getHeight());
_headlbl1.setColor(anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (153),(int) (180),(int) (209)));
_headlbl1.setTextColor(mostCurrent._lblcatdest.getTextColor());
_headlbl1.setText(" Advanced");
_headlbl1.setTextSize(mostCurrent._lblcatdest.getTextSize());
_headlbl1.setTypeface(anywheresoftware.b4a.keywords.Common.Typeface.DEFAULT_BOLD);
_headlbl1.setGravity(anywheresoftware.b4a.keywords.Common.Bit.Or(anywheresoftware.b4a.keywords.Common.Gravity.CENTER_VERTICAL,anywheresoftware.b4a.keywords.Common.Gravity.LEFT));
_pnladvanced = new anywheresoftware.b4a.objects.PanelWrapper();
_pnladvanced.Initialize(mostCurrent.activityBA,"");
mostCurrent._sv.getPanel().AddView((android.view.View)(_pnladvanced.getObject()),(int) (0),(int) (_headlbl1.getTop()+_headlbl1.getHeight()),mostCurrent._activity.getWidth(),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (170)));
_pnladvanced.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
mostCurrent._chkrecurse.Initialize(mostCurrent.activityBA,"chkrecurse");
mostCurrent._chkflatten.Initialize(mostCurrent.activityBA,"chkflatten");
mostCurrent._chkcontents.Initialize(mostCurrent.activityBA,"chkcontents");
_pnladvanced.AddView((android.view.View)(mostCurrent._chkrecurse.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),(int) (mostCurrent._activity.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48)));
_pnladvanced.AddView((android.view.View)(mostCurrent._chkflatten.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (50)),(int) (mostCurrent._activity.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (64)));
_pnladvanced.AddView((android.view.View)(mostCurrent._chkcontents.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (100)),(int) (mostCurrent._activity.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (64)));
mostCurrent._chkrecurse.setText("Include subdirectories");
mostCurrent._chkflatten.setText("Flatten destination into a single directory"+anywheresoftware.b4a.keywords.Common.CRLF+"i.e. copy all files to a single folder");
mostCurrent._chkcontents.setText("Transfer contents"+anywheresoftware.b4a.keywords.Common.CRLF+"i.e. top-level directory is not created");
// Initial states match the add-mode defaults; in edit mode _activity_create overrides them from
// the pipe's Advanced text.
mostCurrent._chkrecurse.setChecked(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._chkflatten.setChecked(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._chkcontents.setChecked(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._chkrecurse.setTextSize(mostCurrent._rb1.getTextSize());
mostCurrent._chkflatten.setTextSize(mostCurrent._rb1.getTextSize());
mostCurrent._chkcontents.setTextSize(mostCurrent._rb1.getTextSize());
// advanced options are only available in the full version
if ((mostCurrent._main._ver).equals("FULL") == false) { 
mostCurrent._chkrecurse.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._chkflatten.setEnabled(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._chkcontents.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 };
mostCurrent._sv.getPanel().setHeight((int) (mostCurrent._sv.getPanel().getHeight()+mostCurrent._lblcatdest.getHeight()+_pnladvanced.getHeight()));
return "";
}

	/**
	 * Holds the activity weakly so a pending message does not keep it alive. It does nothing if no
	 * instance is current or a different one is.
	 */
	private static class ResumeMessage implements Runnable {
		private final WeakReference<Activity> activity;

		public ResumeMessage(Activity activity) {
			this.activity = new WeakReference<Activity>(activity);
		}

		@Override
		public void run() {
			if (mostCurrent == null || mostCurrent != activity.get())
				return;
			processBA.setActivityPaused(false);
			BA.LogInfo("** Activity (activitypipe) Resume **");
			processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[]) null);
		}
	}

	/**
	 * runDirectly counts a null result as handled. When the sub returns false, Back still closes
	 * the activity and any other key goes to the default handling.
	 */
	private class HandleKeyDelayed implements Runnable {
		int kc;

		@Override
		public void run() {
			runDirectly(kc);
		}

		public boolean runDirectly(int keyCode) {
			Boolean handled = (Boolean) processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			if (handled == null || handled)
				return true;
			// the sub returned False: let the back key close the activity
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
			return false;
		}
	}

	/**
	 * Raises the item's click event with its title as sender and always reports the click as
	 * consumed.
	 */
	private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
		private final String eventName;

		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			processBA.raiseEvent(item.getTitle(), eventName + "_click");
			return true;
		}
	}

	/**
	 * Stops if the first layout was already handled or no instance is current. Otherwise it
	 * retries every 5 ms until the layout has a width, then fixes the root layout's parameters at
	 * the measured size and runs afterFirstLayout.
	 */
	private static class WaitForLayout implements Runnable {
		@Override
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5L);
				return;
			}
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
}
