/*
 * A static helper module that the app's activities and services share for three jobs: styling
 * views with gradient, state-list, nine-patch and tiled backgrounds, checking device conditions
 * against user preferences, and saving or loading pipe definitions and transfer state in internal
 * storage. Every method is static and reaches the other modules through the fields of the single
 * mostCurrent instance, so any method that reads preferences, db or dpservice relies on those
 * fields being assigned before it runs. Pipe definitions are written by _savepipedatatofile2 as
 * one text line per field and read back by _loadpipedatafromfile2 in the same order. When that
 * read fails to parse, the loader falls back on _sanitizepipedatafromfile2 for the layout without
 * AdvancedH and then rewrites the file. _deletetrail works on the finished task held by dpservice
 * and either deletes local source files or queues remote delete and folder tasks.
 */
package com.talnorix.cloudpipes;

import anywheresoftware.b4a.BA;

public class filehelper
{
    /**
     * The only instance of the module; the static methods read preferences, db state and dpservice
     * state through its fields, never through an instance passed in by the caller.
     */
    private static filehelper mostCurrent = new filehelper();
    public anywheresoftware.b4a.keywords.Common __c = null;
    /**
     * Links to the app's other modules, all declared null here. This file reads only _main (its
     * preference manager), _db, _dpservice and _modtransferlist, always through mostCurrent.
     */
    public main _main = null;
    public dpservice _dpservice = null;
    public db _db = null;
    public httputils _httputils = null;
    public httputilsservice _httputilsservice = null;
    public activitypipe _activitypipe = null;
    public activitybrowser _activitybrowser = null;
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


/**
 * The module has no wrapped object to hand out, so this always throws; callers work only with the
 * static methods.
 */
public static Object  getObject() {
		throw new RuntimeException("Code module does not support this method.");
}
/**
 * Gives the action bar a state-list background: pressed shows a flat darker blue, and enabled or
 * any other state shows a vertical gradient from the light top color to the darker bottom color.
 */
public static String  _abcolors(anywheresoftware.b4a.BA _ba,de.amberhome.SimpleActionBar.ActionBarWrapper _ab) throws Exception{
anywheresoftware.b4a.objects.drawable.GradientDrawable _gd = null;
anywheresoftware.b4a.objects.drawable.ColorDrawable _colorpressed = null;
anywheresoftware.b4a.objects.drawable.StateListDrawable _sld = null;
int _topcolor = 0;
int _bottomcolor = 0;
int _presscolor = 0;
_topcolor = anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (58),(int) (162),(int) (203));
_bottomcolor = anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (35),(int) (99),(int) (146));
// The pressed color shares red and green with the bottom color and differs only in blue (120
// against 146), so a press darkens the bar without changing its hue.
_presscolor = anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (35),(int) (99),(int) (120));
_gd = new anywheresoftware.b4a.objects.drawable.GradientDrawable();
_gd.Initialize(BA.getEnumFromString(android.graphics.drawable.GradientDrawable.Orientation.class,"TOP_BOTTOM"),new int[]{_topcolor,_bottomcolor});
_colorpressed = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
// The second argument is the corner radius; 0 gives square corners that fill the bar.
_colorpressed.Initialize(_presscolor,(int) (0));
_sld = new anywheresoftware.b4a.objects.drawable.StateListDrawable();
_sld.Initialize();
// A state list uses the first entry that matches, so the pressed entry must come before the
// enabled one; otherwise a pressed, enabled bar would match Enabled and never show the pressed
// color.
_sld.AddState(_sld.State_Pressed,_colorpressed.getObject());
_sld.AddState(_sld.State_Enabled,_gd.getObject());
_sld.AddCatchAllState(_gd.getObject());
_ab.setBackground((android.graphics.drawable.Drawable)(_sld.getObject()));
return "";
}
/**
 * Always returns true, whatever the state of the device or the app.
 */
public static boolean  _betacheck(anywheresoftware.b4a.BA _ba) throws Exception{
return true;
}
/**
 * Returns true only when external storage is both writable and readable; if either check fails the
 * result is false.
 */
public static boolean  _checksdcardaccessible(anywheresoftware.b4a.BA _ba) throws Exception{
if (anywheresoftware.b4a.keywords.Common.File.getExternalWritable() && anywheresoftware.b4a.keywords.Common.File.getExternalReadable()) { 
if (true) return anywheresoftware.b4a.keywords.Common.True;
 }else {
if (true) return anywheresoftware.b4a.keywords.Common.False;
 };
return false;
}
/**
 * Returns false when a preference forbids running right now: WiFiOnly is set and Wi-Fi is not
 * connected, or PluggedInOnly is set and the device is not charging. Otherwise it returns true.
 * Because && short-circuits, the device checks run only for preferences that are set. Example:
 * WiFiOnly true on mobile data with PluggedInOnly false gives false.
 */
public static boolean  _checksettingsforpipe(anywheresoftware.b4a.BA _ba) throws Exception{
if ((mostCurrent._main._prefmanager.GetBoolean("WiFiOnly") && _detectwifi(_ba)==anywheresoftware.b4a.keywords.Common.False) || (mostCurrent._main._prefmanager.GetBoolean("PluggedInOnly") && _detectcharging(_ba)==anywheresoftware.b4a.keywords.Common.False)) { 
if (true) return anywheresoftware.b4a.keywords.Common.False;
 }else {
if (true) return anywheresoftware.b4a.keywords.Common.True;
 };
return false;
}
/**
 * Builds a two-state background for _slbutton that draws _bmpimage over the button's own pressed
 * look and over its normal look. For each state it adds a temporary view to _activity, draws onto it,
 * and keeps the background produced by that drawing. The resulting state list then replaces the
 * button's background.
 */
public static String  _createbitmapbutton(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.ButtonWrapper _slbutton,anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmpimage,anywheresoftware.b4a.objects.ActivityWrapper _activity,int _padding) throws Exception{
anywheresoftware.b4a.objects.drawable.CanvasWrapper _cv = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper _rec = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper _rec1 = null;
anywheresoftware.b4a.objects.drawable.StateListDrawable _sld = null;
anywheresoftware.b4a.objects.ButtonWrapper _shdw = null;
_cv = new anywheresoftware.b4a.objects.drawable.CanvasWrapper();
_rec = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper();
_rec1 = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper();
_sld = new anywheresoftware.b4a.objects.drawable.StateListDrawable();
// temporary shadow button used to render each state
_shdw = new anywheresoftware.b4a.objects.ButtonWrapper();
_shdw.Initialize(_ba,"");
// The shadow view is placed at 0,0 with the button's size, so the canvas over it has the same
// dimensions as the button.
_activity.AddView((android.view.View)(_shdw.getObject()),(int) (0),(int) (0),_slbutton.getWidth(),_slbutton.getHeight());
// pressed state
_setpressed(_ba,_slbutton,anywheresoftware.b4a.keywords.Common.True);
// DoEvents handles pending UI messages so the button can change to its pressed state before its
// background is drawn from it.
anywheresoftware.b4a.keywords.Common.DoEvents();
// Drawing on a canvas initialized over a view paints that view's background, and that background
// is what is stored below as the state image.
_cv.Initialize((android.view.View)(_shdw.getObject()));
_rec.Initialize((int) (0),(int) (0),_slbutton.getWidth(),_slbutton.getHeight());
// Insets the bitmap by _padding on every side. Example: a 100x50 button with padding 5 gets the
// bitmap in (5,5)-(95,45).
_rec1.Initialize(_padding,_padding,(int) (_slbutton.getWidth()-_padding),(int) (_slbutton.getHeight()-_padding));
_sld.Initialize();
_cv.DrawDrawable(_slbutton.getBackground(),_rec.getObject());
// A Null source rectangle means the whole bitmap is scaled into rec1.
_cv.DrawBitmap(_bmpimage.getObject(),(android.graphics.Rect)(anywheresoftware.b4a.keywords.Common.Null),(android.graphics.Rect)(_rec1.getObject()));
_shdw.Invalidate();
_sld.AddState(_sld.State_Pressed,_shdw.getBackground());
// The shadow view is only a drawing surface; its background is already stored in the state list,
// so the view is detached.
_shdw.RemoveView();
_setpressed(_ba,_slbutton,anywheresoftware.b4a.keywords.Common.False);
anywheresoftware.b4a.keywords.Common.DoEvents();
// normal state
_shdw.Initialize(_ba,"");
_activity.AddView((android.view.View)(_shdw.getObject()),(int) (0),(int) (0),_slbutton.getWidth(),_slbutton.getHeight());
_cv.Initialize((android.view.View)(_shdw.getObject()));
_cv.DrawDrawable(_slbutton.getBackground(),_rec.getObject());
_cv.DrawBitmap(_bmpimage.getObject(),(android.graphics.Rect)(anywheresoftware.b4a.keywords.Common.Null),(android.graphics.Rect)(_rec1.getObject()));
_shdw.Invalidate();
_sld.AddState(_sld.State_Enabled,_shdw.getBackground());
_shdw.RemoveView();
_setpressed(_ba,_slbutton,anywheresoftware.b4a.keywords.Common.False);
// The button's original background is replaced here, so calling this method a second time on the
// same button draws the bitmap over an already composed background.
_slbutton.setBackground((android.graphics.drawable.Drawable)(_sld.getObject()));
return "";
}
/**
 * Maps each source path (key) to its destination path (value). An uninitialized _srclist gives an
 * empty map, and repeated source paths collapse into a single key.
 */
