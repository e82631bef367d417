/*
 * Shows a screen listing per-app access settings. It has rows for settings remembered by
 * permissionhelper, then rows for installed apps that can request access. Each row has an action
 * button that either deletes its entry or edits it. The framework half builds one process-wide BA,
 * polls until the root layout is measured, then raises globals, activity_create and
 * activity_resume in that order; later lifecycle, menu and key callbacks are routed to the
 * generated event subs. State lives in statics shared by every instance: mostCurrent names the
 * live activity and is null while paused, and the generated subs reach all their views through it.
 * _fillitems clears and rebuilds the scroll panel on every resume and after each edit, stacking
 * headers, rows and separators by passing a running y coordinate through the create helpers.
 */
package com.talnorix.cloudpipes;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ViewWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implements B4AActivity so the BA runtime can call back into it, for example through addMenuItem.
 * One class body holds both the lifecycle glue and the generated subs, which processBA invokes by
 * their lowercased names.
 */
public class activityplugins extends Activity implements B4AActivity{
	/**
	 * Set in onCreate and onResume and cleared in onPause. It is read by the static WaitForLayout
	 * and ResumeMessage runnables and by every generated sub, so those subs must only run while an
	 * instance is current.
	 */
	public static activityplugins mostCurrent;
	/**
	 * Reset to false in each onCreate and set once the root layout has been measured; a pending
	 * WaitForLayout run returns early once it is true.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until the first activity_create event in this process has been raised. It decides
	 * whether processBA is built and is passed as the firstTime argument of activity_create.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Created on the first onCreate of the process and reused by every later instance; all event
	 * subs are raised through it.
	 */
	public static BA processBA;
	/**
	 * Per-instance BA bound to the layout, created only in afterFirstLayout. It stays null until
	 * then, which is how onResume tells a fresh create from a real resume.
	 */
	BA activityBA;
	ActivityWrapper _activity;
	/**
	 * Created lazily by addMenuItem; while it is null, onCreateOptionsMenu returns false and no
	 * menu is shown.
	 */
	java.util.ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = false;
    /**
     * Remembers an instance that paused without finishing, so the next onCreate can finish it;
     * being weak, it does not keep that activity alive.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * Tri-state caches: null until the first key event, then whether the activity_keypress or
     * activity_keyup sub exists, so each lookup runs once per instance.
     */
    private Boolean onKeySubExist = null, onKeyUpSubExist = null;
	

/**
 * Sets up the window and an empty BALayout, then defers all event raising to WaitForLayout,
 * because sizes such as 100%x are unknown until the layout has been measured.
 */
@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Only the first create in the process builds processBA, loads the event subs from this
        // class and records the display density. Later creates instead finish a lingering paused
        // instance so that just one stays alive.
        if (isFirst) {
        	processBA = new BA(this.getApplicationContext(), null, null, "com.talnorix.cloudpipes", "com.talnorix.cloudpipes.activityplugins");
        	processBA.loadHtSubs(this.getClass());
        	BALayout.setDeviceScale(this.getApplicationContext().getResources().getDisplayMetrics().density);
            
        }
        else if (previousOne != null) {
			Activity p = previousOne.get();
			// Skips a reference whose activity has already been collected, or one that points at
			// this same instance.
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (activityplugins).");
				p.finish();
			}
		}
		// requestFeature has to be called before the content view is set below, or Android rejects
		// it.
		if (!includeTitle) {
        	this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        
		mostCurrent = this;
        // Clears the shared weak activity BA so nothing reaches the previous instance's views
        // until afterFirstLayout installs the new one.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
		// Polls every 5 ms; the first run usually finds a zero width because the layout pass has
		// not happened yet.
		BA.handler.postDelayed(new WaitForLayout(), 5);
	}
	/**
	 * Static and working through mostCurrent, so a pending run never holds a replaced instance. It
	 * reschedules itself until the layout reports a width, then pins the layout params to the
	 * measured width and height so later views are placed against fixed dimensions.
	 */
	private static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
			// wait until the layout has been measured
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
	/**
	 * Raises the startup events in a fixed order: process globals, per-activity globals,
	 * activity_create, then activity_resume. _globals must come before _activity_create because
	 * the latter uses the view wrappers that _globals allocates.
	 */
	private void afterFirstLayout() {
        // A newer instance may have become current while the layout was pending; only the current
        // one continues.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "com.talnorix.cloudpipes", "com.talnorix.cloudpipes.activityplugins");
        // Stored as a weak reference so the process BA does not keep this activity alive after it
        // is destroyed.
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        // In shell mode the events are also forwarded to the shell, SHELL only on the first
        // create, and the activity wrapper is then reinitialized for it.
        if (BA.shellMode) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "com.talnorix.cloudpipes.activityplugins", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density);
			_activity.reinitializeForShell(activityBA, "activity");
		}
        // Throws a RuntimeException if main's initializer cannot be found or fails, which aborts
        // the create.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (activityplugins) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		// Cleared only after activity_create, so that sub sees firstTime true exactly once per
		// process.
		isFirst = false;
		// Code run by activity_create can pause this instance, which clears mostCurrent; in that
		// case the resume event is skipped.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (activityplugins) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // invalidateOptionsMenu only exists from API 11, so it is called by reflection. It
        // rebuilds the options menu from menuItems as they stand after the create event.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Items are appended, so the menu shows them in the order they were added.
	 */
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	

  public boolean onCreateOptionsMenu(android.view.Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning false keeps the options menu hidden when no items were added.
        if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (android.os.Build.VERSION.SDK_INT >= 11) {
				try {
                    // Only items flagged addToBar are placed in the action bar. The call is
                    // reflective because setShowAsAction is missing before API 11.
                    if (bmi.addToBar) {
				        android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, 1);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The listener raises eventName_click, lowercased with BA's locale so it matches the
			// sub names that processBA looks up.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        
		return true;
	}   
 public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       // Raised only if the sub exists, so a screen without a handler skips the dispatch.
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
   }
	/**
	 * Passes the menu item's title as the event sender and always reports the click as handled.
	 */
	private class B4AMenuItemsClickListener implements
			android.view.MenuItem.OnMenuItemClickListener {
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
		return activityplugins.class;
	}
	/**
	 * When an activity_keypress sub exists, Back on API 18 and above is consumed at once and
	 * handled on a later handler turn. Other keys are handled synchronously and reach the default
	 * handling only if runDirectly returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {    
        if (onKeySubExist == null) 
            onKeySubExist = processBA.subExists("activity_keypress");
        if (onKeySubExist) {
			// Back is queued on BA.handler and reported as consumed immediately, so the default
			// Back action never runs for it; any finish comes later from runDirectly.
			if (keyCode == KeyEvent.KEYCODE_BACK && android.os.Build.VERSION.SDK_INT >= 18) {
				HandleKeyDelayed hke = new HandleKeyDelayed();
            	hke.kc = keyCode;
            	BA.handler.post(hke);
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
	 * runDirectly returns whether the key is consumed. A null or true result from the sub consumes
	 * it. A false result on Back finishes the activity itself. A false result on any other key
	 * lets onKeyDown fall through to the default handling.
	 */
	private class HandleKeyDelayed implements Runnable {
		int kc;
		public void run() {
			runDirectly(kc);
		}
		public boolean runDirectly(int keyCode) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			if (res == null || res == true) {
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
                return true;
            }
            return false;

		}
		
	}
    /**
     * Uses the same caching as onKeyDown; a null or true result from activity_keyup consumes the
     * key, otherwise the default handling runs.
     */
    @Override 
	 public boolean onKeyUp(int keyCode, KeyEvent event)  {
        if (onKeyUpSubExist == null) 
            onKeyUpSubExist = processBA.subExists("activity_keyup");
        if (onKeyUpSubExist) {
        	Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
        	if (res == null || res == true)
        		return true;
        }
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * Only stores the new intent so later getIntent calls return it; no event is raised.
	 */
	@Override
	public void onNewIntent(android.content.Intent intent) {
		this.setIntent(intent);
	}
    /**
     * Returns early if the instance pauses before afterFirstLayout has created _activity, so no
     * pause event is raised for a screen that never received create.
     */
    @Override 
	public void onPause() {
		super.onPause();
        if (_activity == null)
            return;
        Msgbox.dismiss(true);
        // isFinishing separates the user closing the screen from the system pausing it, and is
        // passed as UserClosed.
        BA.LogInfo("** Activity (activityplugins) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        processBA.setActivityPaused(true);
        // Clearing mostCurrent makes pending WaitForLayout and ResumeMessage runs return without
        // acting.
        mostCurrent = null;
        // Only an instance that is paused but not finishing is remembered, so the next onCreate
        // can finish it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        Msgbox.isDismissing = false;
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		previousOne = null;
	}
    /**
     * On the first resume activityBA is still null and afterFirstLayout raises activity_resume
     * itself. Later resumes post a ResumeMessage, so the event runs after this callback returns.
     */
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
	}
 @Override
    protected void onActivityResult(int requestCode, int resultCode,
    	      android.content.Intent data) {
        // Hands every result to processBA unchanged.
        processBA.onActivityResult(requestCode, resultCode, data);
        }
/**
 * Holds the instance weakly and checks, when run, that it is still current. A message queued for
 * an instance that has since paused or been replaced therefore does nothing.
 */
private static class ResumeMessage implements Runnable {
		private final WeakReference<Activity> activity;
		public ResumeMessage(Activity activity) {
			this.activity = new WeakReference<Activity>(activity); 
		}
		public void run() {
			if (mostCurrent == null || mostCurrent != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (activityplugins) Resume **");
		    processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
	}
	/**
	 * Runs the globals sub, which allocates this instance's view wrappers before activity_create
	 * uses them.
	 */
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
	
    /**
     * Builds the class name of main from the package name and calls its initializeProcessGlobals
     * by reflection. Any failure, including a missing class or method, is rethrown as a
     * RuntimeException.
     */
    public static void initializeProcessGlobals() {
             try {
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, (Object[])null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
    }
public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Row heights in pixels, set in _globals from 32 and 64 dip; _createheader and _createitem return
 * top plus these values.
 */
public static int _headerheight = 0;
public static int _itemheight = 0;
/**
 * Per-instance wrappers are assigned fresh in _globals on each create and reached by the static
 * subs through mostCurrent.
 */
public de.amberhome.SimpleActionBar.ActionBarWrapper _ab = null;
public anywheresoftware.b4a.objects.ScrollViewWrapper _sv = null;
public anywheresoftware.b4a.objects.PanelWrapper _selectedpanel = null;
public anywheresoftware.b4a.objects.drawable.BitmapDrawable _ic_back = null;
public anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _cpicon32 = null;
public static int _colorlatch = 0;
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
public com.talnorix.cloudpipes.activityintenthandler _activityintenthandler = null;
public com.talnorix.cloudpipes.permissionhelper _permissionhelper = null;
public com.talnorix.cloudpipes.activityshortcuthandler _activityshortcuthandler = null;
public com.talnorix.cloudpipes.statemanager _statemanager = null;
public com.talnorix.cloudpipes.modtransferlist _modtransferlist = null;
public com.talnorix.cloudpipes.serviceintenthandler _serviceintenthandler = null;
/**
 * Id 0 is the home action added with the back icon in _activity_create, so tapping it finishes the
 * activity; other ids do nothing.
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
 * Builds the action bar background: a top-to-bottom gradient normally and a flat colour while
 * pressed. StateListDrawable uses the first state that matches, so the pressed entry must be added
 * before the enabled one, or a pressed, enabled bar would still show the gradient. The catch-all
 * entry covers the remaining states.
 */
public static String  _abcolors() throws Exception{
anywheresoftware.b4a.objects.drawable.GradientDrawable _r = null;
int _normalcolor = 0;
int _higlightcolor = 0;
int _presscolor = 0;
anywheresoftware.b4a.objects.drawable.ColorDrawable _hbg = null;
anywheresoftware.b4a.objects.drawable.StateListDrawable _states = null;
_r = new anywheresoftware.b4a.objects.drawable.GradientDrawable();
_normalcolor = anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (58),(int) (162),(int) (203));
_higlightcolor = anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (35),(int) (99),(int) (146));
_presscolor = anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (35),(int) (99),(int) (120));
_r.Initialize(BA.getEnumFromString(android.graphics.drawable.GradientDrawable.Orientation.class,"TOP_BOTTOM"),new int[]{_normalcolor,_higlightcolor});
_hbg = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
_hbg.Initialize(_presscolor,(int) (0));
_states = new anywheresoftware.b4a.objects.drawable.StateListDrawable();
_states.Initialize();
_states.AddState(android.R.attr.state_pressed,(android.graphics.drawable.Drawable)(_hbg.getObject()));
_states.AddState(android.R.attr.state_enabled,(android.graphics.drawable.Drawable)(_r.getObject()));
_states.AddCatchAllState((android.graphics.drawable.Drawable)(_r.getObject()));
mostCurrent._ab.setBackground((android.graphics.drawable.Drawable)(_states.getObject()));
return "";
}
/**
 * Lays out a fixed stack: a 42 dip action bar at the top, a 5 dip strip just below it, and the
 * scroll view filling the rest from 42 dip down. The strip and the scroll view share the same top,
 * so the strip is brought to the front last to stay drawn over the list. At density 2 the bar is
 * 84 px tall, the strip spans 84 to 94 px, and the scroll view is the screen height minus 84 px.
 * Rows are built later, by _activity_resume.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
anywheresoftware.b4a.objects.PanelWrapper _seperator = null;
mostCurrent._ab.Initialize(mostCurrent.activityBA,"AB");
mostCurrent._ab.setTitle("Plugins");
_abcolors();
mostCurrent._ab.setActionWidth(anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (22)));
mostCurrent._ab.AddHomeAction((int) (0),(android.graphics.drawable.Drawable)(mostCurrent._ic_back.getObject()));
mostCurrent._activity.AddView((android.view.View)(mostCurrent._ab.getObject()),(int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (42)));
_seperator = new anywheresoftware.b4a.objects.PanelWrapper();
_seperator.Initialize(mostCurrent.activityBA,"");
mostCurrent._activity.AddView((android.view.View)(_seperator.getObject()),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (42)),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (5)));
_seperator.setBackground((android.graphics.drawable.Drawable)(mostCurrent._filehelper._loadsystemdrawable(mostCurrent.activityBA,"code_lock_bottom")));
// The 1000 dip height given here is replaced below by the full screen height.
mostCurrent._sv.Initialize2(mostCurrent.activityBA,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (1000)),"sv");
mostCurrent._sv.getPanel().Initialize(mostCurrent.activityBA,"");
mostCurrent._activity.AddView((android.view.View)(mostCurrent._sv.getObject()),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (42)),anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA),(int) (anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA)-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (42))));
mostCurrent._sv.getPanel().setWidth(anywheresoftware.b4a.keywords.Common.PerXToCurrent((float) (100),mostCurrent.activityBA));
mostCurrent._sv.getPanel().setHeight(anywheresoftware.b4a.keywords.Common.PerYToCurrent((float) (100),mostCurrent.activityBA));
_tiledbackground();
_seperator.BringToFront();
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
return "";
}
/**
 * Rebuilds the list on every resume, so changes made elsewhere show when the user returns.
 */
public static String  _activity_resume() throws Exception{
_fillitems();
return "";
}
/**
 * Centres two views, stacked with a gap, vertically in the panel; the division is truncated to
 * int. Example: panel 64, views 27 and 30, gap 2 gives (64-27-30-2)/2 = 2.5, so view1 gets top 2
 * and view2 gets 2+27+2 = 31. Content taller than the panel gives a negative top.
 */
public static String  _centreheightviews(anywheresoftware.b4a.objects.ConcreteViewWrapper _view1,anywheresoftware.b4a.objects.ConcreteViewWrapper _view2,anywheresoftware.b4a.objects.ConcreteViewWrapper _pnl,int _gap) throws Exception{
int _set_top = 0;
_set_top = (int) ((_pnl.getHeight()-_view1.getHeight()-_view2.getHeight()-_gap)/(double)2);
_view1.setTop(_set_top);
_view2.setTop(_set_top+_view1.getHeight()+_gap);
return "";
}
/**
 * Adds a full-width bold label, headerheight tall, at top, indented by two leading spaces. It
 * returns where the next row starts: top 0 with a 32 px header returns 32.
 */
public static int  _createheader(String _str,int _top,anywheresoftware.b4a.objects.PanelWrapper _pnl) throws Exception{
anywheresoftware.b4a.objects.LabelWrapper _lbl = null;
_lbl = new anywheresoftware.b4a.objects.LabelWrapper();
_lbl.Initialize(mostCurrent.activityBA,"");
_lbl.setText((Object)("  "+_str));
_lbl.setColor((int)(anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (35),(int) (99),(int) (146))));
_lbl.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
_lbl.setTypeface(anywheresoftware.b4a.keywords.Common.Typeface.DEFAULT_BOLD);
_lbl.setGravity(anywheresoftware.b4a.keywords.Common.Bit.Or(anywheresoftware.b4a.keywords.Common.Gravity.CENTER_VERTICAL,anywheresoftware.b4a.keywords.Common.Gravity.LEFT));
_pnl.AddView((android.view.View)(_lbl.getObject()),(int) (0),_top,_pnl.getWidth(),_headerheight);
if (true) return _top+_headerheight;
return 0;
}
/**
 * Adds one row itemheight tall at top and returns top plus itemheight. The row panel's tag drives
 * the touch colouring, _getpanelfromid and the action button. The main and detail labels are
 * measured to their text height, centred together with a 2 dip gap, then narrowed or shifted to
 * make room for the optional checkbox, action button and icon.
 */
