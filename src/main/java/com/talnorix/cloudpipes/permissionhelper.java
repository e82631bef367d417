/*
 * Keeps two permission tables as serialized Lists in internal storage: "accessallow" holds
 * _packagerecord entries keyed by package name plus location with an allowed flag, and "appaccess"
 * holds _appaccessrecord entries keyed by package name with an access string. Every read loads the
 * whole file, and every write reads the list, changes it in memory, deletes the file and writes
 * the whole list back. A missing file reads as an empty list. _listpermissibleapps separately
 * queries the installed packages against the app's ACCESS_DATA permission.
 */
package com.talnorix.cloudpipes;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

public class permissionhelper {
	private static permissionhelper mostCurrent = new permissionhelper();
	public Common __c = null;
	/**
	 * One decision for a package at a given location; lookups match both packagename and location
	 * with equals.
	 */
	public static class _packagerecord {
		public boolean IsInitialized;
		public String packagename;
		public String location;
		public boolean allowed;

		public void Initialize() {
			IsInitialized = true;
			packagename = "";
			location = "";
			allowed = false;
		}
		@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}
	}
	/**
	 * One access setting per package, looked up by packagename alone.
	 */
	public static class _appaccessrecord {
		public boolean IsInitialized;
		public String packagename;
		public String accessstring;

		public void Initialize() {
			IsInitialized = true;
			packagename = "";
			accessstring = "";
		}
		@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}
	}
	public main _main = null;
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
	public activityplugins _activityplugins = null;
	public activityshortcuthandler _activityshortcuthandler = null;
	public statemanager _statemanager = null;
	public modtransferlist _modtransferlist = null;
	public serviceintenthandler _serviceintenthandler = null;
public static Object getObject() {
		throw new RuntimeException("Code module does not support this method.");
	}
public static anywheresoftware.b4a.objects.collections.List _listpermissibleapps(anywheresoftware.b4a.BA _ba) throws Exception{
com.quavavia.activityUtils.MyPackageUtils _viewallpackages = null;
anywheresoftware.b4a.objects.collections.List _installedpackages = null;
anywheresoftware.b4a.objects.collections.List _finallist = null;
_viewallpackages = new com.quavavia.activityUtils.MyPackageUtils();
_installedpackages = new anywheresoftware.b4a.objects.collections.List();
_finallist = new anywheresoftware.b4a.objects.collections.List();
// Passes the GET_PERMISSIONS flag and the app's ACCESS_DATA permission name to the package helper
// and returns its list unchanged.
_installedpackages = _viewallpackages.GetInstalledPackages(_viewallpackages.GET_PERMISSIONS,"com.talnorix.cloudpipes.permission.ACCESS_DATA");
if (true) return _installedpackages;
return null;
}
public static String  _process_globals() throws Exception{
return "";
}
/**
 * Linear scan returning the access string of the first record whose package matches; no match or
 * no file gives "Always Ask".
 */
public static String  _readappentry(anywheresoftware.b4a.BA _ba,String _packagename) throws Exception{
anywheresoftware.b4a.objects.collections.List _appaccesslist = null;
int _i = 0;
String _res = "";
_appaccessrecord _thisrec = null;
_appaccesslist = new anywheresoftware.b4a.objects.collections.List();
_thisrec = new _appaccessrecord();
_i = 0;
_res = "";
_appaccesslist = _readappfile(_ba);
{
final int step5 = 1;
// For an empty list the limit is -1, so the loop body never runs and the default is returned.
final int limit5 = (int) (_appaccesslist.getSize()-1);
for (_i = (int) (0); (step5 > 0 && _i <= limit5) || (step5 < 0 && _i >= limit5); _i = (int) (_i + step5 + 0)) {
_thisrec = new _appaccessrecord();
_thisrec = (_appaccessrecord)(_appaccesslist.Get(_i));
if (_thisrec.packagename.equals(_packagename)) { 
_res = _thisrec.accessstring;
if (true) return _res;
 };
 }
};
if (true) return "Always Ask";
return "";
}
/**
 * The list is the single object stored at byte position 0; True opens the file read-only, and a
 * missing file yields the freshly initialized empty list.
 */
