/*
 * Folder picker for either local storage or Dropbox; static fields pass the request in and the
 * choice out. The caller sets _lvlocal and a start path, and _activity_create lists it. Local
 * folders come from File.ListFiles, showing folders only. Dropbox folders come from the
 * db._dropboxfiles cache, and a folder that is not cached yet is fetched through db._getmetadata,
 * with the reply arriving later in _jobdone. Tapping a folder row relists at its path; tapping a
 * Dropbox file offers download or a share link through db and httputils, and their results also
 * come back through _jobdone or _downloaddone. Select copies _curpath into the matching return
 * field, sets _browseupdated and finishes. The lifecycle code keeps one current instance in
 * mostCurrent, which the static subs use.
 */
package com.talnorix.cloudpipes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Folder picker, local (_lvlocal) or Dropbox. The caller sets the start folder in _browseretpath or
 * _browsedbretpath; choosing a folder writes it back there and sets _browseupdated.
 */
public class activitybrowser extends Activity implements B4AActivity{
	/**
	 * Set in onCreate and onResume and cleared in onPause; every static sub reaches the views
	 * through it.
	 */
	public static activitybrowser mostCurrent;
	static boolean afterFirstLayout;
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;
    ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = false;
    public static WeakReference<Activity> previousOne;

public Common __c = null;
/**
 * True browses local storage and False browses Dropbox. It is a process global, so it keeps its
 * value between launches until the caller changes it.
 */
public static boolean _lvlocal = false;
/**
 * Local start folder on entry and chosen folder on exit; it is changed only when Select is tapped.
 */
public static String _browseretpath = "";
/**
 * Dropbox start folder on entry and chosen folder on exit. Root is "/", the key used in
 * db._dropboxfiles.
 */
public static String _browsedbretpath = "";
/**
 * Set True by _btnselect_click; within this class only _process_globals sets it back to False.
 */
public static boolean _browseupdated = false;
public static String _tag = "";
public anywheresoftware.b4a.objects.ListViewWrapper _lv = null;
public anywheresoftware.b4a.objects.LabelWrapper _lblpath = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnselect = null;
/**
 * Folder icon shared by every folder row, loaded from assets in _globals.
 */
public anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _folder = null;
/**
 * The folder shown, local or Dropbox.
 */
public static String _curpath = "";
/**
 * Set just before a download or share request is started here, and cleared when its result is
 * handled, so _jobdone acts only on requests this activity made.
 */
public static boolean _downloadpending = false;
public static boolean _sharepending = false;
public main _main = null;
public dpservice _dpservice = null;
public db _db = null;
public httputils _httputils = null;
public httputilsservice _httputilsservice = null;
public activitypipe _activitypipe = null;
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
        // The process BA and the device scale are set up once per process; later creates finish
        // any older paused instance that is still alive.
        if (isFirst) {
			processBA = new BA(this.getApplicationContext(), null, null, "com.talnorix.cloudpipes", "com.talnorix.cloudpipes.activitybrowser");
            processBA.loadHtSubs(this.getClass());
	        float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
	        BALayout.setDeviceScale(deviceScale);
        }
        else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (activitybrowser).");
				p.finish();
			}
		}
        // requestFeature has to precede setContentView.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mostCurrent = this;
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
		// Building the screen waits until the layout has a size; WaitForLayout checks every 5 ms.
		BA.handler.postDelayed(new WaitForLayout(), 5);
	}
    private static class WaitForLayout implements Runnable {
        @Override
        public void run() {
            if (afterFirstLayout)
                return;
            if (mostCurrent == null)
                return;
            // A width of 0 means not measured yet, so the check is posted again.
            if (mostCurrent.layout.getWidth() == 0) {
                BA.handler.postDelayed(this, 5);
                return;
            }
            mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
            mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
            afterFirstLayout = true;
            mostCurrent.afterFirstLayout();
        }
    }
    private void afterFirstLayout() {
        // An instance that is no longer current skips building, so two instances never both raise
        // create.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "com.talnorix.cloudpipes", "com.talnorix.cloudpipes.activitybrowser");
        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (BA.shellMode) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "com.talnorix.cloudpipes.activitybrowser", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density);
			_activity.reinitializeForShell(activityBA, "activity");
		}
        // Process globals, then activity globals, then activity_create; _globals must create the
        // wrappers before the create sub initializes them.
        initializeProcessGlobals();
        initializeGlobals();
        BA.LogInfo("** Activity (activitybrowser) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// If mostCurrent changed during the create sub, resume is not raised for this instance.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (activitybrowser) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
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
        // No added items means no options menu.
        if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (android.os.Build.VERSION.SDK_INT >= 11) {
				try {
                    if (bmi.addToBar) {
				        android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, 1);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
		return true;
	}
@Override
 public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
}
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
	public static Class<?> getObject() {
		return activitybrowser.class;
	}
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			// On SDK 18 and later Back is consumed at once and the keypress sub runs later from
			// the handler.
			if (keyCode == KeyEvent.KEYCODE_BACK &&
					android.os.Build.VERSION.SDK_INT >= 18) {
				HandleKeyDelayed hkd = new HandleKeyDelayed();
				hkd.kc = keyCode;
				BA.handler.post(hkd);
				return true;
			}
			else {
				if (new HandleKeyDelayed().runDirectly(keyCode))
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
    private class HandleKeyDelayed implements Runnable {
        int kc;
        @Override
        public void run() {
            runDirectly(kc);
        }
        public boolean runDirectly(int keyCode) {
            Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
            // A null or True result consumes the key; False on Back finishes the activity.
            if (res == null || res == true)
                return true;
            else if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            }
            return false;
        }
    }
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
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
	public void onNewIntent(Intent intent) {
        this.setIntent(intent);
	}
	@Override 
	public void onPause() {
		super.onPause();
        // Pause that arrives before the layout wait has finished raises no event.
        if (_activity == null)
            return;
		anywheresoftware.b4a.Msgbox.dismiss(true);
        BA.LogInfo("** Activity (activitybrowser) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
	    processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        processBA.setActivityPaused(true);
        mostCurrent = null;
        // A paused instance that is not finishing is kept weakly, so the next create can finish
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
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
	}
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		@Override
		public void run() {
			// A stale resume for a replaced or paused instance is ignored.
			if (mostCurrent == null || mostCurrent != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (activitybrowser) Resume **");
		    processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	    Intent data) {
        processBA.onActivityResult(requestCode, resultCode, data);
	}
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}

public static void initializeProcessGlobals() {
             try {
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
}
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._lblpath.Initialize(mostCurrent.activityBA,"");
mostCurrent._lblpath.setTextSize((float) (16));
mostCurrent._lblpath.setGravity(anywheresoftware.b4a.keywords.Common.Bit.Or(anywheresoftware.b4a.keywords.Common.Gravity.CENTER_VERTICAL,anywheresoftware.b4a.keywords.Common.Gravity.LEFT));
// A path label 40 dip tall runs across the top, with a 5 dip margin on each side.
mostCurrent._activity.AddView((android.view.View)(mostCurrent._lblpath.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (5)),(int) (0),(int) (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40)));
mostCurrent._lv.Initialize(mostCurrent.activityBA,"lv");
// The list starts under the 40 dip label and is 100%y less 95 dip tall, which is 40 for the label
// plus 55 for the button, so it fills the space between them.
mostCurrent._activity.AddView((android.view.View)(mostCurrent._lv.getObject()),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40)),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA),(int) (anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (95))));
mostCurrent._btnselect.Initialize(mostCurrent.activityBA,"btnSelect");
mostCurrent._btnselect.setText("Select this folder");
// The select button takes the bottom 55 dip across the full width.
mostCurrent._activity.AddView((android.view.View)(mostCurrent._btnselect.getObject()),(int) (0),(int) (anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (55))),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (55)));
// The browse starts at the folder the caller put in the return field.
if (_lvlocal) { 
_curpath = _browseretpath;
_populatelv(_curpath);
 }else {
// The Dropbox cache map is created on first use, so _populatelvdb can read it and find no listing
// instead of failing.
if (anywheresoftware.b4a.keywords.Common.Not(mostCurrent._db._dropboxfiles.IsInitialized())) { 
mostCurrent._db._dropboxfiles.Initialize();};
_curpath = _browsedbretpath;
_populatelvdb(_curpath);
 };
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
return "";
}
public static String  _activity_resume() throws Exception{
return "";
}
/**
 * Confirms the folder shown. Backing out instead leaves _browseupdated False.
 */