public static int  _createitem(String _tag,String _label,String _detail,anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmp,anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _actionicon,boolean _setcheckbox,int _top,anywheresoftware.b4a.objects.PanelWrapper _pnl) throws Exception{
anywheresoftware.b4a.objects.PanelWrapper _item = null;
anywheresoftware.b4a.agraham.reflection.Reflection _ref = null;
anywheresoftware.b4a.objects.LabelWrapper _lbl = null;
anywheresoftware.b4a.objects.LabelWrapper _detaillbl = null;
anywheresoftware.b4a.objects.ConcreteViewWrapper _lbl1 = null;
anywheresoftware.b4a.objects.ConcreteViewWrapper _lbl2 = null;
anywheresoftware.b4a.objects.ConcreteViewWrapper _item1 = null;
anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper _cb = null;
anywheresoftware.b4a.objects.ButtonWrapper _iv2 = null;
anywheresoftware.b4a.objects.ImageViewWrapper _iv = null;
_item = new anywheresoftware.b4a.objects.PanelWrapper();
_item.Initialize(mostCurrent.activityBA,"ListItem");
_pnl.AddView((android.view.View)(_item.getObject()),(int) (0),_top,_pnl.getWidth(),_itemheight);
_item.setTag((Object)(_tag));
_ref = new anywheresoftware.b4a.agraham.reflection.Reflection();
_ref.Target = (Object)(_item.getObject());
// Touches go to ListItem_Touch for press highlighting, hooked up through reflection on the
// underlying view.
_ref.SetOnTouchListener(processBA,"ListItem_Touch");
_lbl = new anywheresoftware.b4a.objects.LabelWrapper();
_lbl.Initialize(mostCurrent.activityBA,"");
// This top is provisional; _centreheightviews moves both labels once their heights are measured.
_item.AddView((android.view.View)(_lbl.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),(int) ((_item.getHeight()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (32)))/(double)2),_item.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (20)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (32)));
_item.setColor((int)(anywheresoftware.b4a.keywords.Common.Colors.Transparent));
_lbl.setText((Object)(_label));
_lbl.setTextSize((float) (20));
_lbl.setGravity(anywheresoftware.b4a.keywords.Common.Bit.Or(anywheresoftware.b4a.keywords.Common.Gravity.CENTER_VERTICAL,anywheresoftware.b4a.keywords.Common.Gravity.LEFT));
_detaillbl = new anywheresoftware.b4a.objects.LabelWrapper();
_detaillbl.Initialize(mostCurrent.activityBA,"");
_item.AddView((android.view.View)(_detaillbl.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10)),(int) ((_item.getHeight()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (32)))/(double)2),_item.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (20)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40)));
_detaillbl.setText((Object)(_detail));
_detaillbl.setTextSize((float) (12));
_detaillbl.setGravity(anywheresoftware.b4a.keywords.Common.Bit.Or(anywheresoftware.b4a.keywords.Common.Gravity.CENTER_VERTICAL,anywheresoftware.b4a.keywords.Common.Gravity.LEFT));
// Heights must be set before centring, because _centreheightviews sums them.
_resetlabelheight(_lbl);
_resetlabelheight(_detaillbl);
_lbl1 = new anywheresoftware.b4a.objects.ConcreteViewWrapper();
_lbl2 = new anywheresoftware.b4a.objects.ConcreteViewWrapper();
_lbl1.setObject((android.view.View)(_lbl.getObject()));
_lbl2.setObject((android.view.View)(_detaillbl.getObject()));
_item1 = new anywheresoftware.b4a.objects.ConcreteViewWrapper();
_item1.setObject((android.view.View)(_item.getObject()));
_centreheightviews(_lbl1,_lbl2,_item1,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2)));
if (_setcheckbox) {
_cb = new anywheresoftware.b4a.objects.CompoundButtonWrapper.CheckBoxWrapper();
_cb.Initialize(mostCurrent.activityBA,"CheckBoxes");
// The checkbox sits 20 dip from the right edge, top-aligned with the main label, which gives up 48
// dip of width for it.
_item.AddView((android.view.View)(_cb.getObject()),(int) (_item.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (20))-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48))),_lbl.getTop(),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48)));
_lbl.setWidth((int) (_lbl.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48))));
_cb.setTag((Object)("Check"));
};
if (_actionicon!= null) {
_iv2 = new anywheresoftware.b4a.objects.ButtonWrapper();
_iv2.Initialize(mostCurrent.activityBA,"iv2");
// The action button is 48 dip square, 10 dip from the right edge and vertically centred. Only the
// main label narrows for it. Its tag copies the row tag so _iv2_click knows which entry to act on.
_item.AddView((android.view.View)(_iv2.getObject()),(int) (_item.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (10))-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48))),(int) ((_item.getHeight()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48)))/(double)2),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48)));
_lbl.setWidth((int) (_lbl.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48))));
_createsld(_actionicon,mostCurrent._activity,(anywheresoftware.b4a.objects.ConcreteViewWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.ConcreteViewWrapper(), (android.view.View)(_iv2.getObject())));
_iv2.setTag((Object)(_tag));
};
if (_bmp!= null) {
_iv = new anywheresoftware.b4a.objects.ImageViewWrapper();
_iv.Initialize(mostCurrent.activityBA,"iv");
// The icon spans 4 to 52 dip from the left, so both labels move right and shrink by 52 dip. With
// an action button as well, a 360 px row at density 1 leaves the main label 360-20-48-52 = 240 px
// wide, starting at 62.
_item.AddView((android.view.View)(_iv.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (4)),(int) ((_item.getHeight()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48)))/(double)2),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48)));
_iv.setBitmap((android.graphics.Bitmap)(_bmp.getObject()));
_lbl.setLeft((int) (_lbl.getLeft()+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (52))));
_lbl.setWidth((int) (_lbl.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (52))));
_detaillbl.setLeft((int) (_detaillbl.getLeft()+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (52))));
_detaillbl.setWidth((int) (_detaillbl.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (52))));
};
// The child tags Main and Detail let _getviewfromid find the labels inside a row.
_lbl.setTag((Object)("Main"));
_detaillbl.setTag((Object)("Detail"));
if (true) return _top+_itemheight;
return 0;
}
/**
 * Draws a 1 dip half-transparent grey line and returns top plus 2 dip, leaving one dip of space
 * below the line before the next row.
 */
