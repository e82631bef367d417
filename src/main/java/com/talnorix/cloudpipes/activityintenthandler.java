/*
 * Receives requests from other apps to copy files to or from remote storage, or to manage
 * scheduled pipes, and answers each one with a result intent before finishing. Startup follows the
 * framework lifecycle: onCreate installs a layout, WaitForLayout polls until the layout has a
 * size, and afterFirstLayout raises activity_create and then activity_resume; later resumes arrive
 * through ResumeMessage. _activity_resume drives each request: it identifies the caller, parses
 * the extras into the static _op fields with _parseintent, checks a stored or asked permission,
 * loads the login token and hands the request to _procesintent. Those static fields carry one
 * request's state across these calls and, while _cachedintent is set, across a trip to the login
 * activity.
 */
package com.talnorix.cloudpipes;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.agraham.dialogs.InputDialog;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.constants.Gravity;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.ViewWrapper;

import com.quavavia.activityUtils.MyActivityUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class activityintenthandler extends Activity implements B4AActivity {
	/**
	 * The instance currently in front. It is set in onCreate and onResume and cleared in onPause,
	 * and the posted runnables check it so they do nothing for a stale instance.
	 */
	public static activityintenthandler mostCurrent;
	/**
	 * Set once WaitForLayout has run the first-layout setup for the current creation, and reset by
	 * every onCreate.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until the first activity_create of the process has been raised. Only that first
	 * creation builds processBA.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	public static BA processBA;
	BA activityBA;
    ActivityWrapper _activity;
    java.util.ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = true;
    /**
     * An instance that was paused without finishing. The next non-first onCreate finishes it so
     * that one instance remains. onDestroy clears it.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * Caches whether an activity_keypress sub exists. It is looked up on the first key press and
     * reused afterwards.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
    

/**
 * When true, an incoming intent with no extras is still processed, using the request fields left
 * over from an earlier parse.
 */
public static boolean _cachedintent = false;
public static String _callback = "";
/**
 * Fields of the current request. _parseintent fills them from the intent extras and
 * _process_globals resets them.
 */
public static String _optype = "";
public static String _opdir = "";
public static String _oplocal = "";
public static String _opremote = "";
public static String _oppipename = "";
public static String _opftype = "";
public static String _opfvalue = "";
public static String _opfday = "";
public static String _opadvanced = "";
public static String _opfilter = "";
/**
 * Package of the app that started this activity. It keys the stored permissions and supplies the
 * icon and label shown in the permission dialog.
 */
public static String _callingpackage = "";
public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.objects.IntentWrapper _startingintent = null;
public anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _cpicon32 = null;
public com.talnorix.cloudpipes.main _main = null;
public com.talnorix.cloudpipes.dpservice _dpservice = null;
public com.talnorix.cloudpipes.db _db = null;
public com.talnorix.cloudpipes.httputils _httputils = null;
public com.talnorix.cloudpipes.httputilsservice _httputilsservice = null;
public com.talnorix.cloudpipes.activitypipe _activitypipe = null;
public com.talnorix.cloudpipes.activitybrowser _activitybrowser = null;
public com.talnorix.cloudpipes.filehelper _filehelper = null;
public com.talnorix.cloudpipes.activitylogin _activitylogin = null;
public com.talnorix.cloudpipes.actsettings _actsettings = null;
public com.talnorix.cloudpipes.actabout _actabout = null;
public com.talnorix.cloudpipes.metadataservice _metadataservice = null;
public com.talnorix.cloudpipes.synchelper _synchelper = null;
public com.talnorix.cloudpipes.permissionhelper _permissionhelper = null;
public com.talnorix.cloudpipes.activityplugins _activityplugins = null;
public com.talnorix.cloudpipes.activityshortcuthandler _activityshortcuthandler = null;
public com.talnorix.cloudpipes.statemanager _statemanager = null;
public com.talnorix.cloudpipes.modtransferlist _modtransferlist = null;
public com.talnorix.cloudpipes.serviceintenthandler _serviceintenthandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Only the first creation in the process builds the process-wide BA and loads its sub
		// table. Later creations reuse it and instead finish a leftover paused instance.
		if (isFirst) {
			processBA = new BA(this.getApplicationContext(), null, null, "com.talnorix.cloudpipes", "com.talnorix.cloudpipes.activityintenthandler");
			processBA.loadHtSubs(this.getClass());
	        BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (activityintenthandler).");
				p.finish();
			}
		}
		mostCurrent = this;
        // Drops the old activity BA reference until afterFirstLayout creates the new one.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
		// The new layout has no size yet, so the rest of the setup waits for WaitForLayout.
		BA.handler.postDelayed(new WaitForLayout(), 5);
	}

	// Polls until the root layout has a size, then runs the first-layout setup.
	private static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
			// A width of 0 means layout has not happened yet, so the check is retried in 5 ms.
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			// Pins the layout params to the measured size so that later views are sized against
			// it.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}
	/**
	 * Builds the activity BA and wrapper, runs the global initialisers, then raises
	 * activity_create followed by activity_resume. The two mostCurrent checks stop the work if
	 * another instance has taken over meanwhile.
	 */
	private void afterFirstLayout() {
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "com.talnorix.cloudpipes", "com.talnorix.cloudpipes.activityintenthandler");
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        if (BA.shellMode) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "com.talnorix.cloudpipes.activityintenthandler", processBA, activityBA, _activity, Common.Density);
			_activity.reinitializeForShell(activityBA, "activity");
		}
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (activityintenthandler) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// activity_create may have started another activity or replaced this one, so resume is
		// raised only while this is still the current instance.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (activityintenthandler) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // invalidateOptionsMenu is called by reflection so the menu is rebuilt on API 11 and
        // later, while the call still links on older releases.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Menu items collect here before the options menu is built. onCreateOptionsMenu returns false
	 * while none were added, so then no menu shows.
	 */
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (android.os.Build.VERSION.SDK_INT >= 11) {
				try {
                    if (bmi.addToBar) {
				        // The argument 1 is the show-if-room flag. It is set by reflection only
				        // for items marked to go in the action bar.
				        android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, 1);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Each item raises <eventname>_click, with the event name lower-cased and the item
			// title as sender.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
		return true;
	}
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	private class B4AMenuItemsClickListener implements android.view.MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(android.view.MenuItem item) {
			processBA.raiseEvent(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    public static Class<?> getObject() {
		return activityintenthandler.class;
	}
    @Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// The sub lookup runs once per instance and the result is reused on later key presses.
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			// On API 18 and later the back key is handled on a later turn of the message loop and
			// is always reported as consumed. Other keys are handled at once and fall through to
			// the default when the handler declines.
			if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK &&
					android.os.Build.VERSION.SDK_INT >= 18) {
				HandleKeyDelayed hk = new HandleKeyDelayed();
				hk.kc = keyCode;
				BA.handler.post(hk);
				return true;
			}
			else {
				boolean res = new HandleKeyDelayed().runDirectly(keyCode);
				if (res)
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	private class HandleKeyDelayed implements Runnable {
		int kc;
		public void run() {
			runDirectly(kc);
		}
		/**
		 * A handler that returns nothing or true consumes the key. Returning false for back
		 * finishes the activity, and false for any other key leaves it to the default handling.
		 */
		public boolean runDirectly(int keyCode) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			if (res == null || res == true) {
                return true;
            }
            else if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK) {
				finish();
				return true;
			}
            return false;
		}
		
	}
    @Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		// Same pattern as onKeyDown, for activity_keyup: a null or true result consumes the key,
		// and otherwise the default runs.
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(android.content.Intent intent) {
		// Replaces the intent that getIntent returns without a new create, so the following resume
		// reads the new request.
		this.setIntent(intent);
	}
    @Override 
	public void onPause() {
		super.onPause();
        // _activity is still null if the pause comes before the first layout has completed, and
        // then no pause event is raised.
        if (_activity == null)
            return;
		anywheresoftware.b4a.Msgbox.dismiss(true);
        BA.LogInfo("** Activity (activityintenthandler) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        processBA.setActivityPaused(true);
        mostCurrent = null;
        // Only an instance that is not finishing is remembered, so the next creation can finish
        // it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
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
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        // On the first resume activityBA is still null, and afterFirstLayout raises
        // activity_resume itself. Later resumes post ResumeMessage so the event is raised after
        // onResume returns.
        if (activityBA != null) {
            BA.handler.post(new ResumeMessage(mostCurrent));
        }
	}
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
			// Skips the event if this instance was paused or replaced before the message ran.
			if (mostCurrent == null || mostCurrent != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (activityintenthandler) Resume **");
		    processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	      android.content.Intent data) {
		// Results from activities started through the framework are routed to processBA.
		processBA.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Raises the globals sub, handled by _globals, on every creation.
	 */
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}

/**
 * Runs the main module's process globals by reflection. Any failure, such as a missing class or
 * method, is rethrown unchecked.
 */
public static void initializeProcessGlobals() {
             try {
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
      }
/**
 * Creation and pause do no work here; all request handling happens on resume.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
return "";
}
/**
 * Handles the request on every resume and finishes the activity on every return path, each of
 * which first sets a result with Completed False or True. The order is: caller package, extras,
 * local path check, permission, service setup, login token, then processing.
 */
public static String  _activity_resume() throws Exception{
IntentWrapper _istart = null;
String _ret = "";
_istart = new anywheresoftware.b4a.objects.IntentWrapper();
_istart = mostCurrent._activity.GetStartingIntent();
try {
MyActivityUtils _mycmnutils = new MyActivityUtils();
// If the calling package cannot be found, the request ends with a message and a negative result.
_callingpackage = _mycmnutils.getCallingPack(mostCurrent.activityBA);
 } 
       catch (Exception e9) {
			processBA.setLastException(e9);
anywheresoftware.b4a.keywords.Common.Log(anywheresoftware.b4a.keywords.Common.LastException(mostCurrent.activityBA).getMessage());
anywheresoftware.b4a.keywords.Common.Msgbox("Could not detect calling app. Cloudpipes will now exit","Cloudpipes",mostCurrent.activityBA);
_setresultnegative();
mostCurrent._activity.Finish();
return "";
 };
// An intent without extras is only acceptable when one was cached before the login activity
if (_istart.ExtrasToString().contains("no extras")) { 
// With no cached request there is nothing to act on, so the caller gets a negative result.
if (_cachedintent==anywheresoftware.b4a.keywords.Common.False) { 
_setresultnegative();
mostCurrent._activity.Finish();
return "";
 };
 }else {
_parseintent(_istart);
// A caller's local path must lie in the shared storage the pipes use, not in the app's own files
if (_istart.HasExtra("Local") && (new java.io.File(BA.ObjectToString(_istart.GetExtra("Local"))).getCanonicalPath()+"/").startsWith(new java.io.File(anywheresoftware.b4a.keywords.Common.File.getDirRootExternal()).getCanonicalPath()+"/")==anywheresoftware.b4a.keywords.Common.False) { 
// Both paths are canonicalised and end with '/'. If the root resolves to /storage/emulated/0, a
// Local of /storage/emulated/0/Download passes, while /storage/emulated/01 fails because of the
// added slash. A path that uses .. to climb out of the root also fails.
_setresultnegative();
mostCurrent._activity.Finish();
return "";
 };
 };
// 'ask' shows the dialog and goes on only if the user allows. 'deny' ends with a negative result,
// and 'allow' goes straight on.
_ret = _checkrememberedpermissions();
if ((_ret).equals("ask")) { 
if (_notifyuser()==anywheresoftware.b4a.keywords.Common.False) { 
_setresultnegative();
mostCurrent._activity.Finish();
return "";
 };
 }else if((_ret).equals("deny")) { 
// A denied request is not kept for a later resume.
_cachedintent = anywheresoftware.b4a.keywords.Common.False;
_setresultnegative();
mostCurrent._activity.Finish();
return "";
 };
// If the service module is paused, the db module's service setup runs before the token is loaded.
if (anywheresoftware.b4a.keywords.Common.IsPaused(mostCurrent.activityBA,dpservice.getObject())) { 
mostCurrent._db._serviceinitialise(mostCurrent.activityBA);
 };
_cachedintent = anywheresoftware.b4a.keywords.Common.False;
// Marks this activity as the one asking for login before the token key is loaded. If loading
// leaves loginrequired set, the caller gets a negative result.
mostCurrent._db._loginmaster = "activityIntentHandler";
mostCurrent._db._loadtokenkey(mostCurrent.activityBA);
if (mostCurrent._db._loginrequired) { 
anywheresoftware.b4a.keywords.Common.Msgbox("Could not login to Dropbox","Cloudpipes",mostCurrent.activityBA);
_setresultnegative();
mostCurrent._activity.Finish();
 }else {
// The positive result is set before processing. A GetPipeNames request later replaces it with a
// result that holds the pipe list.
_setresultpositive();
_procesintent();
_cachedintent = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._activity.Finish();
 };
return "";
}
/**
 * An app-wide rule stored for the caller decides first: Always Allow gives allow and Never Allow
 * gives deny. Always Ask, or any other text, gives ask and leads to the per-path entry.
 */
public static String  _checkrememberedpermissions() throws Exception{
String _ret = "";
String _entry = "";
_ret = mostCurrent._permissionhelper._readappentry(mostCurrent.activityBA,_callingpackage);
if ((_ret).equals("Always Ask")) { 
_ret = "ask";
 }else if((_ret).equals("Always Allow")) { 
_ret = "allow";
 }else if((_ret).equals("Never Allow")) { 
_ret = "deny";
 }else {
_ret = "ask";
 };
// Without an app-wide rule, fall back to the entry stored for this remote path
if ((_ret).equals("ask")) { 
_entry = mostCurrent._permissionhelper._readentry(mostCurrent.activityBA,_callingpackage,_opremote);
// The tests run in this order, so an entry containing both 'not found' and 'true' counts as ask.
// For example, a per-path entry of "True" lower-cases to "true" and gives allow, while one
// matching none of the three keeps ask.
if (_entry.toLowerCase().contains("not found")) { 
_ret = "ask";
 }else if(_entry.toLowerCase().contains("true")) { 
_ret = "allow";
 }else if(_entry.toLowerCase().contains("false")) { 
_ret = "deny";
 };
 };
return _ret;
}
/**
 * Builds a new pipe with every scalar field copied from the given one and a filter of its own. The
 * name filter list is copied element by element, and a null filter becomes an empty one with size
 * 0, unit "0" and operator 0. Each call yields a separate object, so the stored pipe and the task
 * built from it do not share a filter.
 */
public static com.talnorix.cloudpipes.dpservice._pipetype  _createnewpipeobject(com.talnorix.cloudpipes.dpservice._pipetype _pipetosave) throws Exception{
com.talnorix.cloudpipes.dpservice._pipetype _psave = null;
com.talnorix.cloudpipes.dpservice._filtertype _tempfilter = null;
String _fltr = "";
_psave = new com.talnorix.cloudpipes.dpservice._pipetype();
_psave.Initialize();
_psave.Filter.Initialize();
_psave.Filter.fNameFilter.Initialize();
_psave.Active = _pipetosave.Active;
_psave.Completed = _pipetosave.Completed;
_psave.Copy = _pipetosave.Copy;
_psave.Operation = _pipetosave.Operation;
_psave.DestPath = _pipetosave.DestPath;
_psave.Index = _pipetosave.Index;
_psave.LastRunAt = _pipetosave.LastRunAt;
_psave.Name = _pipetosave.Name;
_psave.RepeatTime = _pipetosave.RepeatTime;
_psave.Scheduled = _pipetosave.Scheduled;
_psave.ScheduleType = _pipetosave.ScheduleType;
_psave.SourcePath = _pipetosave.SourcePath;
_psave.Successful = _pipetosave.Successful;
_psave.TaskStartTime = _pipetosave.TaskStartTime;
_psave.TaskType = _pipetosave.TaskType;
_psave.Type0HrMin = _pipetosave.Type0HrMin;
_psave.Type0Hrs = _pipetosave.Type0Hrs;
_psave.Type1Time = _pipetosave.Type1Time;
_psave.Type2Day = _pipetosave.Type2Day;
_psave.Type2Time = _pipetosave.Type2Time;
_psave.Callback = _pipetosave.Callback;
_psave.Advanced = _pipetosave.Advanced;
_psave.AdvancedH = _pipetosave.AdvancedH;
_psave.Disabled = _pipetosave.Disabled;
if (_pipetosave.Filter== null) { 
_psave.Filter = (com.talnorix.cloudpipes.dpservice._filtertype) (anywheresoftware.b4a.keywords.Common.Null);
_tempfilter = new com.talnorix.cloudpipes.dpservice._filtertype();
_tempfilter.Initialize();
_tempfilter.fNameFilter.Initialize();
_tempfilter.fFileSize = (int) (0);
_tempfilter.fFileUnit = BA.NumberToString(0);
_tempfilter.fSizeOp = (int) (0);
_psave.Filter = _tempfilter;
 }else {
_psave.Filter.fFileSize = _pipetosave.Filter.fFileSize;
_psave.Filter.fFileUnit = _pipetosave.Filter.fFileUnit;
_psave.Filter.fSizeOp = _pipetosave.Filter.fSizeOp;
_tempfilter = new com.talnorix.cloudpipes.dpservice._filtertype();
_tempfilter = _pipetosave.Filter;
// Copies each name filter string into the new pipe's own list; an empty source list gives an empty
// copy.
final int _last = _pipetosave.Filter.fNameFilter.getSize()-1;
for (int _i = 0; _i <= _last; _i++) {
_fltr = BA.ObjectToString(_pipetosave.Filter.fNameFilter.Get(_i));
_psave.Filter.fNameFilter.Add(_fltr);
 }
 };
return _psave;
}
/**
 * Collects pipe names in stored order. A name stored twice appears twice.
 */
public static anywheresoftware.b4a.objects.collections.List  _getallpipenames() throws Exception{
anywheresoftware.b4a.objects.collections.List _piplist = null;
_piplist = new anywheresoftware.b4a.objects.collections.List();
_piplist.Initialize();
final int _last = mostCurrent._db._droppipes.getSize()-1;
for (int _i = 0; _i <= _last; _i++) {
_piplist.Add(((com.talnorix.cloudpipes.dpservice._pipetype)(mostCurrent._db._droppipes.Get(_i))).Name);
 }
return _piplist;
}
/**
 * Runs on every creation through initializeGlobals. It makes a fresh starting-intent wrapper and
 * loads the assets icon used by the permission dialog and message boxes.
 */
public static String  _globals() throws Exception{
mostCurrent._startingintent = new anywheresoftware.b4a.objects.IntentWrapper();
mostCurrent._cpicon32 = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
mostCurrent._cpicon32.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"Cloudpipes_icon32.png");
return "";
}
/**
 * Shows a dialog naming the calling app, the remote path and the kind of request, and returns true
 * when the user presses Allow. If the remember box is checked, the choice is written as a per-path
 * entry for the caller and remote path, which _checkrememberedpermissions reads on later requests.
 */
public static boolean  _notifyuser() throws Exception{
InputDialog.CustomDialog2 _dlg = null;
anywheresoftware.b4a.objects.ImageViewWrapper _imicon = null;
anywheresoftware.b4a.objects.LabelWrapper _appname = null;
anywheresoftware.b4a.objects.PanelWrapper _panel = null;
anywheresoftware.b4a.objects.LabelWrapper _lbl1 = null;
anywheresoftware.b4a.objects.LabelWrapper _lbl4 = null;
anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper _chkrem = null;
anywheresoftware.b4a.phone.PackageManagerWrapper _pm = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper _cv = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper _rct = null;
anywheresoftware.b4a.objects.LabelWrapper _lbl3 = null;
anywheresoftware.b4a.objects.LabelWrapper _lbl5 = null;
anywheresoftware.b4a.objects.LabelWrapper _lblwarning = null;
boolean _result = false;
_dlg = new InputDialog.CustomDialog2();
_panel = new anywheresoftware.b4a.objects.PanelWrapper();
_panel.Initialize(mostCurrent.activityBA,"");
_panel.RemoveView();
// The panel is 80 percent of the screen width and 300 dip tall. The child views are stacked at
// fixed dip offsets from 2 to 250.
_dlg.AddView(_panel.getObject(),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (80),mostCurrent.activityBA),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (300)));
_imicon = new anywheresoftware.b4a.objects.ImageViewWrapper();
_imicon.Initialize(mostCurrent.activityBA,"");
_imicon.setGravity(Gravity.FILL);
_appname = new anywheresoftware.b4a.objects.LabelWrapper();
_appname.Initialize(mostCurrent.activityBA,"");
_lbl1 = new anywheresoftware.b4a.objects.LabelWrapper();
_lbl1.Initialize(mostCurrent.activityBA,"");
_lbl1.setText("The following application has requested to access data from Cloudpipes.");
_panel.AddView((android.view.View)(_lbl1.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (4)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2)),(int) (_panel.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (8))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40)));
_panel.AddView((android.view.View)(_imicon.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (8)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (44)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48)));
_panel.AddView((android.view.View)(_appname.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (60)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (58)),(int) (_panel.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (56))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (20)));
_pm = new anywheresoftware.b4a.phone.PackageManagerWrapper();
// Draw the calling app's icon into the image view
_cv = new anywheresoftware.b4a.objects.drawable.CanvasWrapper();
_rct = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper();
_rct.Initialize((int) (0),(int) (0),_imicon.getWidth(),_imicon.getHeight());
_cv.Initialize((android.view.View)(_imicon.getObject()));
_cv.DrawDrawable(_pm.GetApplicationIcon(_callingpackage),_rct.getObject());
_appname.setText(_pm.GetApplicationLabel(_callingpackage));
_lbl3 = new anywheresoftware.b4a.objects.LabelWrapper();
_lbl3.Initialize(mostCurrent.activityBA,"");
_lbl3.setText("It is trying to access the following location on your dropbox:");
_lbl5 = new anywheresoftware.b4a.objects.LabelWrapper();
_lbl5.Initialize(mostCurrent.activityBA,"");
_lbl5.setText("dropbox:/"+_opremote);
mostCurrent._filehelper._setellipsize(mostCurrent.activityBA,_lbl5,"END");
_panel.AddView((android.view.View)(_lbl3.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (4)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (96)),(int) (_panel.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (8))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40)));
_panel.AddView((android.view.View)(_lbl5.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (4)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (136)),(int) (_panel.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (8))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (20)));
_lblwarning = new anywheresoftware.b4a.objects.LabelWrapper();
_lblwarning.Initialize(mostCurrent.activityBA,"");
// Only these three types get a sentence; any other type shows just the question.
if (_optype.equals("OneShot")) { 
_lblwarning.setText("This is a one off access request.");
 }else if(_optype.equals("Recurring")) { 
_lblwarning.setText("This is a recurring access request.");
 }else if(_optype.equals("RemoveRecurring")) { 
_lblwarning.setText("This is a request to revoke recurring access.");
 };
