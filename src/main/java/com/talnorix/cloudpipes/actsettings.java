/*
 * Builds and runs a scrollable settings screen as an Android activity hosted by the B4A runtime.
 * The lifecycle callbacks create a process-wide BA, wait for the first layout, and then raise
 * script events such as activity_create, activity_resume and activity_pause, which reach the
 * static underscore methods. activity_create stacks headers, item rows and separators inside a
 * scroll panel, and each builder returns the top offset for the next one. Rows are later found by
 * their title tag, and their child views by the tags Main, Detail and Check. Preference values are
 * copied into those widgets on resume and written back on pause, while item clicks dispatch on the
 * row title to dialogs, other activities, backup tasks and intents.
 */
package com.talnorix.cloudpipes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import anywheresoftware.b4a.objects.drawable.BitmapDrawable;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

import com.quavavia.id.id;

import de.amberhome.SimpleActionBar.ActionBarWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implements B4AActivity so the runtime can add menu items. The static mostCurrent and previousOne
 * fields track which instance is live, so that the static handlers reach the right views.
 */
public class actsettings extends Activity implements B4AActivity{
	/**
	 * Set in onCreate and onResume and cleared in onPause. Every static handler below reads its
	 * views through this field, so those handlers assume an instance has been created and not yet
	 * paused.
	 */
	public static actsettings mostCurrent;
	/**
	 * Set by WaitForLayout once afterFirstLayout has run, and reset in each onCreate. This stops
	 * the layout poll from running create twice.
	 */
	static boolean afterFirstLayout;
	/**
	 * Stays true until the first activity_create in this process has been raised. It decides
	 * whether onCreate builds processBA, and it is passed to the create handler as the firsttime
	 * argument.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Process-wide runtime context, built only on the first onCreate and kept for later instances.
	 * Event raising, handler lookup and the paused flag all go through it.
	 */
	public static BA processBA;
    /**
     * Per-instance context bound to the layout. It stays null until afterFirstLayout runs, which
     * lets onResume tell a fresh create apart from a real resume.
     */
    BA activityBA;
    ActivityWrapper _activity;
    /**
     * Created lazily by addMenuItem. While it is null, onCreateOptionsMenu reports that there is
     * no menu.
     */
    ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = false;
    /**
     * Weak reference to an instance that was paused without finishing, so that a later onCreate
     * can finish it.
     */
    public static WeakReference<Activity> previousOne;
    

public Common __c = null;
/**
 * Action bar wrapper, recreated in _globals and filled in _activity_create.
 */
public ActionBarWrapper _ab = null;
public ScrollViewWrapper _sv = null;
/**
 * Header and item row heights in pixels, derived in _globals from 32 and 64 dip. The row builders
 * advance the running top offset by these values.
 */
public static int _headerheight = 0;
public static int _itemheight = 0;
/**
 * Wrapper that _listitem_touch repoints at whichever row was touched, so it can change that row's
 * highlight colour.
 */
public PanelWrapper _selectedpanel = null;
/**
 * Home action icon, loaded from assets in _globals and used by the action bar.
 */
public BitmapDrawable _ic_back = null;
/**
 * Icon shown in this screen's message boxes and input dialogs.
 */
public CanvasWrapper.BitmapWrapper _cpicon32 = null;
/**
 * References to the app's other modules, used here to reach their members such as the preference
 * manager, file helpers, task database and browser state.
 */
public main _main = null;
public dpservice _dpservice = null;
public db _db = null;
public httputils _httputils = null;
public httputilsservice _httputilsservice = null;
public activitypipe _activitypipe = null;
public activitybrowser _activitybrowser = null;
public filehelper _filehelper = null;
public activitylogin _activitylogin = null;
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
        // The first creation in the process builds processBA and loads this class's handler subs
        // by reflection. Later creations reuse both.
        if (isFirst) {
			processBA = new BA(this.getApplicationContext(), null, null, "com.talnorix.cloudpipes", "com.talnorix.cloudpipes.actsettings");
			
            processBA.loadHtSubs(this.getClass());
	        // Screen density feeds BALayout so that dip sizes convert to pixels.
	        float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
	        BALayout.setDeviceScale(deviceScale);

        }
        else if (previousOne != null) {
			// On a later create, an older instance kept in previousOne is finished, so that only
			// one settings screen stays alive.
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (actsettings).");
				p.finish();
			}
		}
        // requestFeature must run before setContentView, or Android throws. The no-title window
        // matches includeTitle being false.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
        mostCurrent = this;
        // Drops the old activity context until afterFirstLayout installs the one for this
        // instance.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		// Cleared so that the poll posted below runs afterFirstLayout again for this instance.
		afterFirstLayout = false;
		// View sizes are unknown at this point, so setup continues from a handler message that
		// retries until the layout has been measured.
		BA.handler.postDelayed(new WaitForLayout(), 5);

	}
    /**
     * Re-posts itself every few milliseconds while the layout width is still zero. After that it
     * pins the measured size and runs afterFirstLayout once. It stops quietly if setup already ran
     * or if no instance is current, for example after a pause.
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
            // Copies the measured height and width into the layout params, so the root layout
            // keeps these dimensions from now on.
            mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
            mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
            afterFirstLayout = true;
            mostCurrent.afterFirstLayout();
        }
    }
    /**
     * Builds the activity BA and wrapper, initializes the process and screen globals, raises
     * activity_create, and then raises activity_resume directly. The order matters: _globals
     * creates the wrappers that the create handler fills, and the resume handler reads the rows
     * that create built.
     */
    private void afterFirstLayout() {
        // A newer instance may have replaced this one while the layout was being awaited.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "com.talnorix.cloudpipes", "com.talnorix.cloudpipes.actsettings");
        
        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        // Restarts the runtime's view id counter for this instance's views.
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        // In shell mode the runtime is told about the create, and the activity wrapper is rebound
        // afterwards.
        if (BA.shellMode) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "com.talnorix.cloudpipes.actsettings", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density);
			_activity.reinitializeForShell(activityBA, "activity");
		}
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (actsettings) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		// From here on, onCreate takes the reuse path and the create handler receives false.
		isFirst = false;
		// The create handler can start other screens, which pauses this one and clears
		// mostCurrent. In that case resume is not raised here.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (actsettings) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // Rebuilds the options menu so that items added during create appear. The method is called
        // through reflection, behind an SDK level check, and any failure is only printed.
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
			// Event names are lowercased with the runtime's culture so that they match how handler
			// subs are looked up.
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
/**
 * Raises eventName_click with the item title as sender, and returns true so the platform treats
 * the click as handled.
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
	 * Returns the class object that StartActivity calls take, as this file does with other
	 * modules' getObject when it opens them.
	 */
	public static Class<?> getObject() {
		return actsettings.class;
	}
    /**
     * Cache of whether the key handlers exist. Each is looked up on its first key event only and
     * reused afterwards.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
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
    /**
     * A handler result of null or true counts as handled. For Back, false makes the activity
     * finish itself, since the posted path has already swallowed the platform's own Back handling.
     */
    private class HandleKeyDelayed implements Runnable {
        int kc;
        @Override
        public void run() {
            runDirectly(kc);
        }
        public boolean runDirectly(int keyCode) {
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
        if (_activity == null)
            return;
		anywheresoftware.b4a.Msgbox.dismiss(true);
        BA.LogInfo("** Activity (actsettings) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
	    processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        processBA.setActivityPaused(true);
        // Static handlers that run after this point find no current instance.
        mostCurrent = null;
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		// Drops the weak reference so that a later onCreate has nothing to finish.
		previousOne = null;
	}
	@Override 
	public void onResume() {
		super.onResume();
        // Resume is raised from a posted message rather than directly from this callback.
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
	}
    /**
     * Holds the activity weakly, and does nothing if by the time it runs no instance is current or
     * a different one is.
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
            BA.LogInfo("** Activity (actsettings) Resume **");
		    processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	    Intent data) {
        // Hands results to processBA, which routes them to whatever started the request.
        processBA.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * The globals event reaches _globals, which recreates this instance's wrappers, row heights
	 * and icons.
	 */
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}

/**
 * Finds the main class by package name and invokes its static initializeProcessGlobals. Any
 * failure is rethrown unchecked, which aborts afterFirstLayout.
 */
public static void initializeProcessGlobals() {
             try {
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
}
/**
 * Position 0 is the home action added in _activity_create and closes the screen. Other positions
 * do nothing.
 */
public static String  _ab_itemclicked(int _position) throws Exception{
switch (_position) {
case 0:
mostCurrent._activity.Finish();
break;
}
;
return "";
}
/**
 * Places a 42 dip action bar at the top, a 5 dip strip under it, and the scroll view filling the
 * rest, then stacks the rows. For example, at density 2 the bar is 84 px tall, the strip covers 84
 * to 94 px, and the scroll view starts at 84 px. Inside the panel, the first header spans 0 to 64
 * px and the first item spans 64 to 192 px.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
PanelWrapper _pb = null;
int _retp = 0;
PanelWrapper _cpanel = null;
mostCurrent._ab.Initialize(mostCurrent.activityBA,"AB");
mostCurrent._ab.setTitle("Settings");
mostCurrent._filehelper._abcolors(mostCurrent.activityBA,mostCurrent._ab);
mostCurrent._ab.setActionWidth(anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (22)));
mostCurrent._ab.AddHomeAction((int) (0),(android.graphics.drawable.Drawable)(mostCurrent._ic_back.getObject()));
mostCurrent._activity.AddView((android.view.View)(mostCurrent._ab.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (42)));
_pb = new PanelWrapper();
_pb.Initialize(mostCurrent.activityBA,"");
mostCurrent._activity.AddView((android.view.View)(_pb.getObject()),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (42)),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (5)));
_pb.setBackground((Drawable)(mostCurrent._filehelper._loadsystemdrawable(mostCurrent.activityBA,"code_lock_bottom")));
_cpanel = new PanelWrapper();
// Starts with a 1000 dip inner height. The panel's height is reset once all rows have been placed.
mostCurrent._sv.Initialize2(mostCurrent.activityBA,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (1000)),"sv");
mostCurrent._sv.getPanel().Initialize(mostCurrent.activityBA,"");
// The scroll view height is the full screen height minus the bar, so it ends at the bottom edge.
mostCurrent._activity.AddView((android.view.View)(mostCurrent._sv.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (0)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (42)),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA),(int) (anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (42))));
// Width must be set before any rows are built, because every builder reads the panel width for its
// row width.
mostCurrent._sv.getPanel().setWidth(anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA));
mostCurrent._sv.getPanel().setHeight(anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA));
_cpanel.Initialize(mostCurrent.activityBA,"");
// each create call returns the top offset for the next row
_retp = _createheader("Power Settings",(int) (0),mostCurrent._sv.getPanel());
_retp = _createitem("WiFi Only","Connect only on WiFi",anywheresoftware.b4a.keywords.Common.True,_retp,mostCurrent._sv.getPanel());
_retp = _createseparator(_retp,mostCurrent._sv.getPanel());
_retp = _createitem("Plugged in Only","Connect only when plugged in",anywheresoftware.b4a.keywords.Common.True,_retp,mostCurrent._sv.getPanel());
_retp = _createheader("Download Settings",_retp,mostCurrent._sv.getPanel());
// The detail starts as the external storage root. _loadpreferences replaces it with the stored
// value on resume.
_retp = _createitem("Default Download Location",anywheresoftware.b4a.keywords.Common.File.getDirRootExternal(),anywheresoftware.b4a.keywords.Common.False,_retp,mostCurrent._sv.getPanel());
_retp = _createseparator(_retp,mostCurrent._sv.getPanel());
_retp = _createitem("Special characters in filenames","Decide whether to skip files or rename them",anywheresoftware.b4a.keywords.Common.False,_retp,mostCurrent._sv.getPanel());
_retp = _createheader("Pipe Tasks",_retp,mostCurrent._sv.getPanel());
_retp = _createitem("Maximum Files per Task","5000",anywheresoftware.b4a.keywords.Common.False,_retp,mostCurrent._sv.getPanel());
_retp = _createheader("Interface",_retp,mostCurrent._sv.getPanel());
_retp = _createitem("Notifications","Show events in notification area",anywheresoftware.b4a.keywords.Common.True,_retp,mostCurrent._sv.getPanel());
_retp = _createheader("Plugin List",_retp,mostCurrent._sv.getPanel());
_retp = _createitem("Plugins","Access control for plugins",anywheresoftware.b4a.keywords.Common.False,_retp,mostCurrent._sv.getPanel());
_retp = _createheader("Backup and Restore",_retp,mostCurrent._sv.getPanel());
_retp = _createitem("Backup your Pipe List","Save your pipe settings",anywheresoftware.b4a.keywords.Common.False,_retp,mostCurrent._sv.getPanel());
_retp = _createseparator(_retp,mostCurrent._sv.getPanel());
_retp = _createitem("Restore your Pipe List","Restore your pipe settings",anywheresoftware.b4a.keywords.Common.False,_retp,mostCurrent._sv.getPanel());
_retp = _createseparator(_retp,mostCurrent._sv.getPanel());
_retp = _createitem("Backup Location","dropbox://Cloudpipes/PipeData.txt",anywheresoftware.b4a.keywords.Common.False,_retp,mostCurrent._sv.getPanel());
_retp = _createheader("Troubleshooting",_retp,mostCurrent._sv.getPanel());
_retp = _createitem("Clear sync data","If not syncing or rev checking files correctly",anywheresoftware.b4a.keywords.Common.False,_retp,mostCurrent._sv.getPanel());
_retp = _createseparator(_retp,mostCurrent._sv.getPanel());
_retp = _createitem("Debug logging","Logs the Pipes scheduling and debug info",anywheresoftware.b4a.keywords.Common.True,_retp,mostCurrent._sv.getPanel());
_retp = _createseparator(_retp,mostCurrent._sv.getPanel());
_retp = _createitem("Send Logs to developer","Sends the logs to Cloudpipes dev team",anywheresoftware.b4a.keywords.Common.False,_retp,mostCurrent._sv.getPanel());
_retp = _createseparator(_retp,mostCurrent._sv.getPanel());
_retp = _createitem("Delete Logs","Clears all previous logs",anywheresoftware.b4a.keywords.Common.False,_retp,mostCurrent._sv.getPanel());
_retp = _createheader("About",_retp,mostCurrent._sv.getPanel());
_retp = _createitem("Help Wizard","Show the startup wizard",anywheresoftware.b4a.keywords.Common.False,_retp,mostCurrent._sv.getPanel());
_retp = _createseparator(_retp,mostCurrent._sv.getPanel());
_retp = _createitem("Version",mostCurrent._filehelper._getmyversion(mostCurrent.activityBA),anywheresoftware.b4a.keywords.Common.False,_retp,mostCurrent._sv.getPanel());
_retp = _createseparator(_retp,mostCurrent._sv.getPanel());
_retp = _createitem("Feedback","Send feedback to the developer",anywheresoftware.b4a.keywords.Common.False,_retp,mostCurrent._sv.getPanel());
_retp = _createseparator(_retp,mostCurrent._sv.getPanel());
_retp = _createitem("Share","Share this app with your friends",anywheresoftware.b4a.keywords.Common.False,_retp,mostCurrent._sv.getPanel());
_retp = _createseparator(_retp,mostCurrent._sv.getPanel());
// The panel height becomes the final offset, so the scroll range matches the stacked rows exactly.
// For example, a header, an item, a separator and an item add up to 32 + 64 + 2 + 64 = 162 dip.
mostCurrent._sv.getPanel().setHeight(_retp);
// The activity gets a tiled background and the panel is made transparent so that the tiles show
// through.
_tiledbackground();
mostCurrent._sv.getPanel().setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
// The strip was added before the scroll view, which would otherwise draw over it.
_pb.BringToFront();
return "";
}
/**
 * Writes the widgets back to preferences on every pause, including when the screen is finishing.
 */
public static String  _activity_pause(boolean _userclosed) throws Exception{
_setpreferences();
return "";
}
/**
 * When the browser returns with browseupdated set, its tag decides which row's detail receives the
 * chosen path. Otherwise, preferences and pipe data are reloaded. Preferences are not reloaded on
 * the browse path, so the new text survives until the next pause saves it.
 */
public static String  _activity_resume() throws Exception{
LabelWrapper _targetlabel = null;
if (mostCurrent._activitybrowser._browseupdated==anywheresoftware.b4a.keywords.Common.True) { 
if ((mostCurrent._activitybrowser._tag).equals("SelectDownloadLocation")) { 
_targetlabel = new LabelWrapper();
_targetlabel.setObject((android.widget.TextView)(_getviewfromid("Detail",_getpanelfromid("Default Download Location")).getObject()));
_targetlabel.setText(mostCurrent._activitybrowser._browseretpath);
mostCurrent._activitybrowser._browseupdated = anywheresoftware.b4a.keywords.Common.False;
 }else if((mostCurrent._activitybrowser._tag).equals("SelectBackupLocation")) { 
_targetlabel = new LabelWrapper();
_targetlabel.setObject((android.widget.TextView)(_getviewfromid("Detail",_getpanelfromid("Backup Location")).getObject()));
if (mostCurrent._activitybrowser._lvlocal) { 
_targetlabel.setText("local:/"+mostCurrent._activitybrowser._browseretpath);
 }else {
// Remote choices use the browser's separately kept remote path, under a different prefix.
_targetlabel.setText("dropbox:/"+mostCurrent._activitybrowser._browsedbretpath);
 };
mostCurrent._activitybrowser._browseupdated = anywheresoftware.b4a.keywords.Common.False;
 };
 }else {
_loadpreferences();
mostCurrent._filehelper._loadpipedatafromfile2(mostCurrent.activityBA);
 };
return "";
}
public static String  _backuppipesettings() throws Exception{
anywheresoftware.b4a.objects.LabelWrapper _targetlabel = null;
String _s = "";
String _path = "";
_targetlabel = new LabelWrapper();
_targetlabel.setObject((android.widget.TextView)(_getviewfromid("Detail",_getpanelfromid("Backup Location")).getObject()));
_s = _targetlabel.getText();
if (_s.startsWith("local")) { 
_path = "";
_path = _s.replace("local:/","");
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"PipeData2",_path,"PipeData2");
 }else {
_path = "";
_path = _s.replace("dropbox:/","");
mostCurrent._db._createtask(mostCurrent.activityBA,mostCurrent._db._c_upload,anywheresoftware.b4a.keywords.Common.DateTime.getNow(),"Immediate",anywheresoftware.b4a.keywords.Common.File.Combine(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"PipeData2"),mostCurrent._db._putfilelink+_path,"");
 };
return "";
}
/**
 * Stacks view1 above view2 with the given gap and centres the pair vertically. For example, a 128
 * px panel with labels of 40 and 24 px and a 4 px gap gives (128-40-24-4)/2 = 30, so view1 sits at
 * 30 and view2 at 74. Odd remainders are truncated.
 */
public static String  _centreheightviews(anywheresoftware.b4a.objects.ConcreteViewWrapper _view1,anywheresoftware.b4a.objects.ConcreteViewWrapper _view2,anywheresoftware.b4a.objects.ConcreteViewWrapper _holdingpanel,int _spacing) throws Exception{
int _v = 0;
_v = 0;
_v = (int) ((_holdingpanel.getHeight()-_view1.getHeight()-_view2.getHeight()-_spacing)/(double)2);
_view1.setTop(_v);
_view2.setTop((int) (_v+_view1.getHeight()+_spacing));
return "";
}
/**
 * Asks for confirmation, then offers All followed by every pipe name. Because All sits at index 0,
 * any other index points directly at the chosen name in the same list.
 */
public static String  _clearsyncdata() throws Exception{
int _response = 0;
anywheresoftware.b4a.objects.collections.List _pipenames = null;
int _x = 0;
int _n = 0;
int _t = 0;
_response = 0;
_response = anywheresoftware.b4a.keywords.Common.Msgbox2("If you are having problems with synchronisation or revision checking and files are not updating or are always updated you can clear the sync tables to that the pipes start from fresh","Clear Sync Tables","OK","Cancel","",(android.graphics.Bitmap)(mostCurrent._cpicon32.getObject()),mostCurrent.activityBA);
if (_response==anywheresoftware.b4a.keywords.Common.DialogResponse.CANCEL) { 
return "";};
_pipenames = new anywheresoftware.b4a.objects.collections.List();
_pipenames.Initialize();
_pipenames.Add((Object)("All"));
{
// With no pipes, the loop does not run and the list holds only All.
final int _lastpipe = (int) (mostCurrent._db._droppipes.getSize()-1);
for (_x = (int) (0); _x <= _lastpipe ; _x++) {
_pipenames.Add((Object)(((dpservice._pipetype)(mostCurrent._db._droppipes.Get(_x))).Name));
 }
};
_n = 0;
_n = (new id()).InputList1(_pipenames,"Select Pipe",mostCurrent.activityBA);
if (_n==anywheresoftware.b4a.keywords.Common.DialogResponse.CANCEL) { 
return "";};
// the first entry ("All") clears every pipe
if (_n==0) { 
{
final int _lastname = (int) (_pipenames.getSize()-1);
for (_t = (int) (1); _t <= _lastname ; _t++) {
_clearsynctable(BA.ObjectToString(_pipenames.Get(_t)));
 }
};
return "";
 };
_clearsynctable(BA.ObjectToString(_pipenames.Get(_n)));
return "";
}
/**
 * Deletes <pipe>_sync.txt from internal storage when it exists, for example Photos_sync.txt for a
 * pipe named Photos. A missing file is a no-op.
 */
public static String  _clearsynctable(String _pipename) throws Exception{
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),_pipename+"_sync.txt")) { 
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),_pipename+"_sync.txt");
 };