public static String  _btnselect_click() throws Exception{
// Only the return field of the current mode is overwritten; the other keeps its old value.
if (_lvlocal) { 
_browseretpath = _curpath;
 }else {
_browsedbretpath = _curpath;
 };
_browseupdated = anywheresoftware.b4a.keywords.Common.True;
// The activity finishes right after the result is written, so the caller sees both fields when it
// resumes.
mostCurrent._activity.Finish();
return "";
}
/**
 * Job done sub of the httputils download job: hides db's progress dialog whether the URL worked or
 * not.
 */
public static String  _downloaddone(String _job) throws Exception{
anywheresoftware.b4a.keywords.Common.ProgressDialogHide();
// The download flag is cleared here as well as in _jobdone's download branch.
_downloadpending = anywheresoftware.b4a.keywords.Common.False;
return "";
}
public static String  _fileaction(com.talnorix.cloudpipes.main._filestructuretype _f) throws Exception{
int _n = 0;
// InputList1 returns the chosen index or DialogResponse.CANCEL; CANCEL matches neither branch, so
// dismissing the list does nothing.
_n = com.quavavia.id.id.InputList1(anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{"Download","Get share link"}),_f.Filename,mostCurrent.activityBA);
if (_n==0) { 
// The flag is set before the request, so the _jobdone download branch accepts its result.
_downloadpending = anywheresoftware.b4a.keywords.Common.True;
// Both db and httputils are told to send their callbacks to this activity by name, and httputils
// is given DownloadDone as its job-done sub.
mostCurrent._db._callbackactivity = "activityBrowser";
mostCurrent._httputils._callbackactivity = "activityBrowser";
mostCurrent._httputils._callbackjobdonesub = "DownloadDone";
mostCurrent._db._downloadfile(mostCurrent.activityBA,_f);
 }else if(_n==1) { 
// The share result is shown by _jobdone only while this flag is set.
_sharepending = anywheresoftware.b4a.keywords.Common.True;
mostCurrent._db._callbackactivity = "activityBrowser";
mostCurrent._db._getsharelink(mostCurrent.activityBA,_f.Path);
 };
