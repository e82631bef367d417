/*
 * The launcher activity that lists the pipes and the transfer history. onCreate builds the
 * process-wide BA on the first creation, then polls until the root layout has a size;
 * afterFirstLayout then builds the activity BA, runs the process and instance globals, and raises
 * activity_create followed by activity_resume. Later lifecycle and key callbacks are forwarded
 * through processBA as named events. The static subs draw a scroll view with the pipes panel above
 * the transfers panel: _populatescrollview and _add_transfers each rebuild one panel and then call
 * _resizescrollpanel to stack them again. Pipe data is shared with db._droppipes, and edits pass
 * through activitypipe's fields.
 */
package com.talnorix.cloudpipes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ScrollViewWrapper;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.preferenceactivity.PreferenceManager;

import com.quavavia.id.id;

import de.amberhome.SimpleActionBar.ActionBarWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The launcher activity: the pipe list and the transfer history. Its process globals are the
 * settings store and the version flavour, and initializeProcessGlobals sets up every module.
 */
public class main extends Activity implements B4AActivity{
	/**
	 * The instance in front. It is set in onCreate and onResume and cleared in onPause; the static
	 * subs reach views through it, and WaitForLayout and ResumeMessage do nothing while it is
	 * null.
	 */
	public static main mostCurrent;
	/**
	 * Stays false until WaitForLayout sees a non-zero width, and stops a second WaitForLayout run
	 * from calling afterFirstLayout again.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until the first afterFirstLayout finishes; it decides whether onCreate builds processBA
	 * and is passed to activity_create as the first-time flag.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;
    ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = false;
    /**
     * Holds an instance that was paused without finishing; a later onCreate finishes it, so only
     * one main stays alive.
     */
    public static WeakReference<Activity> previousOne;

/**
 * A plain record of one file entry. All the fields, size and date included, are strings or flags.
 */
public static class _filestructuretype{
public boolean IsInitialized;
public String ParentPath;
public String Path;
public boolean IsDir;
public String Icon;
public String Hash;
public String Filesize;
public String Filename;
public String rev;
public String DateModified;
/**
 * Sets IsInitialized and empties every field, so callers can tell a filled record from a new one.
 */
public void Initialize() {
IsInitialized = true;
ParentPath = "";
Path = "";
IsDir = false;
Icon = "";
Hash = "";
Filesize = "";
Filename = "";
rev = "";
DateModified = "";
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
public Common __c = null;
/**
 * The settings store. _activity_create writes its defaults, and _messsage_to_many_files reads
 * "MaxFiles" from it.
 */
public static PreferenceManager _prefmanager = null;
public static String _ver = "";
public static String _betamsgmaxpipes = "";
public ActionBarWrapper _ab = null;
public ScrollViewWrapper _sv = null;
public PanelWrapper _pnlpipes = null;
public PanelWrapper _pnltransfers = null;
public PanelWrapper _pnlcrouton = null;
public croutons _cr = null;
public CanvasWrapper.BitmapWrapper _cpicon32 = null;
/**
 * Set to 32dip in _globals; each header that _createheader adds has this height.
 */
public static int _headerheight = 0;
/**
 * Cleared in _globals, which runs on every afterFirstLayout, so each new main instance loads the
 * token at most once, at its first resume.
 */
public static boolean _tokenchecked = false;
public dpservice _dpservice = null;
public db _db = null;
public httputils _httputils = null;
public httputilsservice _httputilsservice = null;
public activitypipe _activitypipe = null;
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
			// Built only on the first creation in the process; later activity instances attach to
			// it.
			processBA = new BA(this.getApplicationContext(), null, null, "com.talnorix.cloudpipes", "com.talnorix.cloudpipes.main");
            processBA.loadHtSubs(this.getClass());
	        // Stores the display density so that dip values convert to pixels.
	        float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
	        BALayout.setDeviceScale(deviceScale);
        }
        else if (previousOne != null) {
			// A new instance finishes the one left by onPause, unless it is this same object.
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (main).");
				p.finish();
			}
		}
        // The no-title feature has to be requested before setContentView.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mostCurrent = this;
        // Detaches the old activity BA, so nothing targets a previous activity until
        // afterFirstLayout attaches the new one.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		// Reset for this instance so that its WaitForLayout gets to run.
		afterFirstLayout = false;
		// The views are placed by percentages of the root, so events wait until it has a size.
		BA.handler.postDelayed(new WaitForLayout(), 5);
	}
    /**
     * Reposts itself every 5 ms while the root width is still 0, then runs afterFirstLayout once
     * on the current instance.
     */
    private static class WaitForLayout implements Runnable {
        @Override
        public void run() {
            if (afterFirstLayout)
                return;
            if (mostCurrent == null)
                return;
            if (mostCurrent.layout.getWidth() == 0) {
                BA.handler.postDelayed(this, 5);
                return;
            }
            // Pins the root's layout params to its measured size before the views are added.
            mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
            mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
            afterFirstLayout = true;
            mostCurrent.afterFirstLayout();
        }
    }
    /**
     * The order matters: the activity BA first, then process globals, instance globals,
     * activity_create and finally resume. A stale instance returns at once.
     */
    private void afterFirstLayout() {
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "com.talnorix.cloudpipes", "com.talnorix.cloudpipes.main");
        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        // Restarts view ids at 0 for this activity's views.
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (BA.shellMode) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "com.talnorix.cloudpipes.main", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density);
			_activity.reinitializeForShell(activityBA, "activity");
		}
        // Runs the module globals once per process, while initializeGlobals runs on every creation
        // so that each instance gets new view wrappers.
        initializeProcessGlobals();
        initializeGlobals();
        BA.LogInfo("** Activity (main) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// Skips the resume step if another instance has become current while activity_create ran.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (main) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // Called by reflection on API 11 and above; it rebuilds the options menu from the
        // menuItems that activity_create added.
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
        // With no items the method returns false, so no menu is shown.
        if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (android.os.Build.VERSION.SDK_INT >= 11) {
				try {
                    if (bmi.addToBar) {
				        // The value 1 is MenuItem.SHOW_AS_ACTION_IF_ROOM, which puts the item in
				        // the bar when there is space.
				        android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, 1);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The event name is lowercased and given "_click": "mnuAdd" gives "mnuadd_click",
			// which reaches _mnuadd_click.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
		return true;
	}
@Override
 public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       // The focus event is raised only if a handler exists for it.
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
			// The item title is passed as the event sender.
			processBA.raiseEvent(item.getTitle(), eventName + "_click");
			return true;
		}
	}
	public static Class<?> getObject() {
		return main.class;
	}
    /**
     * Looked up on the first key event and then cached.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			// On API 18 and above, Back is consumed at once and the keypress event runs later from
			// the handler. A false result then finishes the activity through runDirectly.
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
            // A null or true result from the handler counts as handled. False on Back finishes the
            // activity; false on any other key falls through to the default handling.
            Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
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
			// Key-up follows the same rule: a null or true result consumes the key.
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
                return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(Intent intent) {
        // Keeps the newest intent, so that later getIntent calls return it rather than the launch
        // intent.
        this.setIntent(intent);
	}
	@Override 
	public void onPause() {
		super.onPause();
        // _activity is null until afterFirstLayout, so a pause before then raises no event.
        if (_activity == null)
            return;
		// Closes any open message box before the pause event.
		anywheresoftware.b4a.Msgbox.dismiss(true);
        BA.LogInfo("** Activity (main) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
	    processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        processBA.setActivityPaused(true);
        // Clears mostCurrent so posted work no longer targets this instance. The instance is kept
        // in previousOne only when it is not finishing.
        mostCurrent = null;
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
        	// Posted rather than raised here, so the resume event runs after onResume returns.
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
			// Drops the message if the activity was paused again, or another instance became
			// current, before it ran.
			if (mostCurrent == null || mostCurrent != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (main) Resume **");
		    processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	    Intent data) {
        // Results of started activities are handed to processBA, which passes them to whoever is
        // waiting for them.
        processBA.onActivityResult(requestCode, resultCode, data);
	}
	private static void initializeGlobals() {
		// Raises "globals", which reaches _globals and creates this instance's view wrappers.
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}

/**
 * Runs every module's _process_globals once per process; every activity and service calls it on
 * creation, and running it again would wipe the live queue and pipe list.
 */