return "";
}
/**
 * Adds a full-width bold label of header height at the given top, indented by two leading spaces,
 * and returns the top plus the header height.
 */
public static int  _createheader(String _title,int _top,anywheresoftware.b4a.objects.PanelWrapper _p) throws Exception{
anywheresoftware.b4a.objects.LabelWrapper _header = null;
_header = new anywheresoftware.b4a.objects.LabelWrapper();
_header.Initialize(mostCurrent.activityBA,"");
_header.setText("  "+_title);
_header.setColor((int) (Double.parseDouble(BA.NumberToString(anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (35),(int) (99),(int) (146))))));
_header.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
_header.setTypeface(anywheresoftware.b4a.keywords.Common.Typeface.DEFAULT_BOLD);
_header.setGravity(anywheresoftware.b4a.keywords.Common.Bit.Or(anywheresoftware.b4a.keywords.Common.Gravity.CENTER_VERTICAL,anywheresoftware.b4a.keywords.Common.Gravity.LEFT));
_p.AddView((android.view.View)(_header.getObject()),(int) (0),_top,_p.getWidth(),_headerheight);
return (int) (_top+_headerheight);
}
/**
 * Adds a tappable row tagged with its title, holding a 20 sp main label and a 12 sp detail label.
 * Both labels are measured to their text and centred as a pair 2 dip apart, with an optional 48
 * dip checkbox at the right. Returns the top plus the item height.
 */