return "";
}
public static String  _globals() throws Exception{
mostCurrent._lv = new anywheresoftware.b4a.objects.ListViewWrapper();
mostCurrent._lblpath = new anywheresoftware.b4a.objects.LabelWrapper();
mostCurrent._btnselect = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._folder = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
// The icon is loaded once per activity instance and reused for every folder row.
mostCurrent._folder.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"folder48.gif");
// Each new instance starts with no path and no pending request; _activity_create then copies in
// the caller's start folder.
_curpath = "";
_downloadpending = false;
_sharepending = false;
return "";
}
/**
 * Called by name through db._callbackactivity with the task type: 2 metadata (metadataservice), 1 the
 * httputils download, 6 the share link (dpservice, twice: URL done and task done).
 */
public static String  _jobdone(int _tasktype,boolean _success) throws Exception{
anywheresoftware.b4a.objects.collections.JSONParser _jp = null;
anywheresoftware.b4a.objects.collections.Map _map1 = null;
String _dest = "";
// A metadata reply hides the loading dialog shown by _populatelvdb even when it failed, but lists
// only on success.
if (_tasktype==mostCurrent._db._c_metadata) { 
anywheresoftware.b4a.keywords.Common.ProgressDialogHide();
if (_success) { 
_jp = new anywheresoftware.b4a.objects.collections.JSONParser();
// The reply is read from the file named metadata in the internal folder and parsed as a JSON
// object.
_jp.Initialize(anywheresoftware.b4a.keywords.Common.File.ReadString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"metadata"));
_map1 = new anywheresoftware.b4a.objects.collections.Map();
_map1 = _jp.NextObject();
// db parses the reply, and the listing is expected in db._dropboxfiles afterwards for
// _populatelvdb to show.
mostCurrent._db._parsemetadataresponse(mostCurrent.activityBA,_map1,anywheresoftware.b4a.keywords.Common.False);
// The listing is stored under the path of the reply ("" is the root, stored as "/").
_curpath = BA.ObjectToString(_map1.Get((Object)("path")));
// For example, a reply whose path field is "" is listed under "/".
if ((_curpath).equals("")) { 
_curpath = "/";};
// With the listing now cached, this call fills the list instead of starting another fetch.
_populatelvdb(_curpath);
 };
 }else if(_tasktype==mostCurrent._db._c_download && _downloadpending) { 
_downloadpending = anywheresoftware.b4a.keywords.Common.False;
// httputilsservice saved the body in its temp folder under the task number of the job's one
// URL.
if (_success) { 
// The first task key gives the saved file name in _successfulurls; that file is opened and the
// stream is passed to db._handledownloadfileresult.
mostCurrent._db._handledownloadfileresult(mostCurrent.activityBA,anywheresoftware.b4a.keywords.Common.File.OpenInput(mostCurrent._httputilsservice._tempfolder,BA.ObjectToString(mostCurrent._httputils._successfulurls.Get(mostCurrent._httputils._tasks.Get((int) (0))))));};
 }else if(_tasktype==mostCurrent._db._c_share && _sharepending) { 
_sharepending = anywheresoftware.b4a.keywords.Common.False;
// The progress dialog is hidden even when the share request failed.
anywheresoftware.b4a.keywords.Common.ProgressDialogHide();
if (_success) { 
// dpservice streamed the reply {"url": ..., "expires": ...} to the file named by the task's
// DestPath.
_dest = mostCurrent._dpservice._currenttask.DestPath;
_jp = new anywheresoftware.b4a.objects.collections.JSONParser();
// DestPath is split into its parent folder and file name so File.ReadString can read it.
_jp.Initialize(anywheresoftware.b4a.keywords.Common.File.ReadString(mostCurrent._db._getparentpath(mostCurrent.activityBA,_dest),mostCurrent._db._getfilename(mostCurrent.activityBA,_dest)));
// The url field of the reply is shown in a message box titled Share link.
anywheresoftware.b4a.keywords.Common.Msgbox(BA.ObjectToString(_jp.NextObject().Get((Object)("url"))),"Share link",mostCurrent.activityBA);
 };
 };