public static anywheresoftware.b4a.objects.collections.Map  _createdestlist(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.collections.List _srclist,String _srcpath,String _destpath) throws Exception{
anywheresoftware.b4a.objects.collections.Map _dstlist = null;
String _cPath = "";
_dstlist = new anywheresoftware.b4a.objects.collections.Map();
_dstlist.Initialize();
if (_srclist.IsInitialized()) { 
{
final int step = 1;
final int limit = (int) (_srclist.getSize()-1);
for (int i = (int) (0) ;(step > 0 && i <= limit) || (step < 0 && i >= limit) ;i = ((int)(0 + i + step))  ) {
_cPath = BA.ObjectToString(_srclist.Get(i));
// The db download link is removed from the entry before the hierarchy switch, so remote links and
// local paths map the same way. Example: srcpath "/sdcard/a", destpath "/remote/b" and entry
// "/sdcard/a/x/y.txt" give "/remote/b/x/y.txt", then special characters are replaced.
_dstlist.Put((Object)(_cPath),(Object)(_switchhierarchy(_ba,_cPath.replace(mostCurrent._db._downloadfilelink,""),_destpath,_srcpath)));
 }
};
 };
if (true) return _dstlist;
return null;
}
/**
 * Asks the launcher to add a home-screen shortcut that runs the pipe with the given name. The
 * inner intent carries Type RunPipe and Pipename. The outer broadcast wraps it with the label and
 * icon the install-shortcut action expects.
 */
public static String  _createlaunchershortcut(anywheresoftware.b4a.BA _ba,String _pipename,int _dir) throws Exception{
anywheresoftware.b4a.objects.IntentWrapper _lIntent = null;
anywheresoftware.b4a.objects.IntentWrapper _sendIntent = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _icon = null;
anywheresoftware.b4a.phone.Phone _phone = null;
_lIntent = new anywheresoftware.b4a.objects.IntentWrapper();
_lIntent.Initialize("com.talnorix.shortcut.intent","");
_lIntent.AddCategory("android.intent.category.DEFAULT");
_lIntent.PutExtra("Type",(Object)("RunPipe"));
_lIntent.PutExtra("Pipename",(Object)(_pipename));
_sendIntent = new anywheresoftware.b4a.objects.IntentWrapper();
_sendIntent.Initialize("","");
_sendIntent.PutExtra("android.intent.extra.shortcut.INTENT",(Object)(_lIntent.getObject()));
// The label joins the pipe name and the app name with "|", for example "Backup|Cloudpipes".
_sendIntent.PutExtra("android.intent.extra.shortcut.NAME",(Object)(_pipename+"|"+"Cloudpipes"));
_icon = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
// _dir 0 picks the up icon; any other value, not only 1, picks the down icon.
if (_dir==0) { 
_icon = _getpngfromresource(_ba,"cloudpipes_up48");
 }else {
_icon = _getpngfromresource(_ba,"cloudpipes_down48");
 };
_sendIntent.PutExtra("android.intent.extra.shortcut.ICON",(Object)(_icon.getObject()));
_sendIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
_phone = new anywheresoftware.b4a.phone.Phone();
_phone.SendBroadcastIntent((android.content.Intent)(_sendIntent.getObject()));
return "";
}
/**
 * Calls Bitmap.createScaledBitmap through reflection to get a bitmap of _width by _height. The
 * final true turns on filtering, so scaled pixels are smoothed instead of taken from the nearest
 * pixel.
 */
public static anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper  _createscaledbitmap(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _source,int _width,int _height) throws Exception{
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _b = null;
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
_b = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_b.setObject((android.graphics.Bitmap)(_r.RunStaticMethod("android.graphics.Bitmap","createScaledBitmap",new Object[]{(Object)(_source.getObject()),(Object)(_width),(Object)(_height),(Object)(anywheresoftware.b4a.keywords.Common.True)},new String[]{"android.graphics.Bitmap","java.lang.int","java.lang.int","java.lang.boolean"})));
if (true) return _b;
return null;
}
/**
 * Gives _cbutton a two-state background. Pressed shows the bitmap, inset by _padding, over a solid
 * light blue fill. Enabled shows the bitmap alone, centered at its own size. The canvas is created
 * over the button itself, so drawing replaces the button's current background before the state
 * list is built.
 */
public static String  _createsld(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmpimage,anywheresoftware.b4a.objects.ConcreteViewWrapper _cbutton,int _padding) throws Exception{
anywheresoftware.b4a.objects.drawable.CanvasWrapper _cv = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper _rec = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper _rec1 = null;
anywheresoftware.b4a.objects.drawable.StateListDrawable _sld = null;
anywheresoftware.b4a.objects.drawable.BitmapDrawable _bd = null;
_cv = new anywheresoftware.b4a.objects.drawable.CanvasWrapper();
_rec = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper();
_rec1 = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper();
_sld = new anywheresoftware.b4a.objects.drawable.StateListDrawable();
_cv.Initialize((android.view.View)(_cbutton.getObject()));
_rec.Initialize((int) (0),(int) (0),_cbutton.getWidth(),_cbutton.getHeight());
_rec1.Initialize(_padding,_padding,(int) (_cbutton.getWidth()-_padding),(int) (_cbutton.getHeight()-_padding));
_sld.Initialize();
// This is the same light blue as the top of the action bar gradient in _abcolors, so pressed
// buttons match the bar.
_cv.DrawColor(anywheresoftware.b4a.keywords.Common.Colors.RGB((int) (58),(int) (162),(int) (203)));
_cv.DrawBitmap(_bmpimage.getObject(),(android.graphics.Rect)(anywheresoftware.b4a.keywords.Common.Null),(android.graphics.Rect)(_rec1.getObject()));
_cbutton.Invalidate();
// The pressed entry is added before the enabled one so that it wins when both states apply.
_sld.AddState(_sld.State_Pressed,_cbutton.getBackground());
_bd = new anywheresoftware.b4a.objects.drawable.BitmapDrawable();
_bd.Initialize((android.graphics.Bitmap)(_bmpimage.getObject()));
_bd.setGravity(anywheresoftware.b4a.keywords.Common.Gravity.CENTER);
_sld.AddState(_sld.State_Enabled,(android.graphics.drawable.Drawable)(_bd.getObject()));
_cbutton.setBackground((android.graphics.drawable.Drawable)(_sld.getObject()));
return "";
}
/**
 * Appends a line in the form "date time -- message" to _filename in the default external folder.
 * Nothing is written unless the SchedulerLog preference is on and external storage is writable.
 * The file is opened in append mode and closed on every call.
 */