public static int  _createseparator(int _top,anywheresoftware.b4a.objects.PanelWrapper _pnl) throws Exception{
anywheresoftware.b4a.objects.PanelWrapper _seperator = null;
_seperator = new anywheresoftware.b4a.objects.PanelWrapper();
_seperator.Initialize(mostCurrent.activityBA,"");
_pnl.AddView((android.view.View)(_seperator.getObject()),(int) (0),_top,_pnl.getWidth(),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (1)));
_seperator.setColor(anywheresoftware.b4a.keywords.Common.Colors.ARGB((int) (128),(int) (128),(int) (128),(int) (128)));
if (true) return _top+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2));
return 0;
}
/**
 * Paints the bitmap over a solid colour onto the button's own background through a view-bound
 * canvas. It then installs a StateListDrawable that shows that painted background when pressed and
 * the bare bitmap otherwise. The canvas and rectangles take the button's current size, so the
 * button must already have been added at its final size.
 */
public static String  _createsld(anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmp,anywheresoftware.b4a.objects.ActivityWrapper _target,anywheresoftware.b4a.objects.ConcreteViewWrapper _bview) throws Exception{
anywheresoftware.b4a.objects.drawable.CanvasWrapper _c = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper _r = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper _dest = null;
anywheresoftware.b4a.objects.drawable.StateListDrawable _sld = null;
anywheresoftware.b4a.objects.drawable.BitmapDrawable _bm = null;
_c = new anywheresoftware.b4a.objects.drawable.CanvasWrapper();
_r = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper();
_dest = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper();
_sld = new anywheresoftware.b4a.objects.drawable.StateListDrawable();
_c.Initialize((android.view.View)(_bview.getObject()));
_r.Initialize((int) (0),(int) (0),_bview.getWidth(),_bview.getHeight());
_dest.Initialize((int) (0),(int) (0),(int) (_bview.getWidth()-0),(int) (_bview.getHeight()-0));
_sld.Initialize();
_c.DrawColor(anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (58),(int) (162),(int) (203)));
// A null source rectangle draws the whole bitmap, scaled into dest.
_c.DrawBitmap((android.graphics.Bitmap)(_bmp.getObject()),(android.graphics.Rect)(anywheresoftware.b4a.keywords.Common.Null),(android.graphics.Rect)(_dest.getObject()));
_bview.Invalidate();
_sld.AddState(android.R.attr.state_pressed,_bview.getBackground());
_bm = new anywheresoftware.b4a.objects.drawable.BitmapDrawable();
_bm.Initialize((android.graphics.Bitmap)(_bmp.getObject()));
_sld.AddState(android.R.attr.state_enabled,(android.graphics.drawable.Drawable)(_bm.getObject()));
_bview.setBackground((android.graphics.drawable.Drawable)(_sld.getObject()));
return "";
}
/**
 * Rebuilds the scroll panel from scratch. First comes a header and one row plus separator per
 * remembered setting, then a header and one row plus separator per other app that can request
 * access. The running _y is passed through every create helper, each of which returns where the
 * next view starts.
 */