public static anywheresoftware.b4a.objects.collections.List  _readappfile(anywheresoftware.b4a.BA _ba) throws Exception{
anywheresoftware.b4a.objects.collections.List _thislist = null;
anywheresoftware.b4a.randomaccessfile.RandomAccessFile _f = null;
_thislist = new anywheresoftware.b4a.objects.collections.List();
_thislist.Initialize();
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"appaccess")) {
_f = new anywheresoftware.b4a.randomaccessfile.RandomAccessFile();
_f.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"appaccess",anywheresoftware.b4a.keywords.Common.True);
_thislist.setObject((java.util.List)(_f.ReadObject((long) (0))));
_f.Close();
 };
if (true) return _thislist;
return null;
}
/**
 * Returns the allowed flag as text, "true" or "false", for the first record matching both package
 * and location, or "Not found"; e.g. a record (pkg, "/x", true) queried with pkg and "/x" returns
 * "true".
 */
public static String  _readentry(anywheresoftware.b4a.BA _ba,String _packagename,String _location) throws Exception{
anywheresoftware.b4a.objects.collections.List _fulllist = null;
int _i = 0;
String _res = "";
_packagerecord _thisrec = null;
_fulllist = new anywheresoftware.b4a.objects.collections.List();
_thisrec = new _packagerecord();
_i = 0;
_res = "";
_fulllist = _readfile(_ba);
{
final int step5 = 1;
final int limit5 = (int) (_fulllist.getSize()-1);
for (_i = (int) (0); (step5 > 0 && _i <= limit5) || (step5 < 0 && _i >= limit5); _i = (int) (_i + step5 + 0)) {
_thisrec = new _packagerecord();
_thisrec = (_packagerecord)(_fulllist.Get(_i));
if (_thisrec.packagename.equals(_packagename) && _thisrec.location.equals(_location)) { 
_res = BA.ObjectToString(_thisrec.allowed);
if (true) return _res;
 };
 }
};
if (true) return "Not found";
return "";
}
public static anywheresoftware.b4a.objects.collections.List  _readfile(anywheresoftware.b4a.BA _ba) throws Exception{
anywheresoftware.b4a.objects.collections.List _thislist = null;
anywheresoftware.b4a.randomaccessfile.RandomAccessFile _f = null;
_thislist = new anywheresoftware.b4a.objects.collections.List();
_thislist.Initialize();
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"accessallow")) {
_f = new anywheresoftware.b4a.randomaccessfile.RandomAccessFile();
_f.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"accessallow",anywheresoftware.b4a.keywords.Common.True);
_thislist.setObject((java.util.List)(_f.ReadObject((long) (0))));
_f.Close();
 };
if (true) return _thislist;
return null;
}
/**
 * Walks from the end so RemoveAt never shifts an index still to be visited; with matches at 1 and
 * 2 in a list of 3, i=2 removes one, i=1 removes the other, and index 0 stays. The file is
 * rewritten even when nothing matched.
 */
public static String  _removeentry(anywheresoftware.b4a.BA _ba,String _packagename,String _location) throws Exception{
anywheresoftware.b4a.objects.collections.List _fulllist = null;
int _i = 0;
_packagerecord _thisrec = null;
_fulllist = new anywheresoftware.b4a.objects.collections.List();
_i = 0;
_thisrec = new _packagerecord();
_fulllist = _readfile(_ba);
{
final int step3 = -1;
final int limit3 = (int) (0);
for (_i = (int) (_fulllist.getSize()-1); (step3 > 0 && _i <= limit3) || (step3 < 0 && _i >= limit3); _i = (int) (_i + step3 + 0)) {
_thisrec = new _packagerecord();
_thisrec = (_packagerecord)(_fulllist.Get(_i));
if (_thisrec.packagename.equals(_packagename) && _thisrec.location.equals(_location)) { 
_fulllist.RemoveAt(_i);
 };
 }
};
_writefile(_ba,_fulllist);
return "";
}
/**
 * Sets the new access string on every record with that package, in place, since the list holds the
 * same objects that are written back; only when none matched is a new initialized record appended.
 */