_lblwarning.setText(_lblwarning.getText()+" Do you want to allow this?");
_panel.AddView((android.view.View)(_lblwarning.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (4)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (160)),(int) (_panel.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (8))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40)));
_chkrem = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
_chkrem.Initialize(mostCurrent.activityBA,"chkrem");
_chkrem.setText("  Remember this preference");
_panel.AddView((android.view.View)(_chkrem.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (4)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (200)),(int) (_panel.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (8))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48)));
_lbl4 = new anywheresoftware.b4a.objects.LabelWrapper();
_lbl4.Initialize(mostCurrent.activityBA,"");
_lbl4.setText("You can view or change these settings in Cloudpipes Settings > Plugins");
_panel.AddView((android.view.View)(_lbl4.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (4)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (250)),(int) (_panel.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (8))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40)));
_dlg.Show("Cloudpipes","Allow","Deny","",mostCurrent.activityBA,mostCurrent._cpicon32.getObject());
anywheresoftware.b4a.keywords.Common.Log(BA.ObjectToString(mostCurrent._permissionhelper._listpermissibleapps(mostCurrent.activityBA)));
// "Deny" is the dialog's cancel button
if (_dlg.getResponse()==anywheresoftware.b4a.keywords.Common.DialogResponse.CANCEL) { 
_result = anywheresoftware.b4a.keywords.Common.False;
if (_chkrem.getChecked()) { 
mostCurrent._permissionhelper._writeentry(mostCurrent.activityBA,_callingpackage,_opremote,anywheresoftware.b4a.keywords.Common.False);
 };
 }else {
_result = anywheresoftware.b4a.keywords.Common.True;
if (_chkrem.getChecked()) { 
mostCurrent._permissionhelper._writeentry(mostCurrent.activityBA,_callingpackage,_opremote,anywheresoftware.b4a.keywords.Common.True);
 };
 };