public static void initializeProcessGlobals() {
    if (main.processGlobalsRun == false) {
	    // The flag is set before the calls, so a module whose globals throw is not retried on the
	    // next call.
	    main.processGlobalsRun = true;
		try {
		        main._process_globals();
dpservice._process_globals();
db._process_globals();
httputils._process_globals();
httputilsservice._process_globals();
activitypipe._process_globals();
activitybrowser._process_globals();
filehelper._process_globals();
activitylogin._process_globals();
actsettings._process_globals();
actabout._process_globals();
metadataservice._process_globals();
synchelper._process_globals();
activityintenthandler._process_globals();
permissionhelper._process_globals();
activityplugins._process_globals();
activityshortcuthandler._process_globals();
statemanager._process_globals();
modtransferlist._process_globals();
serviceintenthandler._process_globals();
        } catch (Exception e) {
			// Any failure is rethrown unchecked and stops the creation of the calling component.
			throw new RuntimeException(e);
		}
    }
}
/**
 * Start: the settings defaults, the pipe list, dpservice's queue when the service is not running,
 * the transfer database and the alarm for the earliest pipe; then the screen is built.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
// Each default is written only when the setting is empty; on a first launch "MaxFiles" reads ""
// and becomes "5000".
if ((_prefmanager.GetString("MaxFiles")).equals("")) { 
_prefmanager.SetString("MaxFiles","5000");};
if ((_prefmanager.GetString("DefaultDownloadLocation")).equals("")) { 
_prefmanager.SetString("DefaultDownloadLocation",anywheresoftware.b4a.keywords.Common.File.getDirRootExternal());};
if ((_prefmanager.GetString("BackupLocation")).equals("")) { 
_prefmanager.SetString("BackupLocation","dropbox://Cloudpipes/PipeData.txt");};
// Loads the saved pipes into db._droppipes before the schedule and the list use them.
mostCurrent._filehelper._loadpipedatafromfile2(mostCurrent.activityBA);
if (anywheresoftware.b4a.keywords.Common.IsPaused(mostCurrent.activityBA,(Object)(mostCurrent._dpservice.getObject()))) { 
mostCurrent._db._serviceinitialise(mostCurrent.activityBA);};
// Makes sure the Dropbox file list exists even when the service initialisation above did not run.
if (mostCurrent._db._dropboxfiles.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._db._dropboxfiles.Initialize();};
if (mostCurrent._modtransferlist._sqlc.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._modtransferlist._initializetransfersdatabase(mostCurrent.activityBA);};
// Arms the alarm from the pipes just loaded.
mostCurrent._db._schedulepipes(mostCurrent.activityBA);
mostCurrent._filehelper._tiledbackground(mostCurrent.activityBA,mostCurrent._activity);
mostCurrent._ab.Initialize(mostCurrent.activityBA,"AB");
mostCurrent._ab.setTitle("Cloudpipes");
mostCurrent._filehelper._abcolors(mostCurrent.activityBA,mostCurrent._ab);
// The action bar is 42dip tall across the top. The scroll view fills the rest: at density 2 on an
// 800px-high screen it is 800 − 84 = 716px.
mostCurrent._activity.AddView((android.view.View)(mostCurrent._ab.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (42)));
// The inner height of 1000dip is only a start; _resizescrollpanel sets the real height.
mostCurrent._sv.Initialize2(mostCurrent.activityBA,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (1000)),"sv");
mostCurrent._activity.AddView((android.view.View)(mostCurrent._sv.getObject()),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (42)),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA),(int) (anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (42))));
mostCurrent._sv.getPanel().setWidth(anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA));
mostCurrent._sv.getPanel().setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
// the pipe list on top, the transfer history under it
mostCurrent._pnlpipes.Initialize(mostCurrent.activityBA,"");
// Both panels start at top 0 with height 0; _populatescrollview and _add_transfers give them
// heights, and _resizescrollpanel moves transfers below pipes.
mostCurrent._sv.getPanel().AddView((android.view.View)(mostCurrent._pnlpipes.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA),(int) (0));
mostCurrent._pnltransfers.Initialize(mostCurrent.activityBA,"");
mostCurrent._sv.getPanel().AddView((android.view.View)(mostCurrent._pnltransfers.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA),(int) (0));
// the croutons panel sits hidden at the bottom until a message shows it
mostCurrent._pnlcrouton.Initialize(mostCurrent.activityBA,"");
// A 60dip panel at the bottom edge: its top is 100%y minus 60dip.
mostCurrent._activity.AddView((android.view.View)(mostCurrent._pnlcrouton.getObject()),(int) (0),(int) (anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (60))),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (60)));
mostCurrent._pnlcrouton.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._cr._initialize(mostCurrent.activityBA,mostCurrent._pnlcrouton,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (60)));
// Messages fade in and out over 400 ms and dock at the bottom.
mostCurrent._cr._setanimation(mostCurrent._cr._animate_fade,(int) (400));
mostCurrent._cr._setdocked(mostCurrent._cr._docked_bottom);
mostCurrent._cr._crouton_back = anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"tileback.png");
// The event names become "mnuadd_click", "mnushortcut_click" and "mnusettings_click" in
// onCreateOptionsMenu.
mostCurrent._activity.AddMenuItem("Add pipe","mnuAdd");
mostCurrent._activity.AddMenuItem("Create shortcut","mnuShortcut");
mostCurrent._activity.AddMenuItem("Settings","mnuSettings");
return "";
}
/**
 * Nothing to save here: pipe changes are written in _activity_resume.
 */