public static String  _fillitems() throws Exception{
anywheresoftware.b4a.objects.collections.List _perms = null;
int _y = 0;
anywheresoftware.b4a.phone.PackageManagerWrapper _pm = null;
int _i = 0;
permissionhelper._packagerecord _item = null;
String _tag = "";
String _label = "";
String _detail = "";
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmp = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmp2 = null;
anywheresoftware.b4a.objects.collections.List _apps = null;
String _packagename = "";
String _label1 = "";
String _settings = "";
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmp1 = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmp3 = null;
anywheresoftware.b4a.objects.PanelWrapper _pnl = null;
{
final int step51 = -1;
final int limit51 = (int) (0);
// Removes children from the last index down, so a removal never shifts an index still to be
// visited; with no children, _i starts at -1 and the loop does not run.
_i = (int) (mostCurrent._sv.getPanel().getNumberOfViews()-1) ;
for (;(step51 > 0 && _i <= limit51) || (step51 < 0 && _i >= limit51) ;_i = ((int)(0 + _i + step51))  ) {
mostCurrent._sv.getPanel().RemoveViewAt(_i);
 }
};
_perms = new anywheresoftware.b4a.objects.collections.List();
_perms = mostCurrent._permissionhelper._readfile(mostCurrent.activityBA);
_y = (int) (0);
// The header is added only when records exist, so an empty file produces no section.
if (_perms.getSize()>0) {
_y = _createheader("Plugins - Remembered settings",(int) (0),mostCurrent._sv.getPanel());
 };
_pm = new anywheresoftware.b4a.phone.PackageManagerWrapper();
{
final int step60 = 1;
final int limit60 = (int) (_perms.getSize()-1);
_i = (int) (0) ;
for (;(step60 > 0 && _i <= limit60) || (step60 < 0 && _i >= limit60) ;_i = ((int)(0 + _i + step60))  ) {
_item = new permissionhelper._packagerecord();
_item = (permissionhelper._packagerecord)(_perms.Get(_i));
// The tag joins package name and location with a space. _iv2_click and _listitem_touch treat a
// space in the tag as marking a remembered-setting row, and _iv2_click splits it at the first
// space.
_tag = _item.packagename+" "+_item.location;
_label = _pm.GetApplicationLabel(_item.packagename);
// The detail is two lines: the location after a fixed prefix, and the allowed or blocked state
// from _getab.
_detail = "dropbox:/"+_item.location+"\n"+_getab(_item.allowed);
_bmp = _getbmpfromdrawable(_pm.GetApplicationIcon(_item.packagename));
_bmp2 = anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"ic_menu_close_clear_cancel.png");
// Each row is followed directly by a separator. With 32 px headers and 64 px rows, the first row
// spans 32 to 96, the separator sits at 96, and the next row starts at 98.
_y = _createseparator(_createitem(_tag,_label,_detail,_bmp,_bmp2,anywheresoftware.b4a.keywords.Common.False,_y,mostCurrent._sv.getPanel()),mostCurrent._sv.getPanel());
 }
};
_apps = new anywheresoftware.b4a.objects.collections.List();
_apps = mostCurrent._permissionhelper._listpermissibleapps(mostCurrent.activityBA);
if (_apps.getSize()>0) { 
_y = _createheader("Apps - Capable to access Cloudpipes",_y,mostCurrent._sv.getPanel());};
{
final int step71 = 1;
final int limit71 = (int) (_apps.getSize()-1);
_i = (int) (0) ;
for (;(step71 > 0 && _i <= limit71) || (step71 < 0 && _i >= limit71) ;_i = ((int)(0 + _i + step71))  ) {
_packagename = BA.ObjectToString(_apps.Get(_i));
// The app's own two package names are left out of this list.
if (_packagename.toLowerCase().equals("com.talnorix.cloudpipes") == false && _packagename.toLowerCase().equals("com.talnorix.cloudpipesextended")==false) { 
_label1 = _pm.GetApplicationLabel(_packagename);
_settings = mostCurrent._permissionhelper._readappentry(mostCurrent.activityBA,_packagename);
_bmp1 = _getbmpfromdrawable(_pm.GetApplicationIcon(_packagename));
_bmp3 = anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"ic_menu_preferences.png");
_y = _createitem(_packagename,_label1,_settings,_bmp1,_bmp3,anywheresoftware.b4a.keywords.Common.False,_y,mostCurrent._sv.getPanel());
_pnl = new anywheresoftware.b4a.objects.PanelWrapper();
// App rows are found again by their package-name tag and given a dark grey background, which
// _listitem_touch restores when a press ends.
_pnl = _getpanelfromid(_packagename);
_pnl.setColor(anywheresoftware.b4a.keywords.Common.Colors.DarkGray);
_y = _createseparator(_y,mostCurrent._sv.getPanel());
 };
 }
};
return "";
}
/**
 * Maps the stored flag to the word shown on the second line of a row's detail.
 */