return _result;
}
/**
 * The full branch needs Type, Direction, Local and Remote. With only Type and Pipename, or only
 * Type, just those fields are set, and every other request field keeps its earlier value in the
 * process.
 */
public static String  _parseintent(anywheresoftware.b4a.objects.IntentWrapper _istart) throws Exception{
if (_istart.HasExtra("Callback")) { 
_callback = BA.ObjectToString(_istart.GetExtra("Callback"));
 }else {
_callback = BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Null);
 };
if (_istart.HasExtra("Type") && _istart.HasExtra("Direction") && _istart.HasExtra("Local") && _istart.HasExtra("Remote")) { 
_optype = BA.ObjectToString(_istart.GetExtra("Type"));
_opdir = BA.ObjectToString(_istart.GetExtra("Direction"));
_oplocal = BA.ObjectToString(_istart.GetExtra("Local"));
_opremote = BA.ObjectToString(_istart.GetExtra("Remote"));
// Advanced and Filter are cleared first, so a missing extra does not carry over a previous
// request's value.
_opadvanced = "";
_opfilter = "";
// A weekly request without FrequencyDay keeps the pipe's first day (0, Sunday)
_opfday = "0";
if (_istart.HasExtra("Advanced")) { 
_opadvanced = BA.ObjectToString(_istart.GetExtra("Advanced"));
 };
if (_istart.HasExtra("Filter")) { 
_opfilter = BA.ObjectToString(_istart.GetExtra("Filter"));
 };
// Only recurring requests carry the pipe name and schedule
if (!_optype.equals("OneShot") && !_optype.equals("OneShotFolder") && _optype.equals("Recurring") && _istart.HasExtra("Pipename") && _istart.HasExtra("FrequencyType") && _istart.HasExtra("FrequencyValue")) { 
_oppipename = BA.ObjectToString(_istart.GetExtra("Pipename"));
_opftype = BA.ObjectToString(_istart.GetExtra("FrequencyType"));
_opfvalue = BA.ObjectToString(_istart.GetExtra("FrequencyValue"));
if (_istart.HasExtra("FrequencyDay")) { 
_opfday = BA.ObjectToString(_istart.GetExtra("FrequencyDay"));
 };
 };
 }else if(_istart.HasExtra("Type") && _istart.HasExtra("Pipename")) { 
_optype = BA.ObjectToString(_istart.GetExtra("Type"));
_oppipename = BA.ObjectToString(_istart.GetExtra("Pipename"));
 }else if(_istart.HasExtra("Type")) { 
_optype = BA.ObjectToString(_istart.GetExtra("Type"));
 };