return "";
}
/**
 * A row's value is a folder path to open, or for a Dropbox file its entry, which offers download
 * and share link.
 */
public static String  _lv_itemclick(int _position,Object _value) throws Exception{
// File rows carry their entry object, while folder and ".." rows carry a path string, so the type
// check must come before the value is converted to a string.
if (_value instanceof com.talnorix.cloudpipes.main._filestructuretype) { 
_fileaction((com.talnorix.cloudpipes.main._filestructuretype)(_value));
return "";
 };
// The tapped path becomes the current folder and is listed in the active mode.
_curpath = BA.ObjectToString(_value);
if (_lvlocal) { 
_populatelv(_curpath);
 }else {
_populatelvdb(_curpath);
 };
return "";
}
public static String  _populatelv(String _filepath) throws Exception{
anywheresoftware.b4a.objects.collections.List _lstfiles = null;
int _i = 0;
mostCurrent._lv.Clear();
mostCurrent._lblpath.setText(_filepath);
// Every folder but "/" gets a ".." row whose value is the parent path, so tapping it goes up one
// level through _lv_itemclick.
if ((_filepath).equals("/") == false) { 
mostCurrent._lv.AddSingleLine2("..",(Object)(mostCurrent._db._getparentpath(mostCurrent.activityBA,_filepath)));};
_lstfiles = new anywheresoftware.b4a.objects.collections.List();
// Only folders are listed; plain files are skipped, because the local browser only picks folders.
_lstfiles = anywheresoftware.b4a.keywords.Common.File.ListFiles(_filepath);
{
// limit is size-1, so an empty folder runs the loop zero times and shows only the ".." row.
final int limit = (int) (_lstfiles.getSize()-1);
for (_i = 0; _i <= limit; _i++) {
if (anywheresoftware.b4a.keywords.Common.File.IsDirectory(_filepath,BA.ObjectToString(_lstfiles.Get(_i)))) { 
// The row value is the full path built with File.Combine, which _lv_itemclick uses as the next
// folder.
mostCurrent._lv.AddTwoLinesAndBitmap2(BA.ObjectToString(_lstfiles.Get(_i)),"",mostCurrent._folder.getObject(),(Object)(anywheresoftware.b4a.keywords.Common.File.Combine(_filepath,BA.ObjectToString(_lstfiles.Get(_i)))));};
 }
};
return "";
}
public static String  _populatelvdb(String _filepath) throws Exception{
anywheresoftware.b4a.objects.collections.List _lstfiles = null;
int _i = 0;
com.talnorix.cloudpipes.main._filestructuretype _curd = null;
mostCurrent._lv.Clear();
// The label marks the Dropbox mode; the path itself is the cache key.
mostCurrent._lblpath.setText("Dropbox: "+_filepath);
if ((_filepath).equals("/") == false) { 
mostCurrent._lv.AddSingleLine2("..",(Object)(mostCurrent._db._getparentpath(mostCurrent.activityBA,_filepath)));};
_lstfiles = new anywheresoftware.b4a.objects.collections.List();
// A path missing from the cache gives an uninitialized list, which leads to the fetch branch.
_lstfiles.setObject((java.util.List)(mostCurrent._db._dropboxfiles.Get((Object)(_filepath))));
if (_lstfiles.IsInitialized()) { 
{
final int limit = (int) (_lstfiles.getSize()-1);
for (_i = 0; _i <= limit; _i++) {
_curd = (com.talnorix.cloudpipes.main._filestructuretype)(_lstfiles.Get(_i));
if (_curd.IsDir) { 
// Folder rows carry the folder path; file rows carry the whole entry with its size on the second
// line and no icon.
mostCurrent._lv.AddTwoLinesAndBitmap2(_curd.Filename,"",mostCurrent._folder.getObject(),(Object)(_curd.Path));
 }else {
mostCurrent._lv.AddTwoLinesAndBitmap2(_curd.Filename,_curd.Filesize,(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null),(Object)(_curd));
 };
 }
};
 }else {
// Not listed yet: metadataservice fetches it and calls JobDone here.
anywheresoftware.b4a.keywords.Common.ProgressDialogShow2(mostCurrent.activityBA,"Loading "+_filepath+"...",anywheresoftware.b4a.keywords.Common.True);
// The callback name routes metadataservice's completion to this activity's _jobdone.
mostCurrent._db._callbackactivity = "activityBrowser";
mostCurrent._db._getmetadata(mostCurrent.activityBA,_filepath);
 };
return "";
}
public static String  _process_globals() throws Exception{
// These are reset only when the process starts, not on each launch of the activity.
_lvlocal = false;
_browseretpath = "";
_browsedbretpath = "";
_browseupdated = false;
_tag = "";
return "";
}
}