public static String  _getab(boolean _allaccess) throws Exception{
if (_allaccess) { 
if (true) return "Allowed";}
else {
if (true) return "Blocked";};
return "";
}
/**
 * Renders any drawable, such as an app icon, into a new mutable 48 dip square bitmap, scaling it
 * to fit whatever its own size.
 */
public static anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper  _getbmpfromdrawable(Object _drawable) throws Exception{
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmp = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper _c = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper _r = null;
_bmp = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_bmp.InitializeMutable(anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48)));
_c = new anywheresoftware.b4a.objects.drawable.CanvasWrapper();
_r = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper();
_r.Initialize((int) (0),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48)));
_c.Initialize2((android.graphics.Bitmap)(_bmp.getObject()));
_c.DrawDrawable((android.graphics.drawable.Drawable)(_drawable),(android.graphics.Rect)(_r.getObject()));
if (true) return _c.getBitmap();
return null;
}
/**
 * Scans the scroll panel's direct children in order and returns the first ViewGroup whose tag as a
 * string equals id, or null when none does.
 */
public static anywheresoftware.b4a.objects.PanelWrapper  _getpanelfromid(String _id) throws Exception{
anywheresoftware.b4a.objects.ConcreteViewWrapper _v = null;
int _i = 0;
{
final int step130 = 1;
final int limit130 = (int) (mostCurrent._sv.getPanel().getNumberOfViews()-1);
_i = (int) (0) ;
for (;(step130 > 0 && _i <= limit130) || (step130 < 0 && _i >= limit130) ;_i = ((int)(0 + _i + step130))  ) {
_v = new anywheresoftware.b4a.objects.ConcreteViewWrapper();
_v = mostCurrent._sv.getPanel().GetView(_i);
// only panels can be list items; separators and headers are skipped
if (_v.getObjectOrNull() instanceof android.view.ViewGroup && _id.equals(BA.ObjectToString(_v.getTag()))) { 
if (true) return (anywheresoftware.b4a.objects.PanelWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.PanelWrapper(), (android.view.ViewGroup)(_v.getObject()));};
 }
};
if (true) return null;
return null;
}
/**
 * Logs the panel's tag, then returns the first direct child whose tag equals id, such as the Main
 * or Detail labels tagged by _createitem, or null when none does.
 */