public static int  _createitem(String _title,String _detail,boolean _check,int _top,anywheresoftware.b4a.objects.PanelWrapper _p) throws Exception{
anywheresoftware.b4a.objects.PanelWrapper _panel = null;
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
anywheresoftware.b4a.objects.LabelWrapper _mainlabel = null;
anywheresoftware.b4a.objects.LabelWrapper _detaillabel = null;
anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper _checkbox = null;
_panel = new anywheresoftware.b4a.objects.PanelWrapper();
// The ListItem event prefix routes row clicks to _listitem_click.
_panel.Initialize(mostCurrent.activityBA,"ListItem");
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
_r.Target = (Object)(_panel.getObject());
// The touch listener routes raw touches to _listitem_touch. That handler returns false, so the
// click event still fires.
_r.SetOnTouchListener(processBA,"ListItem_Touch");
_p.AddView((android.view.View)(_panel.getObject()),(int) (0),_top,_p.getWidth(),_itemheight);
// The title tag is the key that _getpanelfromid and the switch in _listitem_click match on, so
// titles must be unique and match those strings exactly.
_panel.setTag((Object)(_title));
_mainlabel = new anywheresoftware.b4a.objects.LabelWrapper();
_mainlabel.Initialize(mostCurrent.activityBA,"");
// This top position is provisional. _centreheightviews sets the final tops once the label heights
// are known.
_panel.AddView((android.view.View)(_mainlabel.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),(int) ((_panel.getHeight()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (32)))/(double)2),(int) (_panel.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (20))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (32)));
_panel.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
_mainlabel.setText(_title);
_mainlabel.setTextSize((float) (20));
_mainlabel.setGravity(anywheresoftware.b4a.keywords.Common.Bit.Or(anywheresoftware.b4a.keywords.Common.Gravity.CENTER_VERTICAL,anywheresoftware.b4a.keywords.Common.Gravity.LEFT));
_detaillabel = new anywheresoftware.b4a.objects.LabelWrapper();
_detaillabel.Initialize(mostCurrent.activityBA,"");
_panel.AddView((android.view.View)(_detaillabel.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),(int) ((_panel.getHeight()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (32)))/(double)2),(int) (_panel.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (20))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (32)));
_detaillabel.setText(_detail);
_detaillabel.setTextSize((float) (12));
_detaillabel.setGravity(anywheresoftware.b4a.keywords.Common.Bit.Or(anywheresoftware.b4a.keywords.Common.Gravity.CENTER_VERTICAL,anywheresoftware.b4a.keywords.Common.Gravity.LEFT));
// Heights are measured only after text and size are set, because the measurement depends on both.
_resetlabelheight(_mainlabel);
_resetlabelheight(_detaillabel);
_centreheightviews((anywheresoftware.b4a.objects.ConcreteViewWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.ConcreteViewWrapper(), (android.view.View)(_mainlabel.getObject()))),(anywheresoftware.b4a.objects.ConcreteViewWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.ConcreteViewWrapper(), (android.view.View)(_detaillabel.getObject()))),(anywheresoftware.b4a.objects.ConcreteViewWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.ConcreteViewWrapper(), (android.view.View)(_panel.getObject()))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2)));
if (_check) { 
_checkbox = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
_checkbox.Initialize(mostCurrent.activityBA,"CheckBoxes");
// The checkbox sits 20 dip plus 48 dip in from the right, level with the main label. For example,
// at density 2 a 720 px row puts it at x = 720 - 40 - 96 = 584.
_panel.AddView((android.view.View)(_checkbox.getObject()),(int) (_panel.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (20))-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48))),_mainlabel.getTop(),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48)));
_mainlabel.setWidth((int) (_mainlabel.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48))));
_checkbox.setTag((Object)("Check"));
 };
