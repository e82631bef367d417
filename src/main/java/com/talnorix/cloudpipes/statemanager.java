/*
 * Saves and restores the values of an activity's input views and keeps a string settings map. Each
 * is cached in a static map and persisted as one serialized object per file. Both maps start
 * uninitialized and are filled from their file by _loadstates or _loadsettings on the first call
 * that needs them. Saving a state walks the view tree with _innerstate into a list headed by a
 * timestamp, stores it under the lower-cased name and rewrites the whole states file; restoring
 * walks the same tree and consumes a copy of that list. Settings changes stay in memory until
 * _savesettings writes them.
 */
package com.talnorix.cloudpipes;

import anywheresoftware.b4a.BA;

/**
 * Code module that keeps the state of an activity's views and a small settings map across a
 * recreate. Both are stored as objects in files in the internal folder and loaded on first use.
 */
public class statemanager {
	private static statemanager mostCurrent = new statemanager();
public static Object getObject() {
    throw new RuntimeException("Code module does not support this method.");}
public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * File names in the internal folder, set in _process_globals.
 */
public static String _statesfilename = "";
public static String _settingsfilename = "";
/**
 * Shared caches; while uninitialized, they mark that their file has not been read yet.
 */
public static anywheresoftware.b4a.objects.collections.Map _states = null;
public static anywheresoftware.b4a.objects.collections.Map _settings = null;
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
public com.talnorix.cloudpipes.activityplugins _activityplugins = null;
public com.talnorix.cloudpipes.activityshortcuthandler _activityshortcuthandler = null;
public com.talnorix.cloudpipes.modtransferlist _modtransferlist = null;
public com.talnorix.cloudpipes.serviceintenthandler _serviceintenthandler = null;
public static String  _getsetting(anywheresoftware.b4a.BA _ba,String _key) throws Exception{
_loadsettings(_ba);
// Keys are lower-cased on both get and set, so lookups ignore case; a missing key gives an empty
// string.
if (_settings.ContainsKey((Object)(_key.toLowerCase()))==anywheresoftware.b4a.keywords.Common.False) { 
return "";};
return BA.ObjectToString(_settings.Get((Object)(_key.toLowerCase())));
}
/**
 * Views are visited depth first; each EditText, CompoundButton, Spinner and ScrollView gives one
 * value, so saving and restoring walk the same views in the same order.
 */
public static String  _innerstate(anywheresoftware.b4a.BA _ba,android.view.ViewGroup _parent,anywheresoftware.b4a.objects.collections.List _values,boolean _restore) throws Exception{
int _i = 0;
android.view.View _v = null;
{
final int _lastview = (int) (_parent.getChildCount()-1);
for (_i = (int) (0); _i <= _lastview ; _i++) {
_v = _parent.getChildAt(_i);
if (_v instanceof android.widget.EditText) { 
if (_restore) { 
((android.widget.EditText) _v).setText(BA.ObjectToString(_values.Get((int) (0))));
// Removing the value just used from the front makes the next matching view read the next value;
// once values run out, Get(0) throws.
_values.RemoveAt((int) (0));
 }else {
_values.Add((Object)(((android.widget.EditText) _v).getText().toString()));
 };
 }else if(_v instanceof android.widget.CompoundButton) { 
if (_restore) { 
((android.widget.CompoundButton) _v).setChecked(BA.ObjectToBoolean(_values.Get((int) (0))));
_values.RemoveAt((int) (0));
 }else {
// Covers every CompoundButton, such as check boxes, radio buttons and switches.
_values.Add((Object)(((android.widget.CompoundButton) _v).isChecked()));
 };
 }else if(_v instanceof android.widget.Spinner) { 
if (_restore) { 
((android.widget.Spinner) _v).setSelection((int) (BA.ObjectToNumber(_values.Get((int) (0)))));
_values.RemoveAt((int) (0));
 }else {
// Only the selected position is kept, and a restore selects that same position whatever the items
// are.
_values.Add((Object)(((android.widget.Spinner) _v).getSelectedItemPosition()));
 };
 }else if(_v instanceof android.widget.ScrollView) { 
if (_restore) { 
((android.widget.ScrollView) _v).scrollTo((int) (0),(int) (BA.ObjectToNumber(_values.Get((int) (0)))));
_values.RemoveAt((int) (0));
 }else {
_values.Add((Object)(((android.widget.ScrollView) _v).getScrollY()));
 };
// A ScrollView is also a ViewGroup, so after its own value its content is walked too.
_innerstate(_ba,(android.view.ViewGroup) _v,_values,_restore);
 }else if(_v instanceof android.view.ViewGroup) { 
// Other containers give no value; only their children are visited.
_innerstate(_ba,(android.view.ViewGroup) _v,_values,_restore);
 };
 }
};
return "";
}
public static String  _loadsettings(anywheresoftware.b4a.BA _ba) throws Exception{
// Once loaded, later calls return at once, so in-memory changes are not overwritten by the file.
if (_settings.IsInitialized()) { 
return "";};
_settings.Initialize();
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),_settingsfilename)) { 
// The file holds the map written by _savesettings; setObject replaces the empty map with it.
_settings.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_readobject(_ba,_settingsfilename)));
 };
return "";
}
public static String  _loadstates(anywheresoftware.b4a.BA _ba) throws Exception{
// Same one-time load as _loadsettings, for the saved view states.
if (_states.IsInitialized()) { 
return "";};
_states.Initialize();
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),_statesfilename)) { 
_states.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_readobject(_ba,_statesfilename)));
 };