public static String  _debuglogger(anywheresoftware.b4a.BA _ba,String _message,String _filename) throws Exception{
anywheresoftware.b4a.objects.streams.File.TextWriterWrapper _logfile = null;
if (mostCurrent._main._prefmanager.GetBoolean("SchedulerLog")) { 
if (anywheresoftware.b4a.keywords.Common.File.getExternalWritable()) { 
_logfile = new anywheresoftware.b4a.objects.streams.File.TextWriterWrapper();
_logfile.Initialize((java.io.OutputStream)(anywheresoftware.b4a.keywords.Common.File.OpenOutput(anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),_filename,anywheresoftware.b4a.keywords.Common.True).getObject()));
_logfile.WriteLine(anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow())+" "+anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow())+" -- "+_message);
_logfile.Close();
 };
 };
return "";
}
/**
 * After a successful move removes what was transferred from the source side. It acts only when
 * dpservice's current task is Successful and is marked as a move, either by its Move flag or by
 * Operation "Move". Files and Result are paired by index, and a single failed entry stops all
 * removal. Uploads delete local files at once; downloads queue delete and folder tasks in db
 * instead of deleting anything here.
 */
public static String  _deletetrail(anywheresoftware.b4a.BA _ba) throws Exception{
anywheresoftware.b4a.objects.collections.List _deletelist = null;
boolean _fail = false;
int _x = 0;
int _y = 0;
String _cpath = "";
String _deleteurl = "";
String _folderurl = "";
_deletelist = new anywheresoftware.b4a.objects.collections.List();
_deletelist.Initialize();
if ((mostCurrent._dpservice._currenttask.Successful) && (mostCurrent._dpservice._currenttask.Move || mostCurrent._dpservice._currenttask.Operation.equals("Move"))) { 
_fail = anywheresoftware.b4a.keywords.Common.False;
{
final int step = 1;
final int limit = (int) (mostCurrent._dpservice._currenttask.Files.getSize()-1);
for (_x = (int) (0) ;(step > 0 && _x <= limit) || (step < 0 && _x >= limit) ;_x = ((int)(0 + _x + step))  ) {
_cpath = BA.ObjectToString(mostCurrent._dpservice._currenttask.Files.Get(_x));
// Folder-creation entries are neither counted as failures nor added to the delete list.
if (_cpath.contains("create_folder")) { 
if (true) continue;};
// a non-zero result marks a failed transfer
if (!((Object)(mostCurrent._dpservice._currenttask.Result.Get(_x))).equals((Object)(0))) { 
_fail = anywheresoftware.b4a.keywords.Common.True;
 }else {
_deletelist.Add((Object)(_cpath));
 };
 }
};
// remove the source only when every transfer succeeded
if (_fail==anywheresoftware.b4a.keywords.Common.False) { 
if (mostCurrent._dpservice._currenttask.TaskType==mostCurrent._db._c_upload) { 
{
final int step = 1;
final int limit = (int) (_deletelist.getSize()-1);
for (_y = (int) (0) ;(step > 0 && _y <= limit) || (step < 0 && _y >= limit) ;_y = ((int)(0 + _y + step))  ) {
anywheresoftware.b4a.keywords.Common.Log("Delete File:"+BA.ObjectToString(_deletelist.Get(_y)));
// Each file is split into parent folder and name by db helpers, because File.Delete takes the two
// parts separately.
anywheresoftware.b4a.keywords.Common.File.Delete(mostCurrent._db._getparentpath(_ba,BA.ObjectToString(_deletelist.Get(_y))),mostCurrent._db._getfilename(_ba,BA.ObjectToString(_deletelist.Get(_y))));
 }
};
_cpath = mostCurrent._dpservice._currenttask.TaskSourcePath;
anywheresoftware.b4a.keywords.Common.Log("Or Delete: "+_cpath);
anywheresoftware.b4a.keywords.Common.File.Delete(mostCurrent._db._getparentpath(_ba,_cpath),mostCurrent._db._getfilename(_ba,_cpath));
// The source folder is deleted and then created again with the same parent and name, so the pipe's
// source location still exists afterwards.
anywheresoftware.b4a.keywords.Common.File.MakeDir(mostCurrent._db._getparentpath(_ba,_cpath),mostCurrent._db._getfilename(_ba,_cpath));
 }else if(mostCurrent._dpservice._currenttask.TaskType==mostCurrent._db._c_download) { 
{
final int step = 1;
final int limit = (int) (_deletelist.getSize()-1);
for (_y = (int) (0) ;(step > 0 && _y <= limit) || (step < 0 && _y >= limit) ;_y = ((int)(0 + _y + step))  ) {
// For downloads each file is only logged, with the download link swapped for the delete link;
// remote removal is queued below as a single task for the whole source path.
anywheresoftware.b4a.keywords.Common.Log("Delete File:"+BA.ObjectToString(_deletelist.Get(_y)).replace(mostCurrent._db._downloadfilelink,mostCurrent._db._deletelink));
 }
};
_cpath = mostCurrent._dpservice._currenttask.TaskSourcePath;
anywheresoftware.b4a.keywords.Common.Log("Or Delete: "+_cpath);
_deleteurl = mostCurrent._db._createdeleteurl(_ba,_cpath);
anywheresoftware.b4a.keywords.Common.Log(_deleteurl);
// Both tasks are stamped with the current time and marked Immediate, and they are created in this
// order: the delete first, then the folder creation.
mostCurrent._db._createtask(_ba,mostCurrent._db._c_delete,anywheresoftware.b4a.keywords.Common.DateTime.getNow(),"Immediate",_deleteurl,"","");
_folderurl = mostCurrent._db._createfolderurl(_ba,_cpath);
mostCurrent._db._createtask(_ba,mostCurrent._db._c_new_folder,anywheresoftware.b4a.keywords.Common.DateTime.getNow(),"Immediate",_folderurl,"","");
anywheresoftware.b4a.keywords.Common.Log(_folderurl);
 };
 };
 };
return "";
}
/**
 * Reports whether the device is plugged in, as given by MyStateUtils.
 */
public static boolean  _detectcharging(anywheresoftware.b4a.BA _ba) throws Exception{
com.quavavia.MyStateUtils.MyStateUtils _stu = null;
_stu = new com.quavavia.MyStateUtils.MyStateUtils();
if (true) return _stu.PowerStatePluggedIn(_ba);
return false;
}
/**
 * Reports whether Wi-Fi is connected, as given by MyStateUtils.
 */
public static boolean  _detectwifi(anywheresoftware.b4a.BA _ba) throws Exception{
com.quavavia.MyStateUtils.MyStateUtils _stu = null;
_stu = new com.quavavia.MyStateUtils.MyStateUtils();
if (true) return _stu.WiFiStateConnected(_ba);
return false;
}
/**
 * Shows _msg in a dialog once per app version and returns true if it was shown, false if the
 * marker for this version already exists. If _iniconfigfolder is false, no marker is written, so
 * the message appears again on the next call. Example: version "2.1" looks for "2.1.ver" in the
 * internal folder.
 */
public static boolean  _firsttimemessage(anywheresoftware.b4a.BA _ba,String _msg,anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmp,boolean _iniconfigfolder) throws Exception{
anywheresoftware.b4a.objects.collections.List _ls = null;
String _curver = "";
String _s = "";
_ls = new anywheresoftware.b4a.objects.collections.List();
_ls = anywheresoftware.b4a.keywords.Common.File.ListFiles(anywheresoftware.b4a.keywords.Common.File.getDirInternal());
// a "<version>.ver" marker file records that the message was shown for this version
_curver = _getmyversion(_ba)+".ver";
if (_ls.IndexOf((Object)(_curver))<=-1) { 
anywheresoftware.b4a.keywords.Common.Msgbox2(_msg,"Cloudpipes","OK","","",(android.graphics.Bitmap)(_bmp.getObject()),_ba);
{
final anywheresoftware.b4a.BA.IterableList group = _ls;
final int groupLen = group.getSize()
;int index = 0;
;
for (; index < groupLen;index++){
_s = BA.ObjectToString(group.Get(index));
// Any internal file whose name ends in "ver" is deleted, which includes the markers left by
// earlier versions, so only the new marker remains.
if (_s.endsWith("ver")) { 
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),mostCurrent._db._getfilename(_ba,_s));};
 }
};
if (_iniconfigfolder) { 
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),_curver,_curver);};
if (true) return anywheresoftware.b4a.keywords.Common.True;
 }else {
if (true) return anywheresoftware.b4a.keywords.Common.False;
 };