public static String  _writeappentry(anywheresoftware.b4a.BA _ba,String _packagename,String _accessstring) throws Exception{
anywheresoftware.b4a.objects.collections.List _appaccesslist = null;
int _i = 0;
boolean _exists = false;
_appaccessrecord _thisrec = null;
_appaccesslist = new anywheresoftware.b4a.objects.collections.List();
_i = 0;
_exists = false;
_thisrec = new _appaccessrecord();
_appaccesslist = _readappfile(_ba);
{
final int step5 = 1;
final int limit5 = (int) (_appaccesslist.getSize()-1);
for (_i = (int) (0); (step5 > 0 && _i <= limit5) || (step5 < 0 && _i >= limit5); _i = (int) (_i + step5 + 0)) {
_thisrec = (_appaccessrecord)(_appaccesslist.Get(_i));
if (_thisrec.packagename.equals(_packagename)) { 
_exists = anywheresoftware.b4a.keywords.Common.True;
_thisrec.accessstring = _accessstring;
 };
 }
};
if (_exists==anywheresoftware.b4a.keywords.Common.False) { 
_thisrec = new _appaccessrecord();
_thisrec.Initialize();
_thisrec.packagename = _packagename;
_thisrec.accessstring = _accessstring;
_appaccesslist.Add((Object)(_thisrec));
 };
_writeappfile(_ba,_appaccesslist);
return "";
}
/**
 * Deletes the old file first so no bytes from a longer earlier list remain after the new object,
 * then writes the list uncompressed at position 0, where _readappfile expects it.
 */
public static String  _writeappfile(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.collections.List _thelist) throws Exception{
anywheresoftware.b4a.randomaccessfile.RandomAccessFile _f = null;
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"appaccess")) {
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"appaccess");
 };
_f = new anywheresoftware.b4a.randomaccessfile.RandomAccessFile();
_f.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"appaccess",anywheresoftware.b4a.keywords.Common.False);
_f.WriteObject((Object)(_thelist.getObject()),anywheresoftware.b4a.keywords.Common.False,(long) (0));
_f.Close();
return "";
}
/**
 * Same update-or-append pattern as _writeappentry, but matching on package and location together
 * and setting the allowed flag.
 */
public static String  _writeentry(anywheresoftware.b4a.BA _ba,String _packagename,String _location,boolean _allowed) throws Exception{
anywheresoftware.b4a.objects.collections.List _fulllist = null;
int _i = 0;
boolean _exists = false;
_packagerecord _thisrec = null;
_fulllist = new anywheresoftware.b4a.objects.collections.List();
_i = 0;
_exists = false;
_thisrec = new _packagerecord();
_fulllist = _readfile(_ba);
{
final int step5 = 1;
final int limit5 = (int) (_fulllist.getSize()-1);
for (_i = (int) (0); (step5 > 0 && _i <= limit5) || (step5 < 0 && _i >= limit5); _i = (int) (_i + step5 + 0)) {
_thisrec = (_packagerecord)(_fulllist.Get(_i));
if (_thisrec.packagename.equals(_packagename) && _thisrec.location.equals(_location)) { 
_exists = anywheresoftware.b4a.keywords.Common.True;
_thisrec.allowed = _allowed;
 };
 }
};
if (_exists==anywheresoftware.b4a.keywords.Common.False) { 
_thisrec = new _packagerecord();
_thisrec.Initialize();
_thisrec.packagename = _packagename;
_thisrec.location = _location;
_thisrec.allowed = _allowed;
_fulllist.Add((Object)(_thisrec));
 };
_writefile(_ba,_fulllist);
return "";
}
/**
 * Same delete-then-write sequence as _writeappfile, for the "accessallow" file that _readfile
 * reads from position 0.
 */
public static String  _writefile(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.collections.List _thelist) throws Exception{
anywheresoftware.b4a.randomaccessfile.RandomAccessFile _f = null;
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"accessallow")) {
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"accessallow");
 };
_f = new anywheresoftware.b4a.randomaccessfile.RandomAccessFile();
_f.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"accessallow",anywheresoftware.b4a.keywords.Common.False);
_f.WriteObject((Object)(_thelist.getObject()),anywheresoftware.b4a.keywords.Common.False,(long) (0));
_f.Close();
return "";
}
}