return "";
}
public static String  _process_globals() throws Exception{
_statesfilename = "state.dat";
_settingsfilename = "settings.dat";
// Created uninitialized, which the IsInitialized checks in the load methods rely on.
_states = new anywheresoftware.b4a.objects.collections.Map();
_settings = new anywheresoftware.b4a.objects.collections.Map();
return "";
}
public static Object  _readobject(anywheresoftware.b4a.BA _ba,String _filename) throws Exception{
anywheresoftware.b4a.randomaccessfile.RandomAccessFile _raf = null;
Object _o = null;
_raf = new anywheresoftware.b4a.randomaccessfile.RandomAccessFile();
// True opens the file read-only; the object is read from position 0, where _writeobject puts it.
_raf.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),_filename,anywheresoftware.b4a.keywords.Common.True);
_o = _raf.ReadObject((long) (0));
_raf.Close();
return _o;
}
public static String  _resetstate(anywheresoftware.b4a.BA _ba,String _name) throws Exception{
_loadstates(_ba);
// Removing an absent name changes nothing, but the file is rewritten anyway.
_states.getObject().remove((Object)(_name.toLowerCase()));
_writeobject(_ba,_statesfilename,(Object)(_states.getObject()));
return "";
}
/**
 * Returns False when nothing is stored under _name, when the stored state is older than
 * _validminutes (0 means no limit) or when it no longer fits the views.
 */
public static boolean  _restorestate(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.ActivityWrapper _activity,String _name,int _validminutes) throws Exception{
anywheresoftware.b4a.objects.collections.List _stored = null;
anywheresoftware.b4a.objects.collections.List _values = null;
long _time = 0L;
_loadstates(_ba);
if (_states.ContainsKey((Object)(_name.toLowerCase()))==anywheresoftware.b4a.keywords.Common.False) { 
return anywheresoftware.b4a.keywords.Common.False;};
_stored = new anywheresoftware.b4a.objects.collections.List();
_stored.setObject((java.util.List)(_states.Get((Object)(_name.toLowerCase()))));
// restoring consumes a copy, so the stored state stays whole
_values = new anywheresoftware.b4a.objects.collections.List();
_values.Initialize();
_values.AddAll(_stored);
// the first value is the time the state was saved
_time = BA.ObjectToLongNumber(_values.Get((int) (0)));
// Removed so that _values lines up with the views from its first value on.
_values.RemoveAt((int) (0));
// The limit is computed in milliseconds with long arithmetic: with 5 minutes and a save at time T,
// the state expires once now passes T + 300000.
if (_validminutes>0 && _time+_validminutes*60000L<anywheresoftware.b4a.keywords.Common.DateTime.getNow()) { 
return anywheresoftware.b4a.keywords.Common.False;};
try {
// Views are changed as they are reached, so if values run out partway, the earlier views keep
// their restored values while False is returned.
_innerstate(_ba,(android.view.ViewGroup)(_activity.getObject()),_values,anywheresoftware.b4a.keywords.Common.True);
 } 
       catch (Exception e) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e);
anywheresoftware.b4a.keywords.Common.Log("RestoreState: "+anywheresoftware.b4a.keywords.Common.LastException(_ba).getMessage());
return anywheresoftware.b4a.keywords.Common.False;
 };
// Values left over after the walk are ignored, so a state saved from more views still counts as
// restored.
return anywheresoftware.b4a.keywords.Common.True;
}
public static String  _savesettings(anywheresoftware.b4a.BA _ba) throws Exception{
_loadsettings(_ba);
// Writes the whole map, including every change made by _setsetting since the last save.
_writeobject(_ba,_settingsfilename,(Object)(_settings.getObject()));
return "";
}
public static String  _savestate(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.ActivityWrapper _activity,String _name) throws Exception{
anywheresoftware.b4a.objects.collections.List _values = null;
_loadstates(_ba);
_values = new anywheresoftware.b4a.objects.collections.List();
_values.Initialize();
// The timestamp comes first, before any view value; _restorestate reads it from index 0.
_values.Add((Object)(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
_innerstate(_ba,(android.view.ViewGroup)(_activity.getObject()),_values,anywheresoftware.b4a.keywords.Common.False);
// Saving under an existing name replaces the earlier list, and the whole states map is rewritten
// on every save.
_states.Put((Object)(_name.toLowerCase()),(Object)(_values.getObject()));
_writeobject(_ba,_statesfilename,(Object)(_states.getObject()));
return "";
}
public static String  _setsetting(anywheresoftware.b4a.BA _ba,String _key,String _value) throws Exception{
_loadsettings(_ba);
// Changes only the in-memory map; nothing reaches the file until _savesettings.
_settings.Put((Object)(_key.toLowerCase()),(Object)(_value));
return "";
}
/**
 * The old file is deleted first, so nothing of a longer earlier write stays behind.
 */
public static String  _writeobject(anywheresoftware.b4a.BA _ba,String _filename,Object _o) throws Exception{
anywheresoftware.b4a.randomaccessfile.RandomAccessFile _raf = null;
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),_filename)) { 
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),_filename);
 };
_raf = new anywheresoftware.b4a.randomaccessfile.RandomAccessFile();
_raf.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),_filename,anywheresoftware.b4a.keywords.Common.False);
// Written uncompressed at position 0, the position _readobject reads from.
_raf.WriteObject(_o,anywheresoftware.b4a.keywords.Common.False,(long) (0));
_raf.Close();
return "";
}
}