return false;
}
/**
 * Maps every path in _list to a path directly under _pipedestpath, dropping subfolders and
 * numbering repeated file names. Example: "a/x.txt", "b/x.txt", "c/x.txt" with dest "/d" give
 * "/d/x.txt", "/d/x(0).txt" and "/d/x(1).txt", because the first occurrence is never listed as a
 * duplicate.
 */
public static anywheresoftware.b4a.objects.collections.Map  _flattendirectory(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.collections.List _list,anywheresoftware.b4a.objects.collections.Map _directories,String _pipedestpath) throws Exception{
anywheresoftware.b4a.objects.collections.Map _newlist = null;
anywheresoftware.b4a.objects.collections.List _duplicates = null;
anywheresoftware.b4a.objects.collections.Map _cmap = null;
int _x = 0;
String _cfile = "";
String _s = "";
String _ext = "";
String _ch = "";
String _fpath = "";
_newlist = new anywheresoftware.b4a.objects.collections.Map();
_newlist.Initialize();
_duplicates = new anywheresoftware.b4a.objects.collections.List();
_duplicates.Initialize();
// collect paths whose file name was already seen
{
final int step = 1;
final int limit = (int) (_list.getSize()-1);
for (_x = (int) (0) ;(step > 0 && _x <= limit) || (step < 0 && _x >= limit) ;_x = ((int)(0 + _x + step))  ) {
_cfile = mostCurrent._db._getfilename(_ba,BA.ObjectToString(_list.Get(_x)));
if (_newlist.ContainsKey((Object)(_cfile))==anywheresoftware.b4a.keywords.Common.True) { 
_duplicates.Add(_list.Get(_x));
 }else {
// The value is the next number to use for this name; it starts at 0 and rises with each duplicate
// in the second pass.
_newlist.Put((Object)(_cfile),(Object)(0));
 };
 }
};
_cmap = new anywheresoftware.b4a.objects.collections.Map();
_cmap.Initialize();
// map each path into the flat destination, numbering duplicate names
{
final int step = 1;
final int limit = (int) (_list.getSize()-1);
for (_x = (int) (0) ;(step > 0 && _x <= limit) || (step < 0 && _x >= limit) ;_x = ((int)(0 + _x + step))  ) {
_s = BA.ObjectToString(_list.Get(_x));
_cfile = mostCurrent._db._getfilename(_ba,_s);
// Membership is checked by full path, so a path listed twice is numbered at both of its positions,
// and the map keeps the value from the later one.
if (_duplicates.IndexOf((Object)(_s))>-1) { 
_ext = mostCurrent._db._getfileext(_ba,_cfile);
// A duplicated name must contain a dot: with none, lastIndexOf returns -1 and substring throws.
_ch = _cfile.substring((int) (0),_cfile.lastIndexOf("."))+"("+BA.ObjectToString(_newlist.Get((Object)(_cfile)))+")."+_ext;
_newlist.Put((Object)(_cfile),(Object)((int) (BA.ObjectToNumber(_newlist.Get((Object)(_cfile)))+1)));
// A slash is added only when the destination lacks one, so "/d" and "/d/" both give "/d/x.txt".
_fpath = _pipedestpath.endsWith("/") ? _pipedestpath+_ch:_pipedestpath+"/"+_ch;
_cmap.Put((Object)(_s),(Object)(_fpath));
 }else {
_fpath = _pipedestpath.endsWith("/") ? _pipedestpath+_cfile:_pipedestpath+"/"+_cfile;
_cmap.Put((Object)(_s),(Object)(_fpath));
 };
 }
};
anywheresoftware.b4a.keywords.Common.Log(BA.ObjectToString(_cmap));
if (true) return _cmap;
return null;
}
/**
 * Finds the resource id by reading the static field _name of the app's generated R$drawable class,
 * whose package comes from BA.packageName. It then loads the drawable through the context's
 * Resources.getDrawable.
 */
public static Object  _getdrawable(anywheresoftware.b4a.BA _ba,String _name) throws Exception{
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
int _id = 0;
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
_id = (int)(BA.ObjectToNumber(_r.GetStaticField(BA.ObjectToString(_r.GetStaticField("anywheresoftware.b4a.BA","packageName"))+".R$drawable",_name)));
// The process BA is used when there is one, so the context comes from the process and not from a
// single activity.
_r.Target = _r.GetContext(_ba.processBA == null ? _ba : _ba.processBA);
_r.Target = _r.RunMethod("getResources");
if (true) return _r.RunMethod2("getDrawable",BA.NumberToString(_id),"java.lang.int");
return null;
}
/**
 * Reads the package name from BA's static packageName field by reflection.
 */
public static String  _getmypackagename(anywheresoftware.b4a.BA _ba) throws Exception{
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
if (true) return BA.ObjectToString(_r.GetStaticField("anywheresoftware.b4a.BA","packageName"));
return "";
}
/**
 * Returns the version name that the package manager reports for this app's own package.
 */
public static String  _getmyversion(anywheresoftware.b4a.BA _ba) throws Exception{
anywheresoftware.b4a.phone.PackageManagerWrapper _mpm = null;
_mpm = new anywheresoftware.b4a.phone.PackageManagerWrapper();
if (true) return _mpm.GetVersionName(_getmypackagename(_ba));
return "";
}
/**
 * Loads a drawable resource by name and returns its bitmap. The resource must produce a
 * BitmapDrawable, as a PNG does; any other drawable fails the cast with a ClassCastException.
 */
public static anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper  _getpngfromresource(anywheresoftware.b4a.BA _ba,String _resource) throws Exception{
anywheresoftware.b4a.objects.drawable.BitmapDrawable _bd = null;
Object _o = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _b = null;
_bd = new anywheresoftware.b4a.objects.drawable.BitmapDrawable();
_o = new Object();
_o = _getdrawable(_ba,_resource);
_bd.setObject((android.graphics.drawable.BitmapDrawable)(_o));
_b = (anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper(), (android.graphics.Bitmap)(_bd.getBitmap())));
if (true) return _b;
return null;
}
/**
 * Adds up the list entries as long numbers. An uninitialized list or an empty one gives 0.
 * Example: [100, 250] gives 350.
 */
public static long  _gettotalsize(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.collections.List _slist) throws Exception{
long _total = 0L;
int _x = 0;
_total = (long) (0);
if (_slist.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
if (true) return (long) (0);
 }else if(_slist.getSize()==0) { 
if (true) return (long) (0);
 }else {
{
final int step = 1;
final int limit = (int) (_slist.getSize()-1);
for (_x = (int) (0) ;(step > 0 && _x <= limit) || (step < 0 && _x >= limit) ;_x = ((int)(0 + _x + step))  ) {
_total = (long) (_total+BA.ObjectToLongNumber(_slist.Get(_x)));
 }
};
if (true) return _total;
 };
return 0L;
}
/**
 * Reads the pipe list from the serialized object stored at position 0 of PipeData, opened
 * read-only.
 */
public static String  _loadpipedatafromfile(anywheresoftware.b4a.BA _ba) throws Exception{
anywheresoftware.b4a.randomaccessfile.RandomAccessFile _rf = null;
_rf = new anywheresoftware.b4a.randomaccessfile.RandomAccessFile();
// db._droppipes is reset first, so it is an empty list whenever the file is missing, empty or
// unreadable.
mostCurrent._db._droppipes.Initialize();
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"PipeData")) { 
_rf.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"PipeData",anywheresoftware.b4a.keywords.Common.True);
if (_rf.getSize()!=0) { 
try {
mostCurrent._db._droppipes.setObject((java.util.List)(_rf.ReadObject((long) (0))));
 } 
       catch (Exception e) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e);
// unreadable data is discarded
_rf.Close();
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"PipeData");
// After a failed read the method returns at once and leaves _droppipes empty.
if (true) return "";
 };
 };
_rf.Close();
 };