public static anywheresoftware.b4a.objects.ConcreteViewWrapper  _getviewfromid(String _id,anywheresoftware.b4a.objects.PanelWrapper _pnl1) throws Exception{
anywheresoftware.b4a.objects.ConcreteViewWrapper _v = null;
int _i = 0;
anywheresoftware.b4a.keywords.Common.Log(BA.ObjectToString(_pnl1.getTag()));
{
final int step121 = 1;
final int limit121 = (int) (_pnl1.getNumberOfViews()-1);
_i = (int) (0) ;
for (;(step121 > 0 && _i <= limit121) || (step121 < 0 && _i >= limit121) ;_i = ((int)(0 + _i + step121))  ) {
_v = new anywheresoftware.b4a.objects.ConcreteViewWrapper();
_v = _pnl1.GetView(_i);
if ((_v.getTag()).equals((Object)(_id))) { 
if (true) return _v;};
 }
};
return null;
}
/**
 * Runs on every create, before activity_create. Pixel heights are recomputed for the current
 * density, and fresh view wrappers and asset bitmaps are allocated for the new instance.
 */
public static String  _globals() throws Exception{
_headerheight = anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (32));
_itemheight = anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (64));
mostCurrent._ab = new de.amberhome.SimpleActionBar.ActionBarWrapper();
mostCurrent._sv = new anywheresoftware.b4a.objects.ScrollViewWrapper();
mostCurrent._selectedpanel = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._ic_back = new anywheresoftware.b4a.objects.drawable.BitmapDrawable();
mostCurrent._ic_back.Initialize((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"ic_home_back.png").getObject()));
mostCurrent._cpicon32 = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
mostCurrent._cpicon32.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"Cloudpipes_icon32.png");
_colorlatch = 0;
return "";
}
/**
 * The sender button's tag tells the row kind. A tag with a space is a remembered setting and asks
 * for confirmation before deleting it. A bare package name opens a three-way choice, where index 0
 * is Always Ask, 1 is Always Allow and 2 is Never Allow. A negative index means the list was
 * dismissed and returns before any write or rebuild; every other path ends by rebuilding the list.
 */