// The Main, Detail and Check tags are what _getviewfromid searches for inside a row.
_mainlabel.setTag((Object)("Main"));
_detaillabel.setTag((Object)("Detail"));
return (int) (_top+_itemheight);
}
/**
 * Draws a 1 dip line but advances the offset by 2 dip, leaving a 1 dip gap before the next row.
 */
public static int  _createseparator(int _top,anywheresoftware.b4a.objects.PanelWrapper _p) throws Exception{
anywheresoftware.b4a.objects.PanelWrapper _panel = null;
_panel = new anywheresoftware.b4a.objects.PanelWrapper();
_panel.Initialize(mostCurrent.activityBA,"");
_p.AddView((android.view.View)(_panel.getObject()),(int) (0),_top,_p.getWidth(),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (1)));
_panel.setColor(anywheresoftware.b4a.keywords.Common.Colors.ARGB((int) (128),(int) (128),(int) (128),(int) (128)));
return (int) (_top+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2)));
}
/**
 * Deletes debuglog from the default external folder. Errors are recorded with setLastException
 * rather than thrown.
 */
public static String  _deletelogs() throws Exception{
try {
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),"debuglog");
 } 
       catch (Exception e) {
			processBA.setLastException(e);
 }
return "";
}
/**
 * Scans only the scroll panel's direct children, in order, for a view group whose tag text equals
 * the id. Header labels are not view groups, so they never match. Returns null when nothing
 * matches.
 */