return "";
}
/**
 * Rebuilds db._droppipes from the text file PipeData2. Each block is a count line and then, for
 * each pipe, 25 field lines, a filter size, a unit, a name-filter count n, n name lines and a size
 * operator, so one pipe takes 29 + n lines. Example: one pipe with two name filters is 1 + 31 = 32
 * lines. Numbers go through Double.parseDouble before the cast, so "3" and "3.0" both read as 3.
 */
public static String  _loadpipedatafromfile2(anywheresoftware.b4a.BA _ba) throws Exception{
anywheresoftware.b4a.objects.streams.File.TextReaderWrapper _tr = null;
String _line = "";
int _numpipes = 0;
dpservice._pipetype _cpipe = null;
dpservice._filtertype _flt = null;
int _numfilters = 0;
int _x = 0;
int _y = 0;
_tr = new anywheresoftware.b4a.objects.streams.File.TextReaderWrapper();
mostCurrent._db._droppipes.Initialize();
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"PipeData2")) { 
try {
_tr.Initialize((java.io.InputStream)(anywheresoftware.b4a.keywords.Common.File.OpenInput(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"PipeData2").getObject()));
// each block starts with the number of pipes that follow
for (_line = _tr.ReadLine(); _line != null; _line = _tr.ReadLine()) {
_numpipes = (int) (Double.parseDouble(_line));
anywheresoftware.b4a.keywords.Common.Log("Reading numpipes:"+BA.NumberToString(_numpipes));
{
final int pipestep = 1;
final int pipelimit = (int) (_numpipes-1);
for (_x = (int) (0) ;(pipestep > 0 && _x <= pipelimit) || (pipestep < 0 && _x >= pipelimit) ;_x = ((int)(0 + _x + pipestep))  ) {
// A new pipe and filter are made for every entry, so entries in the list never share objects.
_cpipe = new dpservice._pipetype();
_cpipe.Name = _tr.ReadLine();
_cpipe.Active = BA.ObjectToBoolean(_tr.ReadLine());
_cpipe.Advanced = _tr.ReadLine();
_cpipe.AdvancedH = _tr.ReadLine();
_cpipe.Callback = _tr.ReadLine();
_cpipe.Completed = BA.ObjectToBoolean(_tr.ReadLine());
_cpipe.Copy = BA.ObjectToBoolean(_tr.ReadLine());
_cpipe.DestPath = _tr.ReadLine();
_cpipe.Disabled = BA.ObjectToBoolean(_tr.ReadLine());
_cpipe.Index = (int) (Double.parseDouble(_tr.ReadLine()));
_cpipe.LastRunAt = (long) (Double.parseDouble(_tr.ReadLine()));
_cpipe.NextRunTime = (long) (Double.parseDouble(_tr.ReadLine()));
_cpipe.Operation = _tr.ReadLine();
_cpipe.RepeatTime = (long) (Double.parseDouble(_tr.ReadLine()));
_cpipe.Scheduled = BA.ObjectToBoolean(_tr.ReadLine());
_cpipe.ScheduleType = (int) (Double.parseDouble(_tr.ReadLine()));
_cpipe.SourcePath = _tr.ReadLine();
_cpipe.Successful = BA.ObjectToBoolean(_tr.ReadLine());
_cpipe.TaskStartTime = (long) (Double.parseDouble(_tr.ReadLine()));
_cpipe.TaskType = (int) (Double.parseDouble(_tr.ReadLine()));
_cpipe.Type0HrMin = (int) (Double.parseDouble(_tr.ReadLine()));
_cpipe.Type0Hrs = (int) (Double.parseDouble(_tr.ReadLine()));
_cpipe.Type1Time = (long) (Double.parseDouble(_tr.ReadLine()));
_cpipe.Type2Day = (int) (Double.parseDouble(_tr.ReadLine()));
_cpipe.Type2Time = (long) (Double.parseDouble(_tr.ReadLine()));
_flt = new dpservice._filtertype();
_flt.Initialize();
_flt.fFileSize = (int) (Double.parseDouble(_tr.ReadLine()));
_flt.fFileUnit = _tr.ReadLine();
_numfilters = (int) (Double.parseDouble(_tr.ReadLine()));
_flt.fNameFilter.Initialize();
{
final int filterstep = 1;
final int filterlimit = (int) (_numfilters-1);
for (_y = (int) (0) ;(filterstep > 0 && _y <= filterlimit) || (filterstep < 0 && _y >= filterlimit) ;_y = ((int)(0 + _y + filterstep))  ) {
_flt.fNameFilter.Add((Object)(_tr.ReadLine()));
 }
};
_flt.fSizeOp = (int) (Double.parseDouble(_tr.ReadLine()));
_cpipe.Filter = _flt;
anywheresoftware.b4a.keywords.Common.Log(_cpipe.Name);
mostCurrent._db._droppipes.Add((Object)(_cpipe));
 }
};
 }
_tr.Close();
 } 
       catch (Exception e) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e);
if (_tr.IsInitialized()) { 
_tr.Close();
 };
// data in the older layout is converted and written back
if (anywheresoftware.b4a.keywords.Common.LastException(_ba).getMessage().toLowerCase().contains("cannot parse")) { 
anywheresoftware.b4a.keywords.Common.Log("Import Error");
try {
// Both steps run inside their own try, so a failure during conversion is recorded as the last
// exception and not thrown to the caller.
_sanitizepipedatafromfile2(_ba);
_savepipedatatofile2(_ba);
 } 
       catch (Exception ex) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(ex); };
 };
 };
 };
return "";
}
/**
 * Loads a built-in Android drawable by name. The id is looked up with
 * Resources.getSystem().getIdentifier(name, "drawable", "android") and then loaded through the
 * app's own Resources. If no drawable has that name, getIdentifier returns 0, which getDrawable
 * cannot resolve.
 */
public static Object  _loadsystemdrawable(anywheresoftware.b4a.BA _ba,String _drawable) throws Exception{
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
int _id = 0;
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
_r.Target = _r.GetContext(_ba.processBA == null ? _ba : _ba.processBA);
_r.Target = _r.RunMethod("getResources");
_r.Target = _r.RunMethod("getSystem");
_id = (int)(BA.ObjectToNumber(_r.RunMethod4("getIdentifier",new Object[]{(Object)(_drawable),(Object)("drawable"),(Object)("android")},new String[]{"java.lang.String","java.lang.String","java.lang.String"})));
_r.Target = _r.GetContext(_ba.processBA == null ? _ba : _ba.processBA);
_r.Target = _r.RunMethod("getResources");
if (true) return _r.RunMethod2("getDrawable",BA.NumberToString(_id),"java.lang.int");
return null;
}
/**
 * Sets dpservice._transferlistindex to the number stored at position 0 of TransferIndex. If the
 * file is missing or empty, the index stays at 0.
 */
public static String  _loadtransferindexfromfile(anywheresoftware.b4a.BA _ba) throws Exception{
anywheresoftware.b4a.randomaccessfile.RandomAccessFile _rf = null;
_rf = new anywheresoftware.b4a.randomaccessfile.RandomAccessFile();
mostCurrent._dpservice._transferlistindex = (int) (0);
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"TransferIndex")) { 
_rf.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"TransferIndex",anywheresoftware.b4a.keywords.Common.True);
if (_rf.getSize()!=0) { 
mostCurrent._dpservice._transferlistindex = (int) (BA.ObjectToNumber(_rf.ReadObject((long) (0))));
anywheresoftware.b4a.keywords.Common.Log("ReadTransferListIndex: Index="+BA.NumberToString(mostCurrent._dpservice._transferlistindex));
 };
_rf.Close();
 };
return "";
}
/**
 * Clears dpservice._transferlist to an empty list and sets the index to the group count that
 * modtransferlist reports; no file is read.
 */
public static String  _loadtransferlistfromfile(anywheresoftware.b4a.BA _ba) throws Exception{
mostCurrent._dpservice._transferlist.Initialize();
mostCurrent._dpservice._transferlistindex = mostCurrent._modtransferlist._gettotalgroups(_ba);
return "";
}
/**
 * The module declares no process globals, so there is nothing to set up.
 */
public static String  _process_globals() throws Exception{
return "";
}
/**
 * Returns _s itself when no file of that name exists in _path; otherwise it returns the first free
 * name of the form base(n).ext, starting from n = 0. Example: with "a.txt" and "a(0).txt" taken,
 * the result is "a(1).txt". The name must contain a dot for substring to work.
 */