return "";
}
/**
 * Returns true when the pipe limit applies and has been reached: the beta check passes, the
 * version is BETA and more than 3 pipes are stored. With 4 pipes and errmsgshow true, the limit
 * message shows and true is returned; with 3 pipes it returns false.
 */
public static boolean  _pipenum(boolean _errmsgshow) throws Exception{
if (mostCurrent._filehelper._betacheck(mostCurrent.activityBA)) { 
if ((mostCurrent._main._ver).equals("BETA")) { 
if (mostCurrent._db._droppipes.getSize()>3) { 
if (_errmsgshow) { 
anywheresoftware.b4a.keywords.Common.Msgbox2(mostCurrent._main._betamsgmaxpipes,"Cloudpipes","OK","","",mostCurrent._cpicon32.getObject(),mostCurrent.activityBA);
 };
return anywheresoftware.b4a.keywords.Common.True;
 };
 };
 };
return anywheresoftware.b4a.keywords.Common.False;
}
/**
 * Acts on the parsed request type. OneShot types queue an immediate task, Recurring stores and
 * schedules a pipe, RemoveRecurring deletes pipes by name, RunPipe queues a stored pipe, and
 * GetPipeNames returns the names. Several of these tests can match in one call, so each block is
 * independent.
 */
public static String  _procesintent() throws Exception{
com.talnorix.cloudpipes.dpservice._pipetype _p = null;
com.talnorix.cloudpipes.dpservice._pipetype _rpipe = null;
com.talnorix.cloudpipes.dpservice._filtertype _f = null;
anywheresoftware.b4a.objects.collections.List _piplist = null;
String _ft = "";
int _indx = 0;
int _prevuscontains = 0;
int _x = 0;
// contains matches both OneShot and OneShotFolder.
if (_optype.contains("OneShot")) { 
if (_opdir.equals("Download")) { 
// The file list is initialised if needed before a download task is queued.
if (anywheresoftware.b4a.keywords.Common.Not(mostCurrent._db._dropboxfiles.IsInitialized())) { 
mostCurrent._db._dropboxfiles.Initialize();
 };
// A single-file download prefixes the remote path with the download link, while a folder download
// passes the bare remote path tagged Immediate-DIR. Uploads prefix the put link in both cases.
if (_optype.equals("OneShot")) { 
mostCurrent._db._createtask(mostCurrent.activityBA,mostCurrent._db._c_download,anywheresoftware.b4a.keywords.Common.DateTime.getNow(),"Immediate",mostCurrent._db._downloadfilelink+_opremote,_oplocal,_opfilter);
 }else if(_optype.equals("OneShotFolder")) { 
mostCurrent._db._createtask(mostCurrent.activityBA,mostCurrent._db._c_download,anywheresoftware.b4a.keywords.Common.DateTime.getNow(),"Immediate-DIR",_opremote,_oplocal,"");
 };
 }else if(_opdir.equals("Upload")) { 
if (_optype.equals("OneShot")) { 
mostCurrent._db._createtask(mostCurrent.activityBA,mostCurrent._db._c_upload,anywheresoftware.b4a.keywords.Common.DateTime.getNow(),"Immediate",_oplocal,mostCurrent._db._putfilelink+_opremote,_opfilter);
 }else if(_optype.equals("OneShotFolder")) { 
mostCurrent._db._createtask(mostCurrent.activityBA,mostCurrent._db._c_upload,anywheresoftware.b4a.keywords.Common.DateTime.getNow(),"Immediate-DIR",_oplocal,mostCurrent._db._putfilelink+_opremote,"");
 };
 };
// A folder task takes the Filter extra as its name filters, ';'-separated as for a Recurring request
if (_optype.equals("OneShotFolder") && _opfilter.equals("")==anywheresoftware.b4a.keywords.Common.False) { 
_f = new com.talnorix.cloudpipes.dpservice._filtertype();
_f.Initialize();
_f.fNameFilter.Initialize();
// For example, '*.jpg;*.png' splits into '*.jpg' and '*.png'. The filter is attached to the last
// entry in the service's task list.
_f.fNameFilter.AddAll(anywheresoftware.b4a.keywords.Common.ArrayToList(_opfilter.split(";")));
((com.talnorix.cloudpipes.dpservice._taskitemtype)(mostCurrent._dpservice._taskitems.Get(mostCurrent._dpservice._taskitems.getSize()-1))).Filter = _f;
 };
// For one-off tasks the callback is handed to the service; recurring pipes store it on the pipe
// instead.
mostCurrent._dpservice._callback = _callback;
 };
// Pipes are loaded from file only while the list is not yet initialised.
if (anywheresoftware.b4a.keywords.Common.Not(mostCurrent._db._droppipes.IsInitialized())) { 
mostCurrent._filehelper._loadpipedatafromfile2(mostCurrent.activityBA);
 };
if (_optype.equals("Recurring")) { 
_p = new com.talnorix.cloudpipes.dpservice._pipetype();
_p.Initialize();
// A recurring pipe is always a copy. Filter stays null when no Filter extra was sent, and
// _createnewpipeobject then gives it an empty filter.
_p.Copy = anywheresoftware.b4a.keywords.Common.True;
_p.Filter = (com.talnorix.cloudpipes.dpservice._filtertype) (anywheresoftware.b4a.keywords.Common.Null);
_p.Name = _oppipename;
_p.Operation = "Copy";
if (_opdir.equals("Download")) { 
_p.TaskType = mostCurrent._db._c_download;
_p.DestPath = _oplocal;
_p.SourcePath = _opremote;
 }else if(_opdir.equals("Upload")) { 
_p.TaskType = mostCurrent._db._c_upload;
_p.DestPath = _opremote;
_p.SourcePath = _oplocal;
 };
// FrequencyType picks the schedule. '0' and '1' both use schedule type 0 with FrequencyValue as
// the count, differing only in Type0HrMin (1 and 0). '2' sets type 1 with a time, and '3' sets
// type 2 with a time and FrequencyDay. Values pass through Double.parseDouble and are truncated,
// so '2.7' becomes 2. An unknown type leaves the schedule fields at their initial values.
if (_opftype.equals("0")) { 
_p.Type0HrMin = (int) (1);
_p.Type0Hrs = (int) (Double.parseDouble(_opfvalue));
_p.ScheduleType = (int) (0);
 }else if(_opftype.equals("1")) { 
_p.Type0HrMin = (int) (0);
_p.Type0Hrs = (int) (Double.parseDouble(_opfvalue));
_p.ScheduleType = (int) (0);
 }else if(_opftype.equals("2")) { 
_p.ScheduleType = (int) (1);
_p.Type1Time = (long) (Double.parseDouble(_opfvalue));
 }else if(_opftype.equals("3")) { 
_p.ScheduleType = (int) (2);
_p.Type2Time = (long) (Double.parseDouble(_opfvalue));
_p.Type2Day = (int) (Double.parseDouble(_opfday));
 };
_p.Callback = _callback;
_p.AdvancedH = _opadvanced;
// The filter extra is a ';'-separated list of name filters
if (_opfilter.equals("")==anywheresoftware.b4a.keywords.Common.False) { 
_f = new com.talnorix.cloudpipes.dpservice._filtertype();
_f.Initialize();
_f.fNameFilter.Initialize();
// Ensures a trailing ';' so the last filter is also taken. Example: '*.jpg;*.png' becomes
// '*.jpg;*.png;'; index 5 yields '*.jpg' and leaves '*.png;', index 5 again yields '*.png' and
// leaves '', and then indexOf returns -1 and the loop ends.
if (_opfilter.charAt((int) (_opfilter.length()-1))!=BA.ObjectToChar(";")) { 
_opfilter = _opfilter+";";
 };
_indx = _opfilter.indexOf(";");
while (_indx>0) {
_ft = _opfilter.substring((int) (0),_indx);
_opfilter = _opfilter.substring((int) (_indx+1));
_f.fNameFilter.Add(_ft);
_indx = _opfilter.indexOf(";");
 }
;
_p.Filter = _f;
 };
// Replace any existing pipe of the same name
_prevuscontains = (int) (0);
// Walks from the end so that RemoveAt does not shift entries still to be checked. Every pipe with
// the name is removed.
for (_x = mostCurrent._db._droppipes.getSize()-1; _x >= 0; _x--) {
_rpipe = new com.talnorix.cloudpipes.dpservice._pipetype();
_rpipe = (com.talnorix.cloudpipes.dpservice._pipetype)(mostCurrent._db._droppipes.Get(_x));
if (_rpipe.Name.equals(_p.Name)) { 
mostCurrent._db._droppipes.RemoveAt(_x);
_prevuscontains = (int) (1);
 };
 }
anywheresoftware.b4a.keywords.Common.Log(BA.ObjectToString(_p));
// A replacement is always added. A new name is added only while _pipenum reports no limit, and
// that call shows the limit message when it applies. Two separate copies are made: one is stored
// and one goes to the first task.
if (_prevuscontains==1 || _pipenum(anywheresoftware.b4a.keywords.Common.True)==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._db._droppipes.Add(_createnewpipeobject(_p));
mostCurrent._db._createpipetask(mostCurrent.activityBA,_createnewpipeobject(_p));
 };
// The list is saved and rescheduled whether or not the pipe was added.
mostCurrent._filehelper._savepipedatatofile2(mostCurrent.activityBA);
mostCurrent._db._schedulepipes(mostCurrent.activityBA);
 };
if (_optype.equals("RemoveRecurring")==anywheresoftware.b4a.keywords.Common.True) { 
// Reloads the list from file before removing, so the saved list is the base. Every pipe with the
// name is removed and the list is written back.
mostCurrent._filehelper._loadpipedatafromfile2(mostCurrent.activityBA);
for (_x = mostCurrent._db._droppipes.getSize()-1; _x >= 0; _x--) {
_rpipe = new com.talnorix.cloudpipes.dpservice._pipetype();
_rpipe = (com.talnorix.cloudpipes.dpservice._pipetype)(mostCurrent._db._droppipes.Get(_x));
if (_rpipe.Name.equals(_oppipename)) { 
mostCurrent._db._droppipes.RemoveAt(_x);
 };
 }
mostCurrent._filehelper._savepipedatatofile2(mostCurrent.activityBA);
 };
// Queues a task for each stored pipe with the given name; if none matches, nothing is queued.
if (_optype.equals("RunPipe")) { 
_p = new com.talnorix.cloudpipes.dpservice._pipetype();
final int _last = mostCurrent._db._droppipes.getSize()-1;
for (int _i = 0; _i <= _last; _i++) {
_p = (com.talnorix.cloudpipes.dpservice._pipetype)(mostCurrent._db._droppipes.Get(_i));
if (_p.Name.equals(_oppipename)) { 
mostCurrent._db._createpipetask(mostCurrent.activityBA,_p);
 };
 }
 };
if (_optype.equals("GetPipeNames")) { 
_piplist = new anywheresoftware.b4a.objects.collections.List();
_piplist = _getallpipenames();
// Sends the names back and finishes. This replaces the positive result set earlier in
// _activity_resume.
_setresultlistandexit(_piplist);
 };
return "";
}
/**
 * Process globals: every request field starts empty and no request is cached.
 */