public static anywheresoftware.b4a.objects.PanelWrapper  _getpanelfromid(String _id) throws Exception{
int _i = 0;
anywheresoftware.b4a.objects.ConcreteViewWrapper _v = null;
{
final int _lastview = (int) (mostCurrent._sv.getPanel().getNumberOfViews()-1);
for (_i = (int) (0); _i <= _lastview ; _i++) {
_v = new anywheresoftware.b4a.objects.ConcreteViewWrapper();
_v = mostCurrent._sv.getPanel().GetView(_i);
if (_v.getObjectOrNull() instanceof android.view.ViewGroup && (_id).equals(BA.ObjectToString(_v.getTag()))) { 
return (anywheresoftware.b4a.objects.PanelWrapper) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.PanelWrapper(), (android.view.ViewGroup)(_v.getObject()));};
 }
};
return null;
}
/**
 * Logs the panel tag, then returns the first direct child whose tag equals the id. When nothing
 * matches, it returns a wrapper around Null.
 */
public static anywheresoftware.b4a.objects.ConcreteViewWrapper  _getviewfromid(String _id,anywheresoftware.b4a.objects.PanelWrapper _p) throws Exception{
int _i = 0;
anywheresoftware.b4a.objects.ConcreteViewWrapper _v = null;
anywheresoftware.b4a.keywords.Common.Log(BA.ObjectToString(_p.getTag()));
{
final int _lastview = (int) (_p.getNumberOfViews()-1);
for (_i = (int) (0); _i <= _lastview ; _i++) {
_v = new anywheresoftware.b4a.objects.ConcreteViewWrapper();
_v = _p.GetView(_i);
if (_v.getTag().equals((Object)(_id))) { 
return _v;};
 }
};
return (anywheresoftware.b4a.objects.ConcreteViewWrapper) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.ConcreteViewWrapper(), (android.view.View)(anywheresoftware.b4a.keywords.Common.Null));
}
/**
 * Recreates the wrappers for each new instance and converts row heights to pixels for the current
 * density. For example, at density 1.5 the header is 48 px and the item is 96 px.
 */
public static String  _globals() throws Exception{
mostCurrent._ab = new de.amberhome.SimpleActionBar.ActionBarWrapper();
mostCurrent._sv = new anywheresoftware.b4a.objects.ScrollViewWrapper();
_headerheight = 0;
_itemheight = 0;
_headerheight = anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (32));
_itemheight = anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (64));
mostCurrent._selectedpanel = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._ic_back = new anywheresoftware.b4a.objects.drawable.BitmapDrawable();
mostCurrent._ic_back.Initialize((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"ic_home_back.png").getObject()));
mostCurrent._cpicon32 = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
mostCurrent._cpicon32.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"Cloudpipes_icon32.png");
return "";
}
/**
 * The sender is the tapped row. switchObjectToInt maps its title tag to its index in the list,
 * from 0 to 17, and an unmatched tag selects no case. The empty cases are the checkbox rows, whose
 * state is saved on pause.
 */