public static String  _renameduplications(anywheresoftware.b4a.BA _ba,String _path,String _s) throws Exception{
String _ext = "";
String _newname = "";
int _counter = 0;
if (anywheresoftware.b4a.keywords.Common.File.Exists(_path,_s)==anywheresoftware.b4a.keywords.Common.True) { 
_ext = mostCurrent._db._getfileext(_ba,_s);
// append a counter to the base name until the name is free
_newname = _s.substring((int) (0),_s.lastIndexOf("."))+"("+BA.NumberToString(0)+")."+_ext;
_counter = (int) (0);
while (anywheresoftware.b4a.keywords.Common.File.Exists(_path,_newname)==anywheresoftware.b4a.keywords.Common.True) {
_counter = (int) (_counter+1);
_newname = _s.substring((int) (0),_s.lastIndexOf("."))+"("+BA.NumberToString(_counter)+")."+_ext;
 }
;
if (true) return _newname;
 };
if (true) return _s;
return "";
}
/**
 * Replaces the characters | ? * < : > in the whole path, each with the replacement at the same
 * index. When the SkipSpecialChars preference contains "skip" in any case, the path is returned
 * unchanged. The two arrays must keep the same length and order, or a character is paired with the
 * wrong replacement.
 */
public static String  _replacespecialcharfilename(anywheresoftware.b4a.BA _ba,String _path) throws Exception{
String[] _allprohibited = null;
String[] _insteadof = null;
if ((mostCurrent._main._prefmanager.GetString("SkipSpecialChars")).toLowerCase().contains("skip")) { 
if (true) return _path;
 }else {
_allprohibited = new String[(int) (0)];
java.util.Arrays.fill(_allprohibited,"");
_allprohibited = new String[]{"|","?","*","<",":",">"};
_insteadof = new String[(int) (0)];
java.util.Arrays.fill(_insteadof,"");
// replacement for each prohibited character, by index
_insteadof = new String[]{"î","¿","ì","æ","Æ","á"};
{
final int step = 1;
final int limit = (int) (_allprohibited.length-1);
for (int _i = (int) (0) ;(step > 0 && _i <= limit) || (step < 0 && _i >= limit) ;_i = ((int)(0 + _i + step))  ) {
final String _cur_prohibited = _allprohibited[_i];
final String _cur_insteadof = _insteadof[_i];
if (_path.contains(_cur_prohibited)) { 
_path = _path.replace(_cur_prohibited,_cur_insteadof);
 };
 }
};
if (true) return _path;
};
return "";
}
/**
 * Reads PipeData2 in the layout that has no AdvancedH line, so AdvancedH is never assigned and
 * every other field is read one line earlier than in _loadpipedatafromfile2. It resets
 * db._droppipes first and has no catch of its own, so a parse failure goes back to the caller.
 */
public static String  _sanitizepipedatafromfile2(anywheresoftware.b4a.BA _ba) throws Exception{
anywheresoftware.b4a.objects.streams.File.TextReaderWrapper _tr = null;
String _line = "";
int _numpipes = 0;
dpservice._pipetype _cpipe = null;
dpservice._filtertype _flt = null;
int _numfilters = 0;
int _x = 0;
int _y = 0;
_tr = new anywheresoftware.b4a.objects.streams.File.TextReaderWrapper();
mostCurrent._db._droppipes.Initialize();
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"PipeData2")) { 
_tr.Initialize((java.io.InputStream)(anywheresoftware.b4a.keywords.Common.File.OpenInput(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"PipeData2").getObject()));
// older layout without the AdvancedH line
for (_line = _tr.ReadLine(); _line != null; _line = _tr.ReadLine()) {
_numpipes = (int) (Double.parseDouble(_line));
anywheresoftware.b4a.keywords.Common.Log("Reading numpipes:"+BA.NumberToString(_numpipes));
{
final int pipestep = 1;
final int pipelimit = (int) (_numpipes-1);
for (_x = (int) (0) ;(pipestep > 0 && _x <= pipelimit) || (pipestep < 0 && _x >= pipelimit) ;_x = ((int)(0 + _x + pipestep))  ) {
_cpipe = new dpservice._pipetype();
_cpipe.Name = _tr.ReadLine();
_cpipe.Active = BA.ObjectToBoolean(_tr.ReadLine());
_cpipe.Advanced = _tr.ReadLine();
_cpipe.Callback = _tr.ReadLine();
_cpipe.Completed = BA.ObjectToBoolean(_tr.ReadLine());
_cpipe.Copy = BA.ObjectToBoolean(_tr.ReadLine());
_cpipe.DestPath = _tr.ReadLine();
_cpipe.Disabled = BA.ObjectToBoolean(_tr.ReadLine());
_cpipe.Index = (int) (Double.parseDouble(_tr.ReadLine()));
_cpipe.LastRunAt = (long) (Double.parseDouble(_tr.ReadLine()));
_cpipe.NextRunTime = (long) (Double.parseDouble(_tr.ReadLine()));
_cpipe.Operation = _tr.ReadLine();
_cpipe.RepeatTime = (long) (Double.parseDouble(_tr.ReadLine()));
_cpipe.Scheduled = BA.ObjectToBoolean(_tr.ReadLine());
_cpipe.ScheduleType = (int) (Double.parseDouble(_tr.ReadLine()));
_cpipe.SourcePath = _tr.ReadLine();
_cpipe.Successful = BA.ObjectToBoolean(_tr.ReadLine());
_cpipe.TaskStartTime = (long) (Double.parseDouble(_tr.ReadLine()));
_cpipe.TaskType = (int) (Double.parseDouble(_tr.ReadLine()));
_cpipe.Type0HrMin = (int) (Double.parseDouble(_tr.ReadLine()));
_cpipe.Type0Hrs = (int) (Double.parseDouble(_tr.ReadLine()));
_cpipe.Type1Time = (long) (Double.parseDouble(_tr.ReadLine()));
_cpipe.Type2Day = (int) (Double.parseDouble(_tr.ReadLine()));
_cpipe.Type2Time = (long) (Double.parseDouble(_tr.ReadLine()));
_flt = new dpservice._filtertype();
_flt.Initialize();
_flt.fFileSize = (int) (Double.parseDouble(_tr.ReadLine()));
_flt.fFileUnit = _tr.ReadLine();
_numfilters = (int) (Double.parseDouble(_tr.ReadLine()));
_flt.fNameFilter.Initialize();
{
final int filterstep = 1;
final int filterlimit = (int) (_numfilters-1);
for (_y = (int) (0) ;(filterstep > 0 && _y <= filterlimit) || (filterstep < 0 && _y >= filterlimit) ;_y = ((int)(0 + _y + filterstep))  ) {
_flt.fNameFilter.Add((Object)(_tr.ReadLine()));
 }
};
_flt.fSizeOp = (int) (Double.parseDouble(_tr.ReadLine()));
_cpipe.Filter = _flt;
anywheresoftware.b4a.keywords.Common.Log(_cpipe.Name);
mostCurrent._db._droppipes.Add((Object)(_cpipe));
 }
};
 }
_tr.Close();
 };
return "";
}
/**
 * Writes db._droppipes as one serialized object, uncompressed, at position 0 of PipeData, in the
 * form _loadpipedatafromfile reads.
 */
public static String  _savepipedatatofile(anywheresoftware.b4a.BA _ba) throws Exception{
anywheresoftware.b4a.randomaccessfile.RandomAccessFile _rf = null;
_rf = new anywheresoftware.b4a.randomaccessfile.RandomAccessFile();
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"PipeData")) { 
// The old file is deleted first, so the new object is written into a fresh file instead of over
// the earlier bytes.
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"PipeData");
 };
_rf.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"PipeData",anywheresoftware.b4a.keywords.Common.False);
_rf.WriteObject(mostCurrent._db._droppipes.getObject(),anywheresoftware.b4a.keywords.Common.False,(long) (0));
_rf.Close();
return "";
}
/**
 * Writes all of db._droppipes to PipeData2 as a single block, replacing the file, in the layout
 * _loadpipedatafromfile2 reads. Booleans are written as their text and numbers through
 * NumberToString. Every pipe needs a non-null Filter. Example: two pipes without name filters give
 * 1 + 2 × 29 = 59 lines.
 */