public static String  _activity_pause(boolean _userclosed) throws Exception{
return "";
}
/**
 * A pipe saved in activitypipe is only in db._droppipes, so it is written and scheduled here.
 */
public static String  _activity_resume() throws Exception{
// Names Main in db's callback and login-owner fields while it is in front.
mostCurrent._db._callbackactivity = "Main";
mostCurrent._db._loginmaster = "Main";
// activitypipe sets this flag only on a save. It is cleared first, so the next resume does not
// write the file again.
if (mostCurrent._activitypipe._updated) { 
mostCurrent._activitypipe._updated = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._filehelper._savepipedatatofile2(mostCurrent.activityBA);
mostCurrent._db._schedulepipes(mostCurrent.activityBA);
 };
// Both panels are rebuilt on every resume, so returning from activitypipe shows the edited pipe.
_populatescrollview();
_add_transfers();
// The token is loaded once per start, at the first resume (during Activity_Create main is paused
// and db's call cannot reach it). Without token.txt this asks main to show the login screen;
// backing out of it leaves main showing.
if (mostCurrent._db._loginrequired && _tokenchecked==anywheresoftware.b4a.keywords.Common.False) { 
// Marked before the load, so a resume that the login screen causes does not start it a second
// time.
_tokenchecked = anywheresoftware.b4a.keywords.Common.True;
mostCurrent._db._loadtokenkey(mostCurrent.activityBA);};
return "";
}
/**
 * Rebuilds the transfer history from the database, newest group first.
 */