public static String  _iv2_click() throws Exception{
anywheresoftware.b4a.objects.ButtonWrapper _iv2 = null;
String _tag = "";
int _rtn = 0;
String _packagename = "";
String _location = "";
com.quavavia.id.id _id = null;
anywheresoftware.b4a.objects.collections.List _choices = null;
int _dr = 0;
String _str = "";
_iv2 = new anywheresoftware.b4a.objects.ButtonWrapper();
_iv2.setObject((android.widget.Button)(anywheresoftware.b4a.keywords.Common.Sender(mostCurrent.activityBA)));
_tag = BA.ObjectToString(_iv2.getTag());
if (_tag.contains(" ")) {
_rtn = anywheresoftware.b4a.keywords.Common.Msgbox2("Are you sure you want to delete this setting?","Cloudpipes,","Delete","Cancel","",(android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.Null),mostCurrent.activityBA);
if (_rtn==anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE) { 
// Splits at the first space: a tag of pkg.name some/dir gives package pkg.name and location
// some/dir.
_packagename = _tag.substring((int) (0),_tag.indexOf(" "));
_location = _tag.substring((int) (_tag.indexOf(" ")+1),_tag.length());
mostCurrent._permissionhelper._removeentry(mostCurrent.activityBA,_packagename,_location);
 };
 }else {
_id = new com.quavavia.id.id();
_choices = new anywheresoftware.b4a.objects.collections.List();
_choices.Initialize();
_choices.AddAll(anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{"Always Ask","Always Allow","Never Allow"}));
_dr = _id.InputList1(_choices,"Permissions",mostCurrent.activityBA);
if (_dr<0) { 
if (true) return "";};
_str = "";
if (_dr==2) { 
_str = "Never Allow";
 }else if(_dr==1) { 
_str = "Always Allow";
 }else if(_dr==0) { 
_str = "Always Ask";
 };
mostCurrent._permissionhelper._writeappentry(mostCurrent.activityBA,_tag,_str);
 };