public static String  _listitem_click() throws Exception{
anywheresoftware.b4a.objects.PanelWrapper _clickedpanel = null;
int _s = 0;
anywheresoftware.b4a.objects.LabelWrapper _targetlabel = null;
anywheresoftware.b4a.agraham.dialogs.InputDialog _id = null;
b4a.example.clscpwizard _wiz = null;
_clickedpanel = new anywheresoftware.b4a.objects.PanelWrapper();
_clickedpanel.setObject((android.view.ViewGroup)(anywheresoftware.b4a.keywords.Common.Sender(mostCurrent.activityBA)));
switch (BA.switchObjectToInt(BA.ObjectToString(_clickedpanel.getTag()),"WiFi Only","Plugged in Only","Default Download Location","Special characters in filenames","Maximum Files per Task","Notifications","Plugins","Backup your Pipe List","Restore your Pipe List","Backup Location","Clear sync data","Debug logging","Send Logs to developer","Delete Logs","Version","Help Wizard","Feedback","Share")) {
case 0: {
 break; }
case 1: {
 break; }
case 2: {
_selectdownloadlocation();
 break; }
case 3: {
_s = 0;
// This box is informational only, and its result is overwritten by the list choice that follows.
_s = anywheresoftware.b4a.keywords.Common.Msgbox2("Downloading files from different filesystems may contain illegal characters not supported by Android. These files can either be skipped or renamed in a way to remove the illegal characters like (?:/ etc).","Special Characters","OK","","",(android.graphics.Bitmap)(mostCurrent._cpicon32.getObject()),mostCurrent.activityBA);
// Result 0 selects the skip text and 1 the rename text; closing the list changes nothing.
_s = (new id()).InputList1(anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{"Skip Files","Rename files"}),"Special characters",mostCurrent.activityBA);
if (_s==anywheresoftware.b4a.keywords.Common.DialogResponse.CANCEL) { 
return "";};
_targetlabel = new anywheresoftware.b4a.objects.LabelWrapper();
_targetlabel.setObject((android.widget.TextView)(_getviewfromid("Detail",_getpanelfromid("Special characters in filenames")).getObject()));
// The detail text is itself what _setpreferences stores under SkipSpecialChars.
if (_s==0) { 
_targetlabel.setText("Skip files with illegal characters in them");
 }else {
_targetlabel.setText("Rename files with illegal characters in them");
 };
 break; }
case 4: {
_s = 0;
_id = new anywheresoftware.b4a.agraham.dialogs.InputDialog();
// Prefills the dialog with the stored value. A confirmed entry is saved at once, shown in the row,
// and saved again from the label on pause.
_id.setInput(mostCurrent._main._prefmanager.GetString("MaxFiles"));
// The numeric text class shows a number keyboard.
_id.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
_id.Show("Please set the maximum number of files per task","Max Files","Set","Cancel","",mostCurrent.activityBA,(android.graphics.Bitmap)(mostCurrent._cpicon32.getObject()));
if (_id.getResponse()==anywheresoftware.b4a.keywords.Common.DialogResponse.CANCEL) { 
return "";};
mostCurrent._main._prefmanager.SetString("MaxFiles",_id.getInput());
_targetlabel = new anywheresoftware.b4a.objects.LabelWrapper();
_targetlabel.setObject((android.widget.TextView)(_getviewfromid("Detail",_getpanelfromid("Maximum Files per Task")).getObject()));
_targetlabel.setText(_id.getInput());
 break; }
case 5: {
 break; }
case 6: {
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,(Object)(mostCurrent._activityplugins.getObject()));
 break; }
case 7: {
_s = 0;
_s = anywheresoftware.b4a.keywords.Common.Msgbox2("You can backup your pipe list with this option. You can use this option to transfer your pipelist to the paid version from the free version.","Backup Pipe List","OK","Cancel","",(android.graphics.Bitmap)(mostCurrent._cpicon32.getObject()),mostCurrent.activityBA);
if (_s==anywheresoftware.b4a.keywords.Common.DialogResponse.CANCEL) { 
return "";};
// Writes pipe data to internal PipeData2 first. The backup runs only if that file now exists, but
// the toast appears once the user has confirmed either way.
mostCurrent._filehelper._savepipedatatofile(mostCurrent.activityBA);
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"PipeData2")) { 
_backuppipesettings();
 };
anywheresoftware.b4a.keywords.Common.ToastMessageShow("Your pipe settings will be backed up shortly",anywheresoftware.b4a.keywords.Common.False);
 break; }
case 8: {
anywheresoftware.b4a.keywords.Common.Msgbox2("This feature is only available in the paid version.","Restore Pipe List","OK","","",(android.graphics.Bitmap)(mostCurrent._cpicon32.getObject()),mostCurrent.activityBA);
 break; }
case 9: {
_s = 0;
_s = (new id()).InputList1(anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{"Dropbox","SDCard"}),"Backup Location",mostCurrent.activityBA);
if (_s==anywheresoftware.b4a.keywords.Common.DialogResponse.CANCEL) { 
return "";};
// Choice 0 browses the remote store (local false), and choice 1 browses local folders.
if (_s==0) { 
_selectbackuplocation(anywheresoftware.b4a.keywords.Common.False);
 }else {
_selectbackuplocation(anywheresoftware.b4a.keywords.Common.True);
 };
 break; }
case 10: {
_clearsyncdata();
 break; }
case 11: {
 break; }
case 12: {
_sendlogs();
 break; }
case 13: {
_deletelogs();
 break; }
case 14: {
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,(Object)(mostCurrent._actabout.getObject()));
 break; }
case 15: {
_wiz = new b4a.example.clscpwizard();
// The wizard is built against the current activity wrapper.
_wiz._initialize(mostCurrent.activityBA,mostCurrent._activity);
 break; }
case 16: {
_sendfeedback();
 break; }
