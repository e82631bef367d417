/*
 * Builds and saves per-pipe sync tables that pair each file path with its local and remote
 * last-modified dates, and works out which files to delete for one-way syncs. Before a transfer,
 * _generatenewdlsynctable or _generatenewulsynctable scans the remote metadata or the local tree
 * and stores the result in a static map; when the pipe's Operation is OneWaySync, it also fills
 * _dellist. _processdeletelist acts on that list and clears it. After a task,
 * _generatedownloadtable or _generateuploadtable keeps only the entries whose task result is 0 and
 * rewrites <pipe>_sync.txt, which _loadsynctable reads back. Pipes are looked up by name in
 * db._droppipes, and path pairs come from dpservice._destlist, so both must already be populated.
 */
package com.talnorix.cloudpipes;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

public class synchelper {
/**
 * Single shared instance through which every static method reaches _db, _dpservice and
 * _filehelper, so those fields must be set before any method here runs.
 */
private static synchelper mostCurrent = new synchelper();
public Common __c = null;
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
public activityintenthandler _activityintenthandler = null;
public permissionhelper _permissionhelper = null;
public activityplugins _activityplugins = null;
public activityshortcuthandler _activityshortcuthandler = null;
public statemanager _statemanager = null;
public modtransferlist _modtransferlist = null;
public serviceintenthandler _serviceintenthandler = null;

public static Object getObject() {
// A code module has no instance object to hand out, so every call fails.
throw new RuntimeException("Code module does not support this method.");
}

/**
 * One sync table row: iFile is the path used as the map key, and local_lm and remote_lm hold
 * last-modified values as strings. A single space in a date marks a file that was not found;
 * Initialize sets empty strings.
 */
public static class _synctabletype{
public boolean IsInitialized;
public String iFile;
public String local_lm;
public String remote_lm;
public void Initialize() {
IsInitialized = true;
iFile = "";
remote_lm = "";
local_lm = "";
}
@Override
 public String toString() {
			return BA.TypeToString(this, false);
		}}
/**
 * Tables read from disk by _loadsynctable, chosen by its type argument.
 */
public static Map _dl_sync_table = null;
public static Map _ul_sync_table = null;
/**
 * Tables rebuilt from the current listing on every call to the matching _generatenew...synctable
 * method.
 */
public static Map _new_dl_sync_table = null;
public static Map _new_ul_sync_table = null;
/**
 * Paths to delete, filled only for OneWaySync pipes. For downloads it holds local file paths and
 * for uploads remote paths; _processdeletelist empties it.
 */
public static List _dellist = null;
/**
 * Linear search by exact Path. Returns the first match, and null when the list is uninitialized or
 * nothing matches.
 */
public static main._filestructuretype  _findentry(BA ba,anywheresoftware.b4a.objects.collections.List _e,String _path) throws Exception{
main._filestructuretype _x = null;
int _i = 0;
if (_e.IsInitialized()==Common.False) { 
if (true) return (main._filestructuretype)(Common.Null);
 }else {
_x = new main._filestructuretype();
{
final int step3 = 1;
final int limit3 = (int) (_e.getSize()-1);
for (_i = (int) (0); (step3 > 0 && _i <= limit3) || (step3 < 0 && _i >= limit3); _i = ((int)(0 + _i + step3)) ) {
_x = (main._filestructuretype)(_e.Get(_i));
if ((_x.Path).equals(_path)) { 
if (true) return _x;};
 }
};
if (true) return (main._filestructuretype)(Common.Null);
 };
return null;
}
/**
 * Lists every local file under DestPath and returns those whose mapped remote path is not a key of
 * the download table, that is, local files with no counterpart in the fresh remote listing. An
 * unknown pipe gives an empty list.
 */
public static anywheresoftware.b4a.objects.collections.List  _generatedldeletefileslist(BA ba,String _pipename,anywheresoftware.b4a.objects.collections.Map _download_table) throws Exception{
dpservice._pipetype _pt = null;
anywheresoftware.b4a.objects.collections.List _localfileslist = null;
anywheresoftware.b4a.objects.collections.List _dellist1 = null;
int _i = 0;
String _rf = "";
String _lf = "";
_pt = new dpservice._pipetype();
_pt = _getpipe(ba,_pipename);
_dellist1 = new anywheresoftware.b4a.objects.collections.List();
_dellist1.Initialize();
if (_pt!= null) { 
_localfileslist = new anywheresoftware.b4a.objects.collections.List();
_localfileslist.Initialize();
_localfileslist = _generaterecursivefilelist(ba,_pt.DestPath,_pt.DestPath);
_rf = "";
_lf = "";
{
final int step8 = 1;
final int limit8 = (int) (_localfileslist.getSize()-1);
for (_i = (int) (0); (step8 > 0 && _i <= limit8) || (step8 < 0 && _i >= limit8); _i = ((int)(0 + _i + step8)) ) {
_lf = BA.ObjectToString(_localfileslist.Get(_i));
// Map the local file back to the remote path it was downloaded from
// With ContentsOnly the local root maps to SourcePath; for the Dropbox root "/" that gives "//a.txt",
// collapsed to "/a.txt" as below.
if (_pt.Advanced.contains("ContentsOnly=True")) { 
_rf = _lf.replace(_pt.DestPath,_pt.SourcePath).replace("//","/");
 }else {
// Java's replace swaps every occurrence of DestPath in the local path, not only the leading one.
_rf = _lf.replace(_pt.DestPath,mostCurrent._db._getparentpath(ba,_pt.SourcePath)).replace("//","/");
 };
_vlog(ba,"LF:"+_lf);
_vlog(ba,"RF:"+_rf);
if (_download_table.ContainsKey((Object)(_rf))==Common.False) { 
_dellist1.Add((Object)(_lf));
 };
 }
};
if (true) return _dellist1;
 }else {
if (true) return _dellist1;
 };
return null;
}
/**
 * After a download task, refreshes each previous entry's local date from disk and keeps the entry
 * only if the task reported 0 for it. Files absent from the task get 1 from _getctresult and are
 * dropped. The caller receives null; the output is the rewritten sync file.
 */
public static anywheresoftware.b4a.objects.collections.Map  _generatedownloadtable(BA ba,String _pipename,anywheresoftware.b4a.objects.collections.Map _lastsyncdata,dpservice._currenttasktype _ct) throws Exception{
dpservice._pipetype _pt = null;
anywheresoftware.b4a.objects.collections.Map _download_table = null;
int _i = 0;
anywheresoftware.b4a.randomaccessfile.RandomAccessFile _syncfile = null;
synchelper._synctabletype _x = null;
synchelper._synctabletype _y = null;
_pt = new dpservice._pipetype();
_pt = _getpipe(ba,_pipename);
_download_table = new anywheresoftware.b4a.objects.collections.Map();
_download_table.Initialize();
if (_pt== null || _lastsyncdata.IsInitialized()==Common.False) { 
if (true) return _download_table;
 };
_i = 0;
{
final int step7 = 1;
final int limit7 = (int) (_lastsyncdata.getSize()-1);
for (_i = (int) (0); (step7 > 0 && _i <= limit7) || (step7 < 0 && _i >= limit7); _i = ((int)(0 + _i + step7)) ) {
_x = new synchelper._synctabletype();
_x = (synchelper._synctabletype)(_lastsyncdata.GetValueAt(_i));
_x.local_lm = _getlocalfiledate(ba,_x.iFile,_pt);
// Only entries whose transfer result is 0 are kept
if (_getctresult(ba,_x.iFile,_ct)==0) { 
_download_table.Put((Object)(_x.iFile),(Object)(_x));
 };
 }
};
_vlog(ba,"Saving Download Sync Table");
_logsyncmap(ba,_download_table);
_syncfile = new anywheresoftware.b4a.randomaccessfile.RandomAccessFile();
// The old file is deleted first because writing starts at position 0; any longer old content would
// otherwise remain past the new end and be read back by _loadsynctable as extra records.
Common.File.Delete(Common.File.getDirInternal(),_pt.Name+"_sync.txt");
_syncfile.Initialize(Common.File.getDirInternal(),_pt.Name+"_sync.txt",Common.False);
// Each entry is stored as three objects: path, local date, remote date
{
final int step24 = 1;
final int limit24 = (int) (_download_table.getSize()-1);
for (_i = (int) (0); (step24 > 0 && _i <= limit24) || (step24 < 0 && _i >= limit24); _i = ((int)(0 + _i + step24)) ) {
_y = new synchelper._synctabletype();
_vlog(ba,BA.NumberToString(_syncfile.CurrentPosition)+"/"+BA.NumberToString(_syncfile.getSize()));
_y = (synchelper._synctabletype)(_download_table.GetValueAt(_i));
// Each WriteObject advances CurrentPosition, so the three values land back to back in the order
// _loadsynctable reads them; True writes them compressed.
_syncfile.WriteObject((Object)(_y.iFile),Common.True,_syncfile.CurrentPosition);
_syncfile.WriteObject((Object)(_y.local_lm),Common.True,_syncfile.CurrentPosition);
_syncfile.WriteObject((Object)(_y.remote_lm),Common.True,_syncfile.CurrentPosition);
 }
};
_syncfile.Close();
_download_table = null;
if (true) return _download_table;
return null;
}
/**
 * Builds the fresh download table from the remote listing _l. The remote date comes from
 * DateModified and the local date from the mapped local file. Entries are keyed by remote path, so
 * a later duplicate overwrites an earlier one. The empty map is also published when the pipe is
 * unknown or _l is uninitialized.
 */
public static anywheresoftware.b4a.objects.collections.Map  _generatenewdlsynctable(BA ba,String _pipename,anywheresoftware.b4a.objects.collections.List _l) throws Exception{
dpservice._pipetype _pt = null;
int _i = 0;
synchelper._synctabletype _x = null;
main._filestructuretype _f = null;
anywheresoftware.b4a.objects.collections.Map _new_table = null;
_pt = new dpservice._pipetype();
_pt = _getpipe(ba,_pipename);
_new_table = new anywheresoftware.b4a.objects.collections.Map();
_new_table.Initialize();
if (_pt== null || _l.IsInitialized()==Common.False) { 
_new_dl_sync_table = _new_table;
if (true) return _new_table;
 };
_i = 0;
{
final int step6 = 1;
final int limit6 = (int) (_l.getSize()-1);
for (_i = (int) (0); (step6 > 0 && _i <= limit6) || (step6 < 0 && _i >= limit6); _i = ((int)(0 + _i + step6)) ) {
_x = new synchelper._synctabletype();
_f = new main._filestructuretype();
_f = (main._filestructuretype)(_l.Get(_i));
_x.iFile = _f.Path;
_x.remote_lm = _f.DateModified;
_x.local_lm = _getlocalfiledate(ba,_f.Path,_pt);
_new_table.Put((Object)(_x.iFile),(Object)(_x));
 }
};
_vlog(ba,"NEW Download Sync Table");
_logsyncmap(ba,_new_table);
// OneWaySync mirrors deletions: local files missing from the new remote listing go into _dellist.
if ((_pt.Operation).equals("OneWaySync")) { 
_dellist = _generatedldeletefileslist(ba,_pt.Name,_new_table);
 };
_vlog(ba,"NEW Download Sync Table");
_logsyncmap(ba,_new_table);
_new_dl_sync_table = _new_table;
if (true) return _new_table;
return null;
}
/**
 * Builds the fresh upload table by walking SourcePath. The local date is the file's LastModified
 * number as a string. The remote date is looked up in _metadatalist and is a single space when no
 * remote entry matches, as for a file not yet uploaded.
 */
public static anywheresoftware.b4a.objects.collections.Map  _generatenewulsynctable(BA ba,String _pipename,anywheresoftware.b4a.objects.collections.List _metadatalist) throws Exception{
dpservice._pipetype _pt = null;
anywheresoftware.b4a.objects.collections.Map _new_table = null;
anywheresoftware.b4a.objects.collections.List _filelist = null;
int _i = 0;
synchelper._synctabletype _x = null;
String _fn = "";
_pt = new dpservice._pipetype();
_pt = _getpipe(ba,_pipename);
_new_table = new anywheresoftware.b4a.objects.collections.Map();
_new_table.Initialize();
if (_pt== null) { 
_new_ul_sync_table = _new_table;
if (true) return _new_table;
 }else {
_filelist = new anywheresoftware.b4a.objects.collections.List();
_filelist.Initialize();
_filelist = _generaterecursivefilelist(ba,_pt.SourcePath,_pt.SourcePath);
// An empty or missing local tree leaves the table empty, but the OneWaySync step below still runs,
// so every remote file in the metadata is then queued for deletion.
if (_filelist.IsInitialized()==Common.True && _filelist.getSize()>0) { 
_i = 0;
{
final int step14 = 1;
final int limit14 = (int) (_filelist.getSize()-1);
for (_i = (int) (0); (step14 > 0 && _i <= limit14) || (step14 < 0 && _i >= limit14); _i = ((int)(0 + _i + step14)) ) {
_x = new synchelper._synctabletype();
_fn = "";
_fn = BA.ObjectToString(_filelist.Get(_i));
_x.iFile = _fn;
_x.local_lm = BA.NumberToString((Common.File.LastModified(mostCurrent._db._getparentpath(ba,_fn),mostCurrent._db._getfilename(ba,_fn))));
_x.remote_lm = _getremotefiledate(ba,_fn,_metadatalist,_pt);
_new_table.Put((Object)(_x.iFile),(Object)(_x));
 }
};
 };
if ((_pt.Operation).equals("OneWaySync")) { 
_dellist = _generateuldeletefileslist(ba,_pt.Name,_new_table,_metadatalist);
 };
_vlog(ba,"NEW Upload Sync Table");
_logsyncmap(ba,_new_table);
_new_ul_sync_table = _new_table;
 };
if (true) return _new_table;
return null;
}
/**
 * Depth-first walk that returns the full paths of files only, built as path + "/" + name;
 * directories are descended into but not listed. For example, "/sd/p" holding a.txt and sub/b.txt
 * gives "/sd/p/a.txt" and "/sd/p/sub/b.txt", in ListFiles order. A path that is not a directory
 * yields an empty list.
 */
public static anywheresoftware.b4a.objects.collections.List  _generaterecursivefilelist(BA ba,String _path,String _prefixpath) throws Exception{
anywheresoftware.b4a.objects.collections.List _s = null;
anywheresoftware.b4a.objects.collections.List _l = null;
anywheresoftware.b4a.objects.collections.List _sl = null;
String _sublist = "";
int _i = 0;
_s = new anywheresoftware.b4a.objects.collections.List();
_l = new anywheresoftware.b4a.objects.collections.List();
_l.Initialize();
if (Common.File.IsDirectory(mostCurrent._db._getparentpath(ba,_path),mostCurrent._db._getfilename(ba,_path))) { 
_sl = new anywheresoftware.b4a.objects.collections.List();
_sublist = "";
_i = 0;
_sl = Common.File.ListFiles(_path);
if (_sl.IsInitialized()==Common.True) { 
{
final int step9 = 1;
final int limit9 = (int) (_sl.getSize()-1);
for (_i = (int) (0); (step9 > 0 && _i <= limit9) || (step9 < 0 && _i >= limit9); _i = ((int)(0 + _i + step9)) ) {
_sublist = BA.ObjectToString(_sl.Get(_i));
if (Common.File.IsDirectory(_path,_sublist)) { 
_s = new anywheresoftware.b4a.objects.collections.List();
_s = _generaterecursivefilelist(ba,_path+"/"+_sublist,_prefixpath);
_l.AddAll(_s);
 }else {
_l.Add((Object)(_path+"/"+BA.ObjectToString(_sl.Get(_i))));
 };
 }
};
 };
 };
if (true) return _l;
return null;
}
/**
 * Returns remote paths from the metadata whose mapped local path is not in the upload table, so
 * remote files with no local source are queued. Each Path must be at least as long as DestPath,
 * less its trailing slash; a shorter one makes substring throw.
 */
public static anywheresoftware.b4a.objects.collections.List  _generateuldeletefileslist(BA ba,String _pipename,anywheresoftware.b4a.objects.collections.Map _upload_table,anywheresoftware.b4a.objects.collections.List _metadatalist) throws Exception{
dpservice._pipetype _pt = null;
anywheresoftware.b4a.objects.collections.List _dellist1 = null;
int _i = 0;
main._filestructuretype _x = null;
String _rf = "";
_pt = new dpservice._pipetype();
_pt = _getpipe(ba,_pipename);
_dellist1 = new anywheresoftware.b4a.objects.collections.List();
_dellist1.Initialize();
if (_pt!= null && _metadatalist.IsInitialized()==Common.True) { 
_i = 0;
{
final int step5 = 1;
final int limit5 = (int) (_metadatalist.getSize()-1);
for (_i = (int) (0); (step5 > 0 && _i <= limit5) || (step5 < 0 && _i >= limit5); _i = ((int)(0 + _i + step5)) ) {
_x = new main._filestructuretype();
_x = (main._filestructuretype)(_metadatalist.Get(_i));
_rf = "";
// Map the remote file to the local path it would be uploaded from. Only the leading DestPath is
// swapped, less a slash that ends it, so for the Dropbox root "/sub/b.txt" maps to
// SourcePath+"/sub/b.txt".
if (_pt.Advanced.contains("ContentsOnly=True")) { 
_rf = _pt.SourcePath+_x.Path.substring(_pt.DestPath.length()-(_pt.DestPath.endsWith("/") ? 1 : 0));
 }else {
_rf = mostCurrent._db._getparentpath(ba,_pt.SourcePath)+_x.Path.substring(_pt.DestPath.length()-(_pt.DestPath.endsWith("/") ? 1 : 0));
 };
// Example with ContentsOnly, DestPath "/backup" and SourcePath "/sdcard/p": "/backup/x/y.txt"
// drops 7 characters to "/x/y.txt" and becomes "/sdcard/p/x/y.txt". This must equal a key produced
// by _generaterecursivefilelist to count as present.
if (_upload_table.ContainsKey((Object)(_rf))==Common.False) { 
_vlog(ba,"dellist:"+_rf);
// The remote Path, not the mapped local one, is queued because upload deletions become remote
// delete tasks.
_dellist1.Add((Object)(_x.Path));
 };
 }
};
if (true) return _dellist1;
 }else {
if (true) return _dellist1;
 };
return null;
}
/**
 * Upload counterpart of _generatedownloadtable: refreshes each entry's remote date from
 * dpservice._metadatatask.Files and keeps entries with task result 0. It rewrites the sync file
 * uncompressed and also returns null. _lastsyncdata must be initialized, as it is iterated without
 * a check.
 */
public static anywheresoftware.b4a.objects.collections.Map  _generateuploadtable(BA ba,String _pipename,anywheresoftware.b4a.objects.collections.Map _lastsyncdata,dpservice._currenttasktype _ct) throws Exception{
dpservice._pipetype _pt = null;
anywheresoftware.b4a.objects.collections.Map _upload_table = null;
int _i = 0;
anywheresoftware.b4a.randomaccessfile.RandomAccessFile _syncfile = null;
synchelper._synctabletype _x = null;
synchelper._synctabletype _y = null;
_pt = new dpservice._pipetype();
_pt = _getpipe(ba,_pipename);
_upload_table = new anywheresoftware.b4a.objects.collections.Map();
_upload_table.Initialize();
if (_pt== null) { 
if (true) return _upload_table;
 };
_i = 0;
{
final int step7 = 1;
final int limit7 = (int) (_lastsyncdata.getSize()-1);
for (_i = (int) (0); (step7 > 0 && _i <= limit7) || (step7 < 0 && _i >= limit7); _i = ((int)(0 + _i + step7)) ) {
_x = new synchelper._synctabletype();
_x = (synchelper._synctabletype)(_lastsyncdata.GetValueAt(_i));
_x.remote_lm = _getremotefiledate(ba,_x.iFile,mostCurrent._dpservice._metadatatask.Files,_pt);
// Only entries whose transfer result is 0 are kept
if (_getctresult(ba,_x.iFile,_ct)==0) { 
_upload_table.Put((Object)(_x.iFile),(Object)(_x));
 };
 }
};
_vlog(ba,"Saving Upload Sync Table");
_logsyncmap(ba,_upload_table);
_syncfile = new anywheresoftware.b4a.randomaccessfile.RandomAccessFile();
// Same file name as the download table, so for a given pipe _loadsynctable reads whichever table
// was written last.
Common.File.Delete(Common.File.getDirInternal(),_pt.Name+"_sync.txt");
_syncfile.Initialize(Common.File.getDirInternal(),_pt.Name+"_sync.txt",Common.False);
// Each entry is stored as three objects: path, local date, remote date
{
final int step24 = 1;
final int limit24 = (int) (_upload_table.getSize()-1);
for (_i = (int) (0); (step24 > 0 && _i <= limit24) || (step24 < 0 && _i >= limit24); _i = ((int)(0 + _i + step24)) ) {
_y = new synchelper._synctabletype();
_y = (synchelper._synctabletype)(_upload_table.GetValueAt(_i));
_syncfile.WriteObject((Object)(_y.iFile),Common.False,_syncfile.CurrentPosition);
_syncfile.WriteObject((Object)(_y.local_lm),Common.False,_syncfile.CurrentPosition);
_syncfile.WriteObject((Object)(_y.remote_lm),Common.False,_syncfile.CurrentPosition);
 }
};
_syncfile.Close();
_upload_table = null;
if (true) return _upload_table;
return null;
}
/**
 * Strips the download or upload link prefix that matches the task type from each task file entry
 * and returns the Result at the same index, so ct.Files and ct.Result must be parallel lists.
 * Example: an entry downloadfilelink+"/a.txt" with Result 0 matches "/a.txt" and yields 0.
 */
public static int  _getctresult(BA ba,String _filename,dpservice._currenttasktype _ct) throws Exception{
int _i = 0;
String _x = "";
_i = 0;
_x = "";
{
final int step3 = 1;
final int limit3 = (int) (_ct.Files.getSize()-1);
for (_i = (int) (0); (step3 > 0 && _i <= limit3) || (step3 < 0 && _i >= limit3); _i = ((int)(0 + _i + step3)) ) {
_x = BA.ObjectToString(_ct.Files.Get(_i));
if (_ct.TaskType==mostCurrent._db._c_download) { 
_x = _x.replace(mostCurrent._db._downloadfilelink,"");};
if (_ct.TaskType==mostCurrent._db._c_upload) { 
_x = _x.replace(mostCurrent._db._putfilelink,"");};
if ((_x).equals(_filename)) { 
if (true) return (int) (BA.ObjectToNumber(_ct.Result.Get(_i)));
 };
 }
};
// The file is not part of the task
if (true) return (int) (1);
return 0;
}
/**
 * Returns the mapped local file's LastModified as a string, or a single space when no existing
 * local file is mapped. The space keeps the field non-empty and different from any number.
 */
public static String  _getlocalfiledate(BA ba,String _filename,dpservice._pipetype _pt) throws Exception{
String _local_file = "";
String _resp = "";
_local_file = "";
_local_file = _getlocalfilefromremote(ba,_filename,_pt);
if (_local_file!= null && (_local_file).equals("") == false) { 
_resp = "";
_resp = BA.NumberToString(Common.File.LastModified(mostCurrent._db._getparentpath(ba,_local_file),mostCurrent._db._getfilename(ba,_local_file)));
if (true) return _resp;
 }else {
if (true) return " ";
 };
return "";
}
/**
 * Looks up the local destination recorded in dpservice._destlist under downloadfilelink plus the
 * remote path. Returns empty when that file is not on disk or when any step throws, in which case
 * the exception is recorded as the last exception.
 */
public static String  _getlocalfilefromremote(BA ba,String _remotefile,dpservice._pipetype _pt) throws Exception{
anywheresoftware.b4a.objects.collections.Map _l = null;
String _f = "";
try { _l = new anywheresoftware.b4a.objects.collections.Map();
_l = mostCurrent._dpservice._destlist;
_f = "";
_f = BA.ObjectToString(_l.Get((Object)(mostCurrent._db._downloadfilelink+_remotefile)));
if (Common.File.Exists(mostCurrent._db._getparentpath(ba,_f),mostCurrent._db._getfilename(ba,_f))==Common.False) { 
if (true) return "";
 }else {
if (true) return _f;
 };
 } 
       catch (Exception e) {
			(ba.processBA == null ? ba : ba.processBA).setLastException(e);
if (true) return "";
 };
return "";
}
/**
 * Linear search of db._droppipes by exact name, returning the first match or null; each caller
 * here checks for null before use.
 */
public static dpservice._pipetype  _getpipe(BA ba,String _pipename) throws Exception{
dpservice._pipetype _pt = null;
int _i = 0;
_pt = new dpservice._pipetype();
_i = 0;
{
final int step3 = 1;
final int limit3 = (int) (mostCurrent._db._droppipes.getSize()-1);
for (_i = (int) (0); (step3 > 0 && _i <= limit3) || (step3 < 0 && _i >= limit3); _i = ((int)(0 + _i + step3)) ) {
_pt = (dpservice._pipetype)(mostCurrent._db._droppipes.Get(_i));
if ((_pipename).equals(_pt.Name)) { 
if (true) return _pt;
 };
 }
};
if (true) return (dpservice._pipetype)(Common.Null);
return null;
}
public static String  _getpipename(BA ba,dpservice._currenttasktype _ct) throws Exception{
// Pipe holds the name before the first "|", so "Photos|..." gives "Photos". With no "|", indexOf
// returns -1 and substring throws.
if (true) return _ct.Pipe.substring((int) (0),_ct.Pipe.indexOf("|"));
return "";
}
/**
 * Maps the local file to its remote path, then returns that entry's DateModified. The result is a
 * single space when no entry matches and an empty string when the list is uninitialized.
 */
public static String  _getremotefiledate(BA ba,String _filename,anywheresoftware.b4a.objects.collections.List _metadatalist,dpservice._pipetype _pt) throws Exception{
String _resp = "";
String _remote_file = "";
main._filestructuretype _f1 = null;
_resp = "";
_remote_file = "";
_remote_file = _getremotefilefromlocal(ba,_filename,_pt);
if (_metadatalist.IsInitialized()==Common.True) { 
_f1 = new main._filestructuretype();
_f1 = _findentry(ba,_metadatalist,_remote_file);
if (_f1 == null) { 
_resp = " ";
 }else {
_resp = _f1.DateModified;
 };
 };
if (true) return _resp;
return "";
}
/**
 * Here dpservice._destlist is keyed by local path, and its values carry the putfilelink prefix,
 * which is stripped to leave the remote path. Any exception yields an empty result.
 */
public static String  _getremotefilefromlocal(BA ba,String _localfile,dpservice._pipetype _pt) throws Exception{
anywheresoftware.b4a.objects.collections.Map _l = null;
String _f = "";
try { _l = new anywheresoftware.b4a.objects.collections.Map();
_l = mostCurrent._dpservice._destlist;
_f = "";
_f = BA.ObjectToString(_l.Get((Object)(_localfile)));
_f = _f.replace(mostCurrent._db._putfilelink,"");
if (true) return _f;
 } 
       catch (Exception e) {
			(ba.processBA == null ? ba : ba.processBA).setLastException(e);
if (true) return "";
 };
return "";
}
public static boolean  _isctpipe(BA ba,dpservice._currenttasktype _ct) throws Exception{
if (true) return _ispipe(ba,_ct.Pipe);
return false;
}
/**
 * A pipe field containing "Immediate", as on the delete tasks _processdeletelist creates, marks a
 * one-off task rather than a pipe run.
 */
public static boolean  _ispipe(BA ba,String _text) throws Exception{
if (_text.contains("Immediate")) { 
if (true) return Common.False;
 }else {
if (true) return Common.True;
 };
return false;
}
/**
 * Reads the records written by the generate...table methods back into a map keyed by path and
 * publishes it by type; other types only return it. An unknown pipe returns an empty map and
 * leaves the globals untouched, and a missing or empty file yields an empty table.
 */
public static anywheresoftware.b4a.objects.collections.Map  _loadsynctable(BA ba,String _pipename,int _type) throws Exception{
dpservice._pipetype _pt = null;
anywheresoftware.b4a.objects.collections.Map _sync_table = null;
anywheresoftware.b4a.randomaccessfile.RandomAccessFile _syncfile = null;
String _buffer0 = "";
String _buffer1 = "";
String _buffer2 = "";
synchelper._synctabletype _x = null;
_pt = new dpservice._pipetype();
_pt = _getpipe(ba,_pipename);
_sync_table = new anywheresoftware.b4a.objects.collections.Map();
_sync_table.Initialize();
if (_pt== null) { 
 }else {
if (Common.File.Exists(Common.File.getDirInternal(),_pt.Name+"_sync.txt")) { 
_syncfile = new anywheresoftware.b4a.randomaccessfile.RandomAccessFile();
_vlog(ba,"Reading:"+_pt.Name+"_sync.txt Size:"+BA.NumberToString(Common.File.Size(Common.File.getDirInternal(),_pt.Name+"_sync.txt")));
_syncfile.Initialize(Common.File.getDirInternal(),_pt.Name+"_sync.txt",Common.True);
if (_syncfile.getSize()!=0) { 
_buffer0 = "";
_buffer1 = "";
_buffer2 = "";
// Each ReadObject advances CurrentPosition, so three reads consume one record and the loop stops
// at the file size.
while (_syncfile.CurrentPosition<_syncfile.getSize()) {
_vlog(ba,BA.NumberToString(_syncfile.CurrentPosition)+"/"+BA.NumberToString(_syncfile.getSize()));
_buffer0 = BA.ObjectToString(_syncfile.ReadObject(_syncfile.CurrentPosition));
_buffer1 = BA.ObjectToString(_syncfile.ReadObject(_syncfile.CurrentPosition));
_buffer2 = BA.ObjectToString(_syncfile.ReadObject(_syncfile.CurrentPosition));
_x = new synchelper._synctabletype();
_x.iFile = _buffer0;
_x.local_lm = _buffer1;
_x.remote_lm = _buffer2;
_sync_table.Put((Object)(_x.iFile),(Object)(_x));
 }
;
 };
_syncfile.Close();
 };
if (_type==mostCurrent._db._c_download) { 
_dl_sync_table = _sync_table;
 }else {
if (_type==mostCurrent._db._c_upload) { 
_ul_sync_table = _sync_table;
 };
 };
_vlog(ba,"Loading SyncMap");
_logsyncmap(ba,_sync_table);
 };
if (true) return _sync_table;
return null;
}
/**
 * Logs each row as path, remote date, local date, which is not the path, local, remote order used
 * in the file.
 */
public static String  _logsyncmap(BA ba,anywheresoftware.b4a.objects.collections.Map _sync_table) throws Exception{
int _i = 0;
synchelper._synctabletype _x = null;
_i = 0;
{
final int step2 = 1;
final int limit2 = (int) (_sync_table.getSize()-1);
for (_i = (int) (0); (step2 > 0 && _i <= limit2) || (step2 < 0 && _i >= limit2); _i = ((int)(0 + _i + step2)) ) {
_x = new synchelper._synctabletype();
_x = (synchelper._synctabletype)(_sync_table.GetValueAt(_i));
_vlog(ba,_x.iFile+", "+_x.remote_lm+", "+_x.local_lm);
 }
};
return "";
}
/**
 * Creates the shared map and list objects without initializing them; the generate and load methods
 * replace them, and _processdeletelist acts only once _dellist is initialized.
 */
public static String  _process_globals() throws Exception{
_dl_sync_table = new anywheresoftware.b4a.objects.collections.Map();
_ul_sync_table = new anywheresoftware.b4a.objects.collections.Map();
_new_dl_sync_table = new anywheresoftware.b4a.objects.collections.Map();
_new_ul_sync_table = new anywheresoftware.b4a.objects.collections.Map();
_dellist = new anywheresoftware.b4a.objects.collections.List();
return "";
}
/**
 * For uploads, each queued remote path becomes an immediate delete task; for downloads, each
 * queued local file is deleted from disk. The list is cleared whatever the type, so a second call
 * does nothing until a OneWaySync table refills it.
 */
public static String  _processdeletelist(BA ba,int _type,dpservice._currenttasktype _ct) throws Exception{
int _i = 0;
String _rf = "";
String _rf1 = "";
if (_dellist.IsInitialized()==Common.True) { 
_vlog(ba,"DelList");
if (_type==mostCurrent._db._c_upload) { 
_i = 0;
{
final int step3 = 1;
final int limit3 = (int) (_dellist.getSize()-1);
for (_i = (int) (0); (step3 > 0 && _i <= limit3) || (step3 < 0 && _i >= limit3); _i = ((int)(0 + _i + step3)) ) {
_rf = "";
_rf = BA.ObjectToString(_dellist.Get(_i));
mostCurrent._db._createtask(ba,mostCurrent._db._c_delete,Common.DateTime.getNow(),"Immediate",mostCurrent._db._createdeleteurl(ba,_rf),"","");
 }
};
 }else {
if (_type==mostCurrent._db._c_download) { 
_i = 0;
{
final int step11 = 1;
final int limit11 = (int) (_dellist.getSize()-1);
for (_i = (int) (0); (step11 > 0 && _i <= limit11) || (step11 < 0 && _i >= limit11); _i = ((int)(0 + _i + step11)) ) {
_rf1 = "";
_rf1 = BA.ObjectToString(_dellist.Get(_i));
_vlog(ba,"del:"+_rf1);
Common.File.Delete(mostCurrent._db._getparentpath(ba,_rf1),mostCurrent._db._getfilename(ba,_rf1));
 }
};
 };
 };
_dellist.Clear();
 };
return "";
}
/**
 * Deletes the sync file of every configured pipe, so the next _loadsynctable for any of them
 * returns an empty table.
 */
public static String  _purgeallsynctables(BA ba) throws Exception{
int _i = 0;
dpservice._pipetype _pt = null;
_i = 0;
{
final int step3 = 1;
final int limit3 = (int) (mostCurrent._db._droppipes.getSize()-1);
for (_i = (int) (0); (step3 > 0 && _i <= limit3) || (step3 < 0 && _i >= limit3); _i = ((int)(0 + _i + step3)) ) {
_pt = new dpservice._pipetype();
_pt = (dpservice._pipetype)(mostCurrent._db._droppipes.Get(_i));
_purgesynctable(ba,_pt.Name);
 }
};
return "";
}
public static String  _purgesynctable(BA ba,String _name) throws Exception{
Common.File.Delete(Common.File.getDirInternal(),_name+"_sync.txt");
return "";
}
/**
 * Sends each message both to the debuglog file through filehelper and to the system log.
 */
public static String  _vlog(BA ba,String _txt) throws Exception{
mostCurrent._filehelper._debuglogger(ba,_txt,"debuglog");
Common.Log(_txt);
return "";
}
}