public static String  _add_transfers() throws Exception{
// Redraws the history: a header, a placeholder when there are no groups, then one panel per group.
int _top = 0;
int _n = 0;
int _g = 0;
LabelWrapper _lbl = null;
mostCurrent._pnltransfers.RemoveAllViews();
_top = _createheader("Transfers",(int) (0),mostCurrent._pnltransfers);
_n = mostCurrent._modtransferlist._gettotalgroups(mostCurrent.activityBA);
// With no groups, a 40dip label takes the place of the list.
if (_n==0) { 
_lbl = new LabelWrapper();
_lbl.Initialize(mostCurrent.activityBA,"");
mostCurrent._pnltransfers.AddView((android.view.View)(_lbl.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),_top,(int) (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (20))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40)));
_lbl.setText((Object)("No transfers yet."));
_top = (int) (_top+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40)));
 };
// Runs from the highest group index down, so with 3 groups the order is 2, 1, 0.
for (_g = (int) (_n-1); _g >= 0 ; _g--) {
_top = _creategroup(mostCurrent._modtransferlist._fetchtransferlist(mostCurrent.activityBA,_g),_top);
 }
// The panel's height is the running top after the last group, which _resizescrollpanel needs.
mostCurrent._pnltransfers.setHeight(_top);
_resizescrollpanel();
return "";
}
/**
 * Adds a full-width blue header at _top and returns the top for the next view. At density 2, top 0
 * returns 64.
 */
public static int  _createheader(String _title,int _top,PanelWrapper _p) throws Exception{
LabelWrapper _header = null;
_header = new LabelWrapper();
_header.Initialize(mostCurrent.activityBA,"");
_header.setText((Object)("  "+_title));
_header.setColor(anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (35),(int) (99),(int) (146)));
_header.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
_header.setTypeface(anywheresoftware.b4a.keywords.Common.Typeface.DEFAULT_BOLD);
_header.setGravity(anywheresoftware.b4a.keywords.Common.Bit.Or(anywheresoftware.b4a.keywords.Common.Gravity.CENTER_VERTICAL,anywheresoftware.b4a.keywords.Common.Gravity.LEFT));
_p.AddView((android.view.View)(_header.getObject()),(int) (0),_top,anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA),_headerheight);
return (int) (_top+_headerheight);
}
/**
 * One group: its title label, then one label per file. The panel is tagged with the group number,
 * which _refresh_transfer_view looks for.
 */