public static String  _savepipedatatofile2(anywheresoftware.b4a.BA _ba) throws Exception{
anywheresoftware.b4a.objects.streams.File.TextWriterWrapper _rf = null;
dpservice._pipetype _cpipe = null;
dpservice._filtertype _flt = null;
int _y = 0;
_rf = new anywheresoftware.b4a.objects.streams.File.TextWriterWrapper();
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"PipeData2")) { 
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"PipeData2");
 };
_rf.Initialize((java.io.OutputStream)(anywheresoftware.b4a.keywords.Common.File.OpenOutput(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"PipeData2",anywheresoftware.b4a.keywords.Common.False).getObject()));
// Only one count line is written, so reading the file back gives exactly one block.
_rf.WriteLine(BA.NumberToString(mostCurrent._db._droppipes.getSize()));
anywheresoftware.b4a.keywords.Common.Log("Droppipes Size:"+BA.NumberToString(mostCurrent._db._droppipes.getSize()));
anywheresoftware.b4a.keywords.Common.Log("Saving");
// one line per field, in the order the loader reads them
{
final int pipestep = 1;
final int pipelimit = (int) (mostCurrent._db._droppipes.getSize()-1);
for (_y = (int) (0) ;(pipestep > 0 && _y <= pipelimit) || (pipestep < 0 && _y >= pipelimit) ;_y = ((int)(0 + _y + pipestep))  ) {
_cpipe = new dpservice._pipetype();
_cpipe = (dpservice._pipetype)(mostCurrent._db._droppipes.Get(_y));
_rf.WriteLine(_cpipe.Name);
_rf.WriteLine(BA.ObjectToString(_cpipe.Active));
_rf.WriteLine(_cpipe.Advanced);
_rf.WriteLine(_cpipe.AdvancedH);
_rf.WriteLine(_cpipe.Callback);
_rf.WriteLine(BA.ObjectToString(_cpipe.Completed));
_rf.WriteLine(BA.ObjectToString(_cpipe.Copy));
_rf.WriteLine(_cpipe.DestPath);
_rf.WriteLine(BA.ObjectToString(_cpipe.Disabled));
_rf.WriteLine(BA.NumberToString(_cpipe.Index));
_rf.WriteLine(BA.NumberToString(_cpipe.LastRunAt));
_rf.WriteLine(BA.NumberToString(_cpipe.NextRunTime));
_rf.WriteLine(_cpipe.Operation);
_rf.WriteLine(BA.NumberToString(_cpipe.RepeatTime));
_rf.WriteLine(BA.ObjectToString(_cpipe.Scheduled));
_rf.WriteLine(BA.NumberToString(_cpipe.ScheduleType));
_rf.WriteLine(_cpipe.SourcePath);
_rf.WriteLine(BA.ObjectToString(_cpipe.Successful));
_rf.WriteLine(BA.NumberToString(_cpipe.TaskStartTime));
_rf.WriteLine(BA.NumberToString(_cpipe.TaskType));
_rf.WriteLine(BA.NumberToString(_cpipe.Type0HrMin));
_rf.WriteLine(BA.NumberToString(_cpipe.Type0Hrs));
_rf.WriteLine(BA.NumberToString(_cpipe.Type1Time));
_rf.WriteLine(BA.NumberToString(_cpipe.Type2Day));
_rf.WriteLine(BA.NumberToString(_cpipe.Type2Time));
_flt = _cpipe.Filter;
_rf.WriteLine(BA.NumberToString(_flt.fFileSize));
_rf.WriteLine(_flt.fFileUnit);
_rf.WriteLine(BA.NumberToString(_flt.fNameFilter.getSize()));
{
final int filterstep = 1;
final int filterlimit = (int) (_flt.fNameFilter.getSize()-1);
for (int _y2 = (int) (0) ;(filterstep > 0 && _y2 <= filterlimit) || (filterstep < 0 && _y2 >= filterlimit) ;_y2 = ((int)(0 + _y2 + filterstep))  ) {
_rf.WriteLine(BA.ObjectToString(_flt.fNameFilter.Get(_y2)));
 }
};
_rf.WriteLine(BA.NumberToString(_flt.fSizeOp));
 }
};
// Flushing before closing makes sure every buffered line reaches the file before it is read again.
_rf.Flush();
_rf.Close();
anywheresoftware.b4a.keywords.Common.Log("Exit Saving");
return "";
}
/**
 * Stores dpservice's transfer list in TransferList and its index in TransferIndex, each as a
 * compressed object at position 0. Each file is deleted and created again. The same
 * RandomAccessFile object is used for both files, so the first must be closed before it is set up
 * for the second.
 */
public static String  _savetransferlisttofile(anywheresoftware.b4a.BA _ba) throws Exception{
anywheresoftware.b4a.randomaccessfile.RandomAccessFile _rf = null;
_rf = new anywheresoftware.b4a.randomaccessfile.RandomAccessFile();
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"TransferList")) { 
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"TransferList");
 };
_rf.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"TransferList",anywheresoftware.b4a.keywords.Common.False);
_rf.WriteObject(mostCurrent._dpservice._transferlist.getObject(),anywheresoftware.b4a.keywords.Common.True,(long) (0));
_rf.Close();
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"TransferIndex")) { 
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"TransferIndex");
 };
_rf.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"TransferIndex",anywheresoftware.b4a.keywords.Common.False);
_rf.WriteObject((Object)(mostCurrent._dpservice._transferlistindex),anywheresoftware.b4a.keywords.Common.True,(long) (0));
_rf.Close();
return "";
}
public static String  _senddebugfile(anywheresoftware.b4a.BA _ba,String _filename) throws Exception{
return "";
}
/**
 * Makes the label a single line that scrolls horizontally and sets its ellipsize mode from
 * _ellpsize, which must name a TextUtils.TruncateAt constant such as END or MARQUEE. The label is
 * set to selected because a marquee scrolls only while its view is selected.
 */
public static String  _setellipsize(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.LabelWrapper _lbl,String _ellpsize) throws Exception{
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
_r.Target = (Object)(_lbl.getObject());
_r.RunMethod2("setLines","1","java.lang.int");
_r.RunMethod2("setHorizontallyScrolling",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.True),"java.lang.boolean");
_r.RunMethod2("setEllipsize",_ellpsize,"android.text.TextUtils$TruncateAt");
_r.RunMethod2("setSelected",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.True),"java.lang.boolean");
return "";
}
/**
 * Builds a button background from three drawable resources named _normal, _pressed and _selected.
 * The pressed entry is added before the selected one, so a button that is both pressed and
 * selected shows the pressed image. The normal image is the catch-all for every other state.
 */
public static String  _setninepatchbutton(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.ButtonWrapper _btn,String _normal,String _pressed,String _selected) throws Exception{
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
String _pkg = "";
int _id = 0;
int _pressedid = 0;
int _selectedid = 0;
anywheresoftware.b4a.objects.drawable.StateListDrawable _sld = null;
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
_pkg = BA.ObjectToString(_r.GetStaticField("anywheresoftware.b4a.BA","packageName"));
_id = (int)(BA.ObjectToNumber(_r.GetStaticField(_pkg+".R$drawable",_normal)));
_pressedid = (int)(BA.ObjectToNumber(_r.GetStaticField(_pkg+".R$drawable",_pressed)));
_selectedid = (int)(BA.ObjectToNumber(_r.GetStaticField(_pkg+".R$drawable",_selected)));
_r.Target = _r.GetContext(_ba.processBA == null ? _ba : _ba.processBA);
_r.Target = _r.RunMethod("getResources");
_sld = new anywheresoftware.b4a.objects.drawable.StateListDrawable();
_sld.Initialize();
_sld.AddState(_sld.State_Pressed,(android.graphics.drawable.Drawable)(_r.RunMethod2("getDrawable",BA.NumberToString(_pressedid),"java.lang.int")));
_sld.AddState(_sld.State_Selected,(android.graphics.drawable.Drawable)(_r.RunMethod2("getDrawable",BA.NumberToString(_selectedid),"java.lang.int")));
_sld.AddCatchAllState((android.graphics.drawable.Drawable)(_r.RunMethod2("getDrawable",BA.NumberToString(_id),"java.lang.int")));
_btn.setBackground((android.graphics.drawable.Drawable)(_sld.getObject()));
return "";
}
/**
 * Sets the label's background to the app drawable resource named _drawable, found through
 * R$drawable as in _getdrawable.
 */