case 17: {
_sendshare();
 break; }
}
;
return "";
}
/**
 * ACTION_DOWN, at index 0, highlights the row. ACTION_MOVE, at index 1, clears the highlight only
 * when the point leaves the row, for example x = -3. Any other action, such as up or cancel,
 * clears it. Returning false leaves the touch unconsumed, so the click still fires.
 */
public static boolean  _listitem_touch(Object _view,int _action,float _x,float _y,Object _motionevent) throws Exception{
mostCurrent._selectedpanel.setObject((android.view.ViewGroup)(anywheresoftware.b4a.keywords.Common.Sender(mostCurrent.activityBA)));
switch (BA.switchObjectToInt(_action,mostCurrent._activity.ACTION_DOWN,mostCurrent._activity.ACTION_MOVE)) {
case 0: {
mostCurrent._selectedpanel.setColor(anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (255),(int) (196),(int) (0)));
 break; }
case 1: {
// clear the highlight once the touch leaves the item
if (_x<0 || _x>mostCurrent._selectedpanel.getWidth() || _y<0 || _y>mostCurrent._selectedpanel.getHeight()) { 
mostCurrent._selectedpanel.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
 };
 break; }
default: {
mostCurrent._selectedpanel.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
 break; }
}
;
return anywheresoftware.b4a.keywords.Common.False;
}
/**
 * Pushes stored values into the checkboxes and detail labels. It mirrors _setpreferences with the
 * same keys; for example, the Debug logging row maps to SchedulerLog.
 */
public static String  _loadpreferences() throws Exception{
anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper _box = null;
anywheresoftware.b4a.objects.LabelWrapper _label = null;
_box = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
_box.setObject((android.widget.CheckBox)(_getviewfromid("Check",_getpanelfromid("WiFi Only")).getObject()));
_box.setChecked(mostCurrent._main._prefmanager.GetBoolean("WiFiOnly"));
_box.setObject((android.widget.CheckBox)(_getviewfromid("Check",_getpanelfromid("Plugged in Only")).getObject()));
_box.setChecked(mostCurrent._main._prefmanager.GetBoolean("PluggedInOnly"));
_box.setObject((android.widget.CheckBox)(_getviewfromid("Check",_getpanelfromid("Notifications")).getObject()));
_box.setChecked(mostCurrent._main._prefmanager.GetBoolean("Notifications"));
// The same checkbox and label wrappers are repointed at each target view in turn.
_label = new anywheresoftware.b4a.objects.LabelWrapper();
_label.setObject((android.widget.TextView)(_getviewfromid("Detail",_getpanelfromid("Default Download Location")).getObject()));
_label.setText(mostCurrent._main._prefmanager.GetString("DefaultDownloadLocation"));
_box.setObject((android.widget.CheckBox)(_getviewfromid("Check",_getpanelfromid("Debug logging")).getObject()));
_box.setChecked(mostCurrent._main._prefmanager.GetBoolean("SchedulerLog"));
_label.setObject((android.widget.TextView)(_getviewfromid("Detail",_getpanelfromid("Special characters in filenames")).getObject()));
_label.setText(mostCurrent._main._prefmanager.GetString("SkipSpecialChars"));
_label.setObject((android.widget.TextView)(_getviewfromid("Detail",_getpanelfromid("Maximum Files per Task")).getObject()));
_label.setText(mostCurrent._main._prefmanager.GetString("MaxFiles"));
_label.setObject((android.widget.TextView)(_getviewfromid("Detail",_getpanelfromid("Backup Location")).getObject()));
_label.setText(mostCurrent._main._prefmanager.GetString("BackupLocation"));
return "";
}
public static String  _process_globals() throws Exception{
return "";
}
/**
 * Sets the label height to the multi-line height of its current text at its current width, so text
 * and width must already be set.
 */
public static String  _resetlabelheight(anywheresoftware.b4a.objects.LabelWrapper _l) throws Exception{
anywheresoftware.b4a.objects.StringUtils _su = null;
_su = new anywheresoftware.b4a.objects.StringUtils();
_l.setHeight(_su.MeasureMultilineTextHeight((android.widget.TextView)(_l.getObject()),_l.getText()));
return "";
}
/**
 * Reverses the backup. A local path must already hold PipeData2, or a toast reports it missing. A
 * remote path queues an immediate download of path/PipeData2 into internal storage.
 */
public static String  _restorepipesettings() throws Exception{
anywheresoftware.b4a.objects.LabelWrapper _targetlabel = null;
String _s = "";
String _path = "";
_targetlabel = new anywheresoftware.b4a.objects.LabelWrapper();
_targetlabel.setObject((android.widget.TextView)(_getviewfromid("Detail",_getpanelfromid("Backup Location")).getObject()));
_s = _targetlabel.getText();
if (_s.startsWith("local")) { 
_path = "";
_path = _s.replace("local:/","");
if (anywheresoftware.b4a.keywords.Common.File.Exists(_path,"PipeData2")) { 
anywheresoftware.b4a.keywords.Common.File.Copy(_path,"PipeData2",anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"PipeData2");
 }else {
anywheresoftware.b4a.keywords.Common.ToastMessageShow("Could not find backup information at specified path",anywheresoftware.b4a.keywords.Common.True);
 };
 }else {
_path = "";
_path = _s.replace("dropbox:/","");
mostCurrent._db._createtask(mostCurrent.activityBA,mostCurrent._db._c_download,anywheresoftware.b4a.keywords.Common.DateTime.getNow(),"Immediate",mostCurrent._db._downloadfilelink+_path+"/"+"PipeData2",anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"");
 };
return "";
}
public static String  _selectbackuplocation(boolean _local) throws Exception{
String _location = "";
String _tempdir = "";
_location = mostCurrent._main._prefmanager.GetString("BackupLocation");
mostCurrent._activitybrowser._lvlocal = _local;
if (_local) { 
if (_location.startsWith("local")) { 
_tempdir = _location.replace("local:/","");
_tempdir = _tempdir.replace("PipeData2","");
if (anywheresoftware.b4a.keywords.Common.File.IsDirectory(mostCurrent._db._getparentpath(mostCurrent.activityBA,_tempdir),mostCurrent._db._getfilename(mostCurrent.activityBA,_tempdir))) { 
mostCurrent._activitybrowser._browseretpath = _tempdir;
 }else {
mostCurrent._activitybrowser._browseretpath = anywheresoftware.b4a.keywords.Common.File.getDirRootExternal();
 };
 }else {
mostCurrent._activitybrowser._browseretpath = anywheresoftware.b4a.keywords.Common.File.getDirRootExternal();
 };
 }else {
if ((_location).equals("")) { 
_location = "/";};
mostCurrent._activitybrowser._browsedbretpath = _location.replace("dropbox:/","").replace("PipeData2","");
mostCurrent._activitybrowser._browsedbretpath = "/";
 };
// Cleared before starting, so a stale result is not applied when the browser returns.
mostCurrent._activitybrowser._browseupdated = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._activitybrowser._tag = "SelectBackupLocation";
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,(Object)(mostCurrent._activitybrowser.getObject()));
return "";
}
/**
 * Download locations are local only, and browsing starts at the external storage root.
 */