public static int  _creategroup(modtransferlist._transferlisttype _t,int _top) throws Exception{
PanelWrapper _pnl = null;
LabelWrapper _lbl = null;
int _i = 0;
int _height = 0;
// A 26dip title plus 22dip per file: 3 files give 26 + 66 = 92dip.
_height = (int) (anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (26))+_t.ChildFiles.getSize()*anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (22)));
_pnl = new PanelWrapper();
_pnl.Initialize(mostCurrent.activityBA,"");
mostCurrent._pnltransfers.AddView((android.view.View)(_pnl.getObject()),(int) (0),_top,anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA),_height);
// The tag is the group number as a string, because _getgrouppanel compares string forms.
_pnl.setTag((Object)(BA.NumberToString(_t.Index)));
_lbl = new LabelWrapper();
_lbl.Initialize(mostCurrent.activityBA,"");
_pnl.AddView((android.view.View)(_lbl.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),(int) (0),(int) (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (20))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (26)));
_lbl.setTextSize((float) (15));
_lbl.setTypeface(anywheresoftware.b4a.keywords.Common.Typeface.DEFAULT_BOLD);
_lbl.setText((Object)(_grouptext(_t)));
{
// The children go in a fixed order: the title at view 0 and file i at view i+1.
// _refresh_transfer_view depends on this order.
final int _lastfile = (int) (_t.ChildFiles.getSize()-1);
for (_i = (int) (0); _i <= _lastfile ; _i++) {
_lbl = new LabelWrapper();
_lbl.Initialize(mostCurrent.activityBA,"");
_pnl.AddView((android.view.View)(_lbl.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (20)),(int) (anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (26))+_i*anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (22))),(int) (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (30))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (22)));
_lbl.setTextSize((float) (12));
_lbl.setText((Object)(_filetext((modtransferlist._singlefiletransfertype)(_t.ChildFiles.Get(_i)))));
 }
};
return (int) (_top+_height);
}
/**
 * One pipe row, tagged with the pipe's index in db._droppipes; a click opens it for editing.
 */
public static int  _createpiperow(int _index,int _top) throws Exception{
dpservice._pipetype _p = null;
PanelWrapper _panel = null;
LabelWrapper _namelabel = null;
LabelWrapper _detaillabel = null;
PanelWrapper _separator = null;
anywheresoftware.b4a.objects.StringUtils _su = null;
int _height = 0;
// The row's tag is the pipe's index, so rows must be rebuilt whenever db._droppipes changes order
// or size.
_p = (dpservice._pipetype)(mostCurrent._db._droppipes.Get(_index));
_panel = new PanelWrapper();
_panel.Initialize(mostCurrent.activityBA,"PipeItem");
mostCurrent._pnlpipes.AddView((android.view.View)(_panel.getObject()),(int) (0),_top,anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (92)));
_panel.setTag((Object)(_index));
_namelabel = new LabelWrapper();
_namelabel.Initialize(mostCurrent.activityBA,"");
_panel.AddView((android.view.View)(_namelabel.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (4)),(int) (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (20))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (26)));
_namelabel.setText((Object)(_p.Name));
_namelabel.setTextSize((float) (18));
_namelabel.setTypeface(anywheresoftware.b4a.keywords.Common.Typeface.DEFAULT_BOLD);
_detaillabel = new LabelWrapper();
_detaillabel.Initialize(mostCurrent.activityBA,"");
_panel.AddView((android.view.View)(_detaillabel.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (30)),(int) (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (20))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (60)));
_detaillabel.setText((Object)(_pipedetails(_p)));
_detaillabel.setTextSize((float) (12));
// A long source or destination wraps: the label and the row grow so the last line still shows.
_su = new anywheresoftware.b4a.objects.StringUtils();
_height = _su.MeasureMultilineTextHeight((android.widget.TextView)(_detaillabel.getObject()),_detaillabel.getText());
if (_height>anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (60))) { 
_detaillabel.setHeight(_height);};
// The row height is the detail top plus the detail height plus 2dip; with a 60dip detail label
// that is 30 + 60 + 2 = 92dip.
_panel.setHeight((int) (_detaillabel.getTop()+_detaillabel.getHeight()+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2))));
_separator = new PanelWrapper();
_separator.Initialize(mostCurrent.activityBA,"");
// A 1dip grey line under the row. The next row starts 2dip below the panel, which leaves a 1dip
// gap after the line.
mostCurrent._pnlpipes.AddView((android.view.View)(_separator.getObject()),(int) (0),(int) (_top+_panel.getHeight()),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (1)));
_separator.setColor(anywheresoftware.b4a.keywords.Common.Colors.ARGB((int) (128),(int) (128),(int) (128),(int) (128)));
// The returned top includes the separator, so the next row goes below it.
return (int) (_top+_panel.getHeight()+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2)));
}
/**
 * "name: status", with the percentage while the file is under way (progress 1 to 99).
 */