public static String  _setninepatchlabel(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.LabelWrapper _lbl,String _drawable) throws Exception{
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
int _id = 0;
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
_id = (int)(BA.ObjectToNumber(_r.GetStaticField(BA.ObjectToString(_r.GetStaticField("anywheresoftware.b4a.BA","packageName"))+".R$drawable",_drawable)));
_r.Target = _r.GetContext(_ba.processBA == null ? _ba : _ba.processBA);
_r.Target = _r.RunMethod("getResources");
_lbl.setBackground((android.graphics.drawable.Drawable)(_r.RunMethod2("getDrawable",BA.NumberToString(_id),"java.lang.int")));
return "";
}
/**
 * Does the same as _setninepatchlabel for any view.
 */
public static String  _setninepatchview(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.ConcreteViewWrapper _cvw,String _drawable) throws Exception{
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
int _id = 0;
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
_id = (int)(BA.ObjectToNumber(_r.GetStaticField(BA.ObjectToString(_r.GetStaticField("anywheresoftware.b4a.BA","packageName"))+".R$drawable",_drawable)));
_r.Target = _r.GetContext(_ba.processBA == null ? _ba : _ba.processBA);
_r.Target = _r.RunMethod("getResources");
_cvw.setBackground((android.graphics.drawable.Drawable)(_r.RunMethod2("getDrawable",BA.NumberToString(_id),"java.lang.int")));
return "";
}
/**
 * Calls setPressed on the button so it draws its pressed look; _createbitmapbutton uses this to
 * draw each state.
 */
public static String  _setpressed(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.ButtonWrapper _btn,boolean _what) throws Exception{
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
_r.Target = (Object)(_btn.getObject());
_r.RunMethod2("setPressed",BA.ObjectToString(_what),"java.lang.boolean");
return "";
}
/**
 * Calls setSelected on the button through reflection.
 */
public static String  _setselected(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.ButtonWrapper _btn,boolean _what) throws Exception{
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
_r.Target = (Object)(_btn.getObject());
_r.RunMethod2("setSelected",BA.ObjectToString(_what),"java.lang.boolean");
return "";
}
/**
 * Builds a ColorStateList from the color arguments and applies it as the view's text color. Each
 * color that is given adds a state row, and the first row that matches the view's state gives the
 * color. A negative attribute means the state must be absent. Example: only pressed Red and
 * default White give the rows {pressed}, then {0,0}, so a pressed view is Red and any other view
 * is White.
 */
public static String  _settextcolorlist(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.ConcreteViewWrapper _cvw,Object _defaultcolor,Object _pressedcolor,Object _disabledcolor,Object _selectedcolor,Object _focusedcolor) throws Exception{
int[] _colors = null;
int[][] _states = null;
int _count = 0;
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
Object _cslist = null;
// Five slots, one for each possible color; rows that are not filled keep color 0 and an all-zero
// state.
_colors = new int[(int) (5)];
;
_states = new int[_colors.length][];
{
int rowcount = _states.length;
int colcount = (int) (2);
for (int row = 0;row < rowcount;row++) {
_states[row] = new int[colcount];
}
}
;
// colors and state sets are paired by index; only Int arguments are used
_count = (int) (0);
if (_focusedcolor instanceof Integer) { 
_colors[_count] = (int)(BA.ObjectToNumber(_focusedcolor));
// This row matches a view that is focused and enabled.
_states[_count][(int) (0)] = android.R.attr.state_enabled;
_states[_count][(int) (1)] = android.R.attr.state_focused;
_count = (int) (_count+1);
 };
if (_disabledcolor instanceof Integer) { 
_colors[_count] = (int)(BA.ObjectToNumber(_disabledcolor));
_states[_count][(int) (0)] = (int) (-android.R.attr.state_enabled);
_count = (int) (_count+1);
 };
if (_pressedcolor instanceof Integer) { 
_colors[_count] = (int)(BA.ObjectToNumber(_pressedcolor));
_states[_count][(int) (0)] = android.R.attr.state_pressed;
_count = (int) (_count+1);
 };
if (_selectedcolor instanceof Integer) { 
_colors[_count] = (int)(BA.ObjectToNumber(_selectedcolor));
_states[_count][(int) (0)] = android.R.attr.state_selected;
_count = (int) (_count+1);
 };
if (_defaultcolor instanceof Integer) { 
// The default color's row keeps its all-zero state, and a zero ends the state match, so this row
// matches any state not caught by an earlier row.
_colors[_count] = (int)(BA.ObjectToNumber(_defaultcolor));
 };
_cslist = new Object();
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
// "[[I" and "[I" choose the ColorStateList(int[][], int[]) constructor, so the state rows and
// colors are passed as separate arrays paired by index.
_cslist = _r.CreateObject2("android.content.res.ColorStateList",new Object[]{(Object)(_states),(Object)(_colors)},new String[]{"[[I","[I"});
_r.Target = (Object)(_cvw.getObject());
_r.RunMethod4("setTextColor",new Object[]{(Object)(_cslist)},new String[]{"android.content.res.ColorStateList"});
return "";
}
/**
 * Shows the notification only when the Notifications preference is on. The pipe number is the
 * notification id, so a later call for the same pipe replaces its earlier notification.
 */
public static String  _startnotify(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.NotificationWrapper _notif,int _pipenum) throws Exception{
if (mostCurrent._main._prefmanager.GetBoolean("Notifications")) { 
_notif.Notify(_pipenum);
 };
return "";
}
/**
 * Removes a leading _srcpath from _relpath, puts _destpath in front and runs the special-character
 * replacement over the whole result, destination prefix included. A slash that ends _srcpath stays
 * in the entry, so the root "/" leaves "/x.txt", which joins the destination as for any other source.
 */
public static String  _switchhierarchy(anywheresoftware.b4a.BA _ba,String _relpath,String _destpath,String _srcpath) throws Exception{
if (true) return _replacespecialcharfilename(_ba,_destpath+(_relpath.startsWith(_srcpath) ? _relpath.substring(_srcpath.length()-(_srcpath.endsWith("/") ? 1 : 0)) : _relpath));
return "";
}
/**
 * Loads tileback.png from the assets and sets both tile modes to REPEAT, so the image repeats
 * across the activity instead of stretching. The bitmap is loaded again on every call.
 */
public static String  _tiledbackground(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.ActivityWrapper _activ) throws Exception{
anywheresoftware.b4a.objects.drawable.BitmapDrawable _bbs = null;
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
_bbs = new anywheresoftware.b4a.objects.drawable.BitmapDrawable();
_bbs.Initialize((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"tileback.png").getObject()));
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
_r.Target = (Object)(_bbs.getObject());
_r.RunMethod3("setTileModeXY","REPEAT","android.graphics.Shader$TileMode","REPEAT","android.graphics.Shader$TileMode");
_activ.setBackground((android.graphics.drawable.Drawable)(_bbs.getObject()));
return "";
}
/**
 * Does the same as _tiledbackground for a single view.
 */
public static String  _tiledbackgroundview(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.ConcreteViewWrapper _view) throws Exception{
anywheresoftware.b4a.objects.drawable.BitmapDrawable _bbs = null;
anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
_bbs = new anywheresoftware.b4a.objects.drawable.BitmapDrawable();
_bbs.Initialize((android.graphics.Bitmap)(anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"tileback.png").getObject()));
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
_r.Target = (Object)(_bbs.getObject());
_r.RunMethod3("setTileModeXY","REPEAT","android.graphics.Shader$TileMode","REPEAT","android.graphics.Shader$TileMode");
_view.setBackground((android.graphics.drawable.Drawable)(_bbs.getObject()));
return "";
}
}