public static String  _selectdownloadlocation() throws Exception{
mostCurrent._activitybrowser._lvlocal = anywheresoftware.b4a.keywords.Common.True;
mostCurrent._activitybrowser._browseretpath = anywheresoftware.b4a.keywords.Common.File.getDirRootExternal();
mostCurrent._activitybrowser._browseupdated = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._activitybrowser._tag = "SelectDownloadLocation";
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,(Object)(mostCurrent._activitybrowser.getObject()));
return "";
}
/**
 * Opens a mail view intent with a prefilled subject and body.
 */
public static String  _sendfeedback() throws Exception{
anywheresoftware.b4a.objects.IntentWrapper _in = null;
_in = new anywheresoftware.b4a.objects.IntentWrapper();
_in.Initialize(_in.ACTION_VIEW,"mailto:developer@mail.example?subject="+"Cloudpipes Feedback"+"&body="+"[Please write your feedback here]");
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,(Object)(_in.getObject()));
return "";
}
/**
 * Builds an email with the debuglog file attached, the same file that _deletelogs removes.
 */
public static String  _sendlogs() throws Exception{
anywheresoftware.b4a.phone.Phone.Email _em = null;
_em = new anywheresoftware.b4a.phone.Phone.Email();
_em.To.Add((Object)("developer@mail.example"));
_em.Subject = "Cloudpipes Logs";
_em.Attachments.Add((Object)(anywheresoftware.b4a.keywords.Common.File.Combine(anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),"debuglog")));
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,(Object)(_em.GetIntent()));
return "";
}
/**
 * Wraps a plain-text send intent in a chooser, so the target app is picked every time.
 */
public static String  _sendshare() throws Exception{
anywheresoftware.b4a.objects.IntentWrapper _in = null;
_in = new anywheresoftware.b4a.objects.IntentWrapper();
_in.Initialize(_in.ACTION_SEND,"");
_in.SetType("text/plain");
_in.PutExtra("android.intent.extra.TEXT","Hey,"+anywheresoftware.b4a.keywords.Common.CRLF+"I wanted to let you know I am using this cool app called Cloudpipes!"+anywheresoftware.b4a.keywords.Common.CRLF+"Check it out at this link: https://play.google.com/store/apps/details?id=com.talnorix.cloudpipes");
_in.WrapAsIntentChooser("Share text via");
anywheresoftware.b4a.keywords.Common.StartActivity(mostCurrent.activityBA,(Object)(_in.getObject()));
return "";
}
/**
 * Reads each widget back into preferences. Label text is stored exactly as shown, so the backup
 * location keeps its local:/ or remote prefix.
 */
public static String  _setpreferences() throws Exception{
anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper _box = null;
anywheresoftware.b4a.objects.LabelWrapper _label = null;
_box = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
_box.setObject((android.widget.CheckBox)(_getviewfromid("Check",_getpanelfromid("WiFi Only")).getObject()));
mostCurrent._main._prefmanager.SetBoolean("WiFiOnly",_box.getChecked());
_box.setObject((android.widget.CheckBox)(_getviewfromid("Check",_getpanelfromid("Plugged in Only")).getObject()));
mostCurrent._main._prefmanager.SetBoolean("PluggedInOnly",_box.getChecked());
_box.setObject((android.widget.CheckBox)(_getviewfromid("Check",_getpanelfromid("Notifications")).getObject()));
mostCurrent._main._prefmanager.SetBoolean("Notifications",_box.getChecked());
_label = new anywheresoftware.b4a.objects.LabelWrapper();
_label.setObject((android.widget.TextView)(_getviewfromid("Detail",_getpanelfromid("Default Download Location")).getObject()));
mostCurrent._main._prefmanager.SetString("DefaultDownloadLocation",_label.getText());
_box.setObject((android.widget.CheckBox)(_getviewfromid("Check",_getpanelfromid("Debug logging")).getObject()));
mostCurrent._main._prefmanager.SetBoolean("SchedulerLog",_box.getChecked());
_label.setObject((android.widget.TextView)(_getviewfromid("Detail",_getpanelfromid("Special characters in filenames")).getObject()));
mostCurrent._main._prefmanager.SetString("SkipSpecialChars",_label.getText());
_label.setObject((android.widget.TextView)(_getviewfromid("Detail",_getpanelfromid("Maximum Files per Task")).getObject()));
mostCurrent._main._prefmanager.SetString("MaxFiles",_label.getText());
_label.setObject((android.widget.TextView)(_getviewfromid("Detail",_getpanelfromid("Backup Location")).getObject()));
mostCurrent._main._prefmanager.SetString("BackupLocation",_label.getText());
return "";
}
/**
 * Loads tileback.png from assets and sets repeat tiling on both axes by reflection. It then uses
 * the drawable as the activity background.
 */
public static String  _tiledbackground() throws Exception{
anywheresoftware.b4a.objects.drawable.BitmapDrawable _bd = null;
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
_bd = new anywheresoftware.b4a.objects.drawable.BitmapDrawable();
_bd.Initialize((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"tileback.png").getObject()));
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
_r.Target = (Object)(_bd.getObject());
_r.RunMethod3("setTileModeXY","REPEAT","android.graphics.Shader$TileMode","REPEAT","android.graphics.Shader$TileMode");
mostCurrent._activity.setBackground((android.graphics.drawable.Drawable)(_bd.getObject()));
return "";
}
}