public static String  _filetext(modtransferlist._singlefiletransfertype _sft) throws Exception{
String _s = "";
// The text is the file name without its folders, then the status.
_s = mostCurrent._db._getfilename(mostCurrent.activityBA,_sft.FilePath)+": "+_sft.FileStatus;
// The percentage shows only from 1 to 99, so 45 gives "name: status 45%", while 0 and 100 show no
// number.
if (_sft.FileProgress>0 && _sft.FileProgress<100) { 
_s = _s+" "+BA.NumberToString(_sft.FileProgress)+"%";};
return _s;
}
/**
 * Searches pnltransfers for a panel whose tag equals the group number, such as 2 and "2". Labels
 * are not ViewGroups, so the header and the placeholder are skipped. Returns null when there is no
 * match.
 */
public static PanelWrapper  _getgrouppanel(int _group) throws Exception{
int _i = 0;
anywheresoftware.b4a.objects.ConcreteViewWrapper _v = null;
{
final int _lastview = (int) (mostCurrent._pnltransfers.getNumberOfViews()-1);
for (_i = (int) (0); _i <= _lastview ; _i++) {
_v = new anywheresoftware.b4a.objects.ConcreteViewWrapper();
_v = mostCurrent._pnltransfers.GetView(_i);
if (_v.getObjectOrNull() instanceof android.view.ViewGroup && (BA.NumberToString(_group)).equals(BA.ObjectToString(_v.getTag()))) { 
return (PanelWrapper) AbsObjectWrapper.ConvertToWrapper(new PanelWrapper(), (android.view.ViewGroup)(_v.getObject()));};
 }
};
return null;
}
public static String  _globals() throws Exception{
// New wrappers for this instance; _activity_create initializes and places them.
mostCurrent._ab = new ActionBarWrapper();
mostCurrent._sv = new ScrollViewWrapper();
mostCurrent._pnlpipes = new PanelWrapper();
mostCurrent._pnltransfers = new PanelWrapper();
mostCurrent._pnlcrouton = new PanelWrapper();
mostCurrent._cr = new croutons();
mostCurrent._cpicon32 = new CanvasWrapper.BitmapWrapper();
// The 32px icon shown in croutons.
mostCurrent._cpicon32.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"Cloudpipes_icon32.png");
_headerheight = anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (32));
_tokenchecked = anywheresoftware.b4a.keywords.Common.False;
return "";
}
public static String  _grouptext(modtransferlist._transferlisttype _t) throws Exception{
// For example "Title (50%)", with TotalDone as the whole group's percentage.
return _t.Title+" ("+BA.NumberToString(_t.TotalDone)+"%)";
}
/**
 * End of a task or of one of its files (TaskType codes as in db). The progress dialog of a
 * Dropbox request is closed and the pipe list shows the new results.
 */
public static String  _jobdone(int _tasktype,boolean _success) throws Exception{
// The dialog is hidden whatever the task type or result.
anywheresoftware.b4a.keywords.Common.ProgressDialogHide();
_populatescrollview();
return "";
}
/**
 * Called by dpservice when a folder holds more files than the "MaxFiles" setting allows.
 */
public static String  _messsage_to_many_files() throws Exception{
// Shows the limit from settings in a bottom message for 4000 ms.
mostCurrent._cr._maketext("Folder has more than "+_prefmanager.GetString("MaxFiles")+" files (see Settings)",mostCurrent._cpicon32,(int) (4000),anywheresoftware.b4a.keywords.Common.Gravity.LEFT);
return "";
}
public static String  _mnuadd_click() throws Exception{
// A fresh pipe in add mode. updated starts false, so _activity_resume saves only when activitypipe
// sets it.
mostCurrent._activitypipe._edtpipe = new dpservice._pipetype();
mostCurrent._activitypipe._addmode = anywheresoftware.b4a.keywords.Common.True;
mostCurrent._activitypipe._editmode = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._activitypipe._updated = anywheresoftware.b4a.keywords.Common.False;
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,(Object)(mostCurrent._activitypipe.getObject()));
return "";
}
public static String  _mnusettings_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,(Object)(mostCurrent._actsettings.getObject()));
return "";
}
/**
 * The shortcut's icon follows the pipe's direction: TaskType 0 (upload) gives the up icon.
 */