public static String  _process_globals() throws Exception{
_cachedintent = anywheresoftware.b4a.keywords.Common.False;
_cachedintent = anywheresoftware.b4a.keywords.Common.False;
_callback = "";
_optype = "";
_opdir = "";
_oplocal = "";
_opremote = "";
_oppipename = "";
_opftype = "";
_opfvalue = "";
_opfday = "";
_opadvanced = "";
_opfilter = "";
_callingpackage = "";
return "";
}
/**
 * Builds a result with Completed True and the names under PipeList, clears the cached flag and
 * finishes the activity.
 */
public static String  _setresultlistandexit(anywheresoftware.b4a.objects.collections.List _plist) throws Exception{
anywheresoftware.b4a.objects.IntentWrapper _resultintent = null;
_cachedintent = anywheresoftware.b4a.keywords.Common.False;
_resultintent = new anywheresoftware.b4a.objects.IntentWrapper();
_resultintent.Initialize("","");
_resultintent.PutExtra("Completed","True");
_resultintent.PutExtra("PipeList",(Object)(_plist.getObject()));
mostCurrent._activity.SetActivityResult(Activity.RESULT_OK,_resultintent);
mostCurrent._activity.Finish();
return "";
}
/**
 * The outcome is carried by the Completed extra, and the result code is RESULT_OK here as in
 * _setresultpositive. Neither method finishes the activity; their callers do that.
 */
public static String  _setresultnegative() throws Exception{
anywheresoftware.b4a.objects.IntentWrapper _resultintent = null;
_resultintent = new anywheresoftware.b4a.objects.IntentWrapper();
_resultintent.Initialize("","");
_resultintent.PutExtra("Completed","False");
mostCurrent._activity.SetActivityResult(Activity.RESULT_OK,_resultintent);
return "";
}
public static String  _setresultpositive() throws Exception{
anywheresoftware.b4a.objects.IntentWrapper _resultintent = null;
_resultintent = new anywheresoftware.b4a.objects.IntentWrapper();
_resultintent.Initialize("","");
_resultintent.PutExtra("Completed","True");
mostCurrent._activity.SetActivityResult(Activity.RESULT_OK,_resultintent);
return "";
}
/**
 * Sets _cachedintent before opening the login activity, so a later resume with an intent lacking
 * extras still processes the request fields parsed now.
 */
public static String  _showloginactivity() throws Exception{
_cachedintent = anywheresoftware.b4a.keywords.Common.True;
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,activitylogin.getObject());
mostCurrent._activity.Finish();
return "";
}
}