_fillitems();
return "";
}
public static String  _listitem_click() throws Exception{
anywheresoftware.b4a.objects.PanelWrapper _pnl = null;
_pnl = new anywheresoftware.b4a.objects.PanelWrapper();
_pnl.setObject((android.view.ViewGroup)(anywheresoftware.b4a.keywords.Common.Sender(mostCurrent.activityBA)));
switch (BA.switchObjectToInt(BA.ObjectToString(_pnl.getTag()))) {
}
;
return "";
}
/**
 * ACTION_CANCEL falls through to the default case and restores the unselected colour.
 */
public static boolean  _listitem_touch(Object _view,int _action,float _x,float _y,Object _motionevent) throws Exception{
int _unselectedcolor = 0;
// The touched row is kept in _selectedpanel. Its resting colour follows the tag: rows whose tag
// has a space (remembered settings) are transparent, and app rows are dark grey, matching how
// _fillitems coloured them.
mostCurrent._selectedpanel.setObject((android.view.ViewGroup)(anywheresoftware.b4a.keywords.Common.Sender(mostCurrent.activityBA)));
_unselectedcolor = 0;
if (BA.ObjectToString(mostCurrent._selectedpanel.getTag()).contains(" ")) { 
_unselectedcolor = anywheresoftware.b4a.keywords.Common.Colors.Transparent;
 }else {
_unselectedcolor = anywheresoftware.b4a.keywords.Common.Colors.DarkGray;
 };
switch (_action) {
// A press paints the row in a fixed highlight colour until the touch ends or leaves the row.
case android.view.MotionEvent.ACTION_DOWN: {
mostCurrent._selectedpanel.setColor(anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (255),(int) (196),(int) (0)));
 break; }
case android.view.MotionEvent.ACTION_MOVE: {
// Moving outside the row's bounds, for example x = -5 or y beyond the row height, drops the
// highlight; moving back inside does not restore it.
if (_x<0 || _x>mostCurrent._selectedpanel.getWidth() || _y<0 || _y>mostCurrent._selectedpanel.getHeight()) { 
mostCurrent._selectedpanel.setColor(_unselectedcolor);
 };
 break; }
case android.view.MotionEvent.ACTION_CANCEL: {
 }
default: {
mostCurrent._selectedpanel.setColor(_unselectedcolor);
 break; }
}
;
// Returning false leaves the touch unconsumed.
if (true) return anywheresoftware.b4a.keywords.Common.False;
return false;
}
public static String  _process_globals() throws Exception{
return "";
}
/**
 * Sets the label's height to what its current text needs at its current width, so multi-line
 * detail text gets its full height.
 */
public static String  _resetlabelheight(anywheresoftware.b4a.objects.LabelWrapper _lbl) throws Exception{
anywheresoftware.b4a.objects.StringUtils _su = null;
_su = new anywheresoftware.b4a.objects.StringUtils();
_lbl.setHeight(_su.MeasureMultilineTextHeight((android.widget.TextView)(_lbl.getObject()),_lbl.getText()));
return "";
}
/**
 * Tiles tileback.png across the whole activity background; setTileModeXY is reached through
 * reflection with REPEAT on both axes.
 */
public static String  _tiledbackground() throws Exception{
anywheresoftware.b4a.objects.drawable.BitmapDrawable _b = null;
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
_b = new anywheresoftware.b4a.objects.drawable.BitmapDrawable();
_b.Initialize((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"tileback.png").getObject()));
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
_r.Target = (Object)(_b.getObject());
_r.RunMethod3("setTileModeXY","REPEAT","android.graphics.Shader$TileMode","REPEAT","android.graphics.Shader$TileMode");
mostCurrent._activity.setBackground((android.graphics.drawable.Drawable)(_b.getObject()));
return "";
}
}