public static String  _mnushortcut_click() throws Exception{
anywheresoftware.b4a.objects.collections.List _names = null;
int _x = 0;
int _n = 0;
dpservice._pipetype _p = null;
_names = new anywheresoftware.b4a.objects.collections.List();
_names.Initialize();
{
// Names are collected in db._droppipes order, so the chosen position is also the pipe's index.
final int _lastpipe = (int) (mostCurrent._db._droppipes.getSize()-1);
for (_x = (int) (0); _x <= _lastpipe ; _x++) {
_names.Add((Object)(((dpservice._pipetype)(mostCurrent._db._droppipes.Get(_x))).Name));
 }
};
// With no pipes, a toast is shown and no list.
if (_names.getSize()==0) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow("There are no pipes yet.",anywheresoftware.b4a.keywords.Common.False);
return "";
 };
_n = id.InputList1(_names,"Create shortcut for",mostCurrent.activityBA);
// A cancelled choice returns before the value is used as an index.
if (_n==anywheresoftware.b4a.keywords.Common.DialogResponse.CANCEL) { 
return "";};
_p = (dpservice._pipetype)(mostCurrent._db._droppipes.Get(_n));
mostCurrent._filehelper._createlaunchershortcut(mostCurrent.activityBA,_p.Name,_p.TaskType);
anywheresoftware.b4a.keywords.Common.ToastMessageShow("Shortcut created for "+_p.Name,anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Three lines: direction with source and destination, schedule with the next run, last result.
 */
public static String  _pipedetails(dpservice._pipetype _p) throws Exception{
String _s = "";
long _today = 0L;
// Midnight today: the current date formatted and parsed again. Adding a time of day in
// milliseconds gives that clock time today.
_today = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
if (_p.TaskType==mostCurrent._db._c_download) { 
_s = "Download: dropbox:/"+_p.SourcePath+" -> local:/"+_p.DestPath;
 }else {
_s = "Upload: local:/"+_p.SourcePath+" -> dropbox:/"+_p.DestPath;
 };
_s = _s+anywheresoftware.b4a.keywords.Common.CRLF;
switch (_p.ScheduleType) {
case 0: {
// Type0HrMin 0 means hours, any other value minutes; Type0Hrs 6 with Type0HrMin 0 gives "Every 6
// hours".
_s = _s+"Every "+BA.NumberToString(_p.Type0Hrs)+(_p.Type0HrMin==0 ? " hours" : " minutes");
 break; }
case 1: {
_s = _s+"Daily at "+anywheresoftware.b4a.keywords.Common.DateTime.Time(_today+_p.Type1Time);
 break; }
case 2: {
// Type2Day indexes the day names with Sunday as 0.
_s = _s+"Weekly on "+new String[]{"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"}[_p.Type2Day]+" at "+anywheresoftware.b4a.keywords.Common.DateTime.Time(_today+_p.Type2Time);
 break; }
// ScheduleType 3, and any value above 2, reads "Manual".
default: {
_s = _s+"Manual";
 break; }
}
;
// A disabled pipe shows "(disabled)" in place of its next run. A manual pipe, or one with
// NextRunTime 0, shows no next run.
if (_p.Disabled) { 
_s = _s+" (disabled)";
 }else if(_p.ScheduleType!=3 && _p.NextRunTime!=0) { 
_s = _s+", next run "+anywheresoftware.b4a.keywords.Common.DateTime.Date(_p.NextRunTime)+" "+anywheresoftware.b4a.keywords.Common.DateTime.Time(_p.NextRunTime);
 };
_s = _s+anywheresoftware.b4a.keywords.Common.CRLF;
// LastRunAt 0 means the pipe has never run.
if (_p.LastRunAt==0) { 
_s = _s+"Not run yet";
 }else {
_s = _s+"Last run "+anywheresoftware.b4a.keywords.Common.DateTime.Date(_p.LastRunAt)+" "+anywheresoftware.b4a.keywords.Common.DateTime.Time(_p.LastRunAt)+": "+(_p.Successful ? "successful" : "failed");
 };
return _s;
}
/**
 * activitypipe gets a copy of the pipe, so changes left unsaved do not reach db._droppipes; it
 * replaces the pipe at _editindex when saved.
 */
public static String  _pipeitem_click() throws Exception{
PanelWrapper _clickedpanel = null;
int _index = 0;
_clickedpanel = new PanelWrapper();
// The sender is the row panel that was clicked; its tag holds the pipe's index from
// _createpiperow.
_clickedpanel.setObject((android.view.ViewGroup)(anywheresoftware.b4a.keywords.Common.Sender(mostCurrent.activityBA)));
_index = (int)(BA.ObjectToNumber(_clickedpanel.getTag()));
mostCurrent._activitypipe._edtpipe = mostCurrent._activitypipe._createnewpipeobject((dpservice._pipetype)(mostCurrent._db._droppipes.Get(_index)));
mostCurrent._activitypipe._editindex = _index;
mostCurrent._activitypipe._editmode = anywheresoftware.b4a.keywords.Common.True;
mostCurrent._activitypipe._addmode = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._activitypipe._updated = anywheresoftware.b4a.keywords.Common.False;
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,(Object)(mostCurrent._activitypipe.getObject()));
return "";
}
/**
 * Rebuilds the pipe list; dpservice calls it after a pipe run.
 */
public static String  _populatescrollview() throws Exception{
int _top = 0;
int _i = 0;
LabelWrapper _lbl = null;
// Redraws the pipes the same way _add_transfers redraws the history: header, placeholder when
// empty, rows, then height and restack.
mostCurrent._pnlpipes.RemoveAllViews();
_top = _createheader("Pipes",(int) (0),mostCurrent._pnlpipes);
if (mostCurrent._db._droppipes.getSize()==0) { 
_lbl = new LabelWrapper();
_lbl.Initialize(mostCurrent.activityBA,"");
mostCurrent._pnlpipes.AddView((android.view.View)(_lbl.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),_top,(int) (anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA)-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (20))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40)));
_lbl.setText((Object)("No pipes yet. Use the menu to add one."));
_top = (int) (_top+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40)));
 };
{
final int _lastpipe = (int) (mostCurrent._db._droppipes.getSize()-1);
for (_i = (int) (0); _i <= _lastpipe ; _i++) {
_top = _createpiperow(_i,_top);
 }
};
mostCurrent._pnlpipes.setHeight(_top);
_resizescrollpanel();
return "";
}
public static String  _process_globals() throws Exception{
// A new store object; settings already saved are read through it.
_prefmanager = new PreferenceManager();
// The build has no purchase path, so it stays BETA.
_ver = "BETA";
// The message text for the limit on pipes added from another app.
_betamsgmaxpipes = "This BETA version of Cloudpipes does not accept a new pipe from another app while more than 3 pipes exist.";
return "";
}
/**
 * Updates the labels of the group dpservice is working on; an unknown group rebuilds the history.
 */
public static String  _refresh_transfer_view() throws Exception{
PanelWrapper _pnl = null;
modtransferlist._transferlisttype _t = null;
LabelWrapper _lbl = null;
int _i = 0;
// Finds the group that dpservice is working on by its number. If it is not drawn yet, the whole
// history is rebuilt.
_pnl = _getgrouppanel(mostCurrent._dpservice._transferlistindex);
if (_pnl== null) { 
_add_transfers();
return "";
 };
_t = mostCurrent._modtransferlist._fetchtransferlist(mostCurrent.activityBA,mostCurrent._dpservice._transferlistindex);
_lbl = new LabelWrapper();
// View 0 of the group panel is its title label.
_lbl.setObject((android.widget.TextView)(_pnl.GetView((int) (0)).getObject()));
_lbl.setText((Object)(_grouptext(_t)));
{
final int _lastfile = (int) (_t.ChildFiles.getSize()-1);
for (_i = (int) (0); _i <= _lastfile ; _i++) {
// File i's label is view i+1, following the order in _creategroup.
_lbl.setObject((android.widget.TextView)(_pnl.GetView((int) (_i+1)).getObject()));
_lbl.setText((Object)(_filetext((modtransferlist._singlefiletransfertype)(_t.ChildFiles.Get(_i)))));
 }
};
return "";
}
public static String  _resizescrollpanel() throws Exception{
// Moves transfers directly under pipes and sizes the scroll content to both: pipes 300 and
// transfers 200 give top 300 and height 500.
mostCurrent._pnltransfers.setTop(mostCurrent._pnlpipes.getHeight());
mostCurrent._sv.getPanel().setHeight((int) (mostCurrent._pnlpipes.getHeight()+mostCurrent._pnltransfers.getHeight()));
return "";
}
public static String  _showloginactivity() throws Exception{
// Opens the login screen; _activity_resume describes when db asks for it.
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,(Object)(mostCurrent._activitylogin.getObject()));
return "";
}
}
