/*
 * Holds the shared state and helpers for a Dropbox sync app: API endpoint URLs, task type codes,
 * the signed-in token, and a cache of folder listings keyed by parent path. UI code and the
 * dpservice module call these static methods to queue work. Single tasks and pipe tasks are added
 * to dpservice's taskitems list and totalqueitems counter. Schedule methods compute each pipe's
 * NextRunTime and set an alarm that starts dpservice. The filter methods narrow a file list by
 * name pattern and then by size. Metadata parsing fills dropboxfiles, and findduplicated reads it
 * back. _process_globals must run first, because it sets the links, the task codes and the empty
 * collections.
 */
package com.talnorix.cloudpipes;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Regex;

/**
 * Every member is static, so the whole program shares one copy of this state; the class is never
 * used as an object.
 */
public class db {
	/**
	 * A private instance that gives the static methods a way to reach the other modules through
	 * the reference fields below.
	 */
	private static db mostCurrent = new db();
/**
 * The static design has no object to return, so this method always throws.
 */
public static Object getObject() {
    throw new RuntimeException("Code module does not support this method.");}
public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * The key and secret are passed to the OAuth object in _loadtokenkey when that object has not yet
 * been initialized.
 */
public static String _developerkey = "";
public static String _developersecret = "";
public static String _token = "";
public static String _tokensecret = "";
/**
 * These links are empty until _process_globals builds them from the API host and the content host.
 */
public static String _tokenlink = "";
public static String _infolink = "";
public static String _metadatalink = "";
public static String _downloadfilelink = "";
public static String _uploadlink = "";
public static String _putfilelink = "";
public static String _copylink = "";
public static String _createfolderlink = "";
public static String _deletelink = "";
public static String _movelink = "";
public static String _sharelink = "";
/**
 * Task type codes set in _process_globals: upload 0, download 1, metadata 2, token 3, new folder
 * 4, delete 5, share 6. They go into TaskType when a task is queued.
 */
public static int _c_upload = 0;
public static int _c_download = 0;
public static int _c_metadata = 0;
public static int _c_token = 0;
public static int _c_new_folder = 0;
public static int _c_delete = 0;
public static int _c_share = 0;
/**
 * Starts as true in _process_globals and becomes false only after a stored token is loaded.
 */
public static boolean _loginrequired = false;
/**
 * Maps a folder path ("/" for the root) to a java.util.List of file records for that folder.
 * _parsemetadataresponse writes it and _findduplicated reads it.
 */
public static anywheresoftware.b4a.objects.collections.Map _dropboxfiles = null;
/**
 * Set by _downloadfile so that _handledownloadfileresult knows which file name to write when the
 * bytes arrive.
 */
public static com.talnorix.cloudpipes.main._filestructuretype _downloadedfile = null;
/**
 * Names of the activity and subs for results to be sent to. _authenticate sets them for the login
 * screen, and _loadtokenkey sets the sub names to "JobDone".
 */
public static String _callbackactivity = "";
public static String _callbackjobdonesub = "";
public static String _callbackurldonesub = "";
/**
 * The list of pipe records scanned by _processpipeque and _schedulepipes.
 */
public static anywheresoftware.b4a.objects.collections.List _droppipes = null;
/**
 * The module that gets a "ShowLoginActivity" call when no stored token exists; it is set to
 * "Main".
 */
public static String _loginmaster = "";
/**
 * References to the other modules, reached through mostCurrent. The code here uses dpservice,
 * httputils, filehelper and metadataservice.
 */
public com.talnorix.cloudpipes.main _main = null;
public com.talnorix.cloudpipes.dpservice _dpservice = null;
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
public com.talnorix.cloudpipes.statemanager _statemanager = null;
public com.talnorix.cloudpipes.modtransferlist _modtransferlist = null;
public com.talnorix.cloudpipes.serviceintenthandler _serviceintenthandler = null;
/**
 * Runs the name filter into temporary lists, then runs the size filter on that result. The output
 * goes into _fnamefiltered and _fsizefiltered, which the caller must have initialized. Items are
 * appended to them, and the lists are not cleared first. The return value is always an empty
 * string.
 */
public static String  _applyfilters(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.collections.List _fnames,anywheresoftware.b4a.objects.collections.List _fsize,com.talnorix.cloudpipes.dpservice._filtertype _taskfilter,anywheresoftware.b4a.objects.collections.List _fnamefiltered,anywheresoftware.b4a.objects.collections.List _fsizefiltered) throws Exception{
anywheresoftware.b4a.objects.collections.List _filteredfnames = null;
anywheresoftware.b4a.objects.collections.List _fsizefiltpass = null;
_filteredfnames = new anywheresoftware.b4a.objects.collections.List();
_fsizefiltpass = new anywheresoftware.b4a.objects.collections.List();
_filteredfnames.Initialize();
_fsizefiltpass.Initialize();
_filterfiles(_ba,_fnames,_fsize,_taskfilter,_filteredfnames,_fsizefiltpass);
_filtersizes(_ba,_filteredfnames,_fsizefiltpass,_taskfilter,_fnamefiltered,_fsizefiltered);
return "";
}
/**
 * Copies one metadata JSON map into a file record, reading each key once. ParentPath and Filename
 * are both derived from "path". For example, "/docs/a.txt" gives the parent "/docs" and the name
 * "a.txt".
 */
public static com.talnorix.cloudpipes.main._filestructuretype  _assigntofilestructure(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.collections.Map _m) throws Exception{
com.talnorix.cloudpipes.main._filestructuretype _output = null;
_output = new com.talnorix.cloudpipes.main._filestructuretype();
_output.ParentPath = _getparentpath(_ba,BA.ObjectToString(_m.Get((Object)("path"))));
_output.Path = BA.ObjectToString(_m.Get((Object)("path")));
_output.IsDir = BA.ObjectToBoolean(_m.Get((Object)("is_dir")));
_output.Icon = BA.ObjectToString(_m.Get((Object)("icon")));
_output.Hash = BA.ObjectToString(_m.Get((Object)("hash")));
_output.Filesize = BA.ObjectToString(_m.Get((Object)("size")));
_output.Filename = _getfilename(_ba,BA.ObjectToString(_m.Get((Object)("path"))));
_output.rev = BA.ObjectToString(_m.Get((Object)("rev")));
_output.DateModified = BA.ObjectToString(_m.Get((Object)("modified")));
return _output;
}
/**
 * Points the login result at the login activity's JobDone sub, then starts the token request.
 */
public static String  _authenticate(anywheresoftware.b4a.BA _ba,String _username,String _password) throws Exception{
_callbackactivity = "activityLogin";
_callbackjobdonesub = "JobDone";
_callbackurldonesub = "JobDone";
_login(_ba,_username,_password);
return "";
}
/**
 * Turns a size string into a number of bytes. For example, "1.5MB" splits into the number "1.5"
 * and the unit "MB", giving 1.5 × 1048576 = 1572864.
 */
public static double  _convfilesize(anywheresoftware.b4a.BA _ba,String _filesize) throws Exception{
String _unit = "";
String _sizea = "";
double _multiplier = 0;
_unit = "";
_sizea = "";
_multiplier = 0;
// "bytes" has to be tested before "byte", because any string containing "bytes" also contains
// "byte".
if (_filesize.contains("bytes")==anywheresoftware.b4a.keywords.Common.True) { 
return (double)(Double.parseDouble(_filesize.replace("bytes","")));
 }else if(_filesize.contains("byte")==anywheresoftware.b4a.keywords.Common.True) { 
return (double)(Double.parseDouble(_filesize.replace("byte","")));
 }else {
// This branch expects the last two characters to be the unit. The match is case sensitive, and a
// unit other than KB, MB, GB or TB leaves the multiplier at 0, so the result is 0.
_unit = _filesize.substring((int)(_filesize.length()-2),_filesize.length());
_sizea = _filesize.substring((int)(0),(int)(_filesize.length()-2));
_multiplier = 0;
if ((_unit).equals("KB")) { 
_multiplier = (double) (1024);
 }else if((_unit).equals("MB")) { 
_multiplier = (double) (1048576);
 }else if((_unit).equals("GB")) { 
_multiplier = 1073741824;
 }else if((_unit).equals("TB")) { 
_multiplier = 1099511627776.0;
 };
// A number part that does not parse makes Double.parseDouble throw a NumberFormatException.
return Double.parseDouble(_sizea)*_multiplier;
 }
}
/**
 * Builds the delete request URL with the root set to dropbox and the path URL-encoded.
 */
public static String  _createdeleteurl(anywheresoftware.b4a.BA _ba,String _path) throws Exception{
return _deletelink+"?root=dropbox&path="+mostCurrent._httputils._encodeurl(_ba,_path);
}
/**
 * Builds the create-folder request URL the same way as the delete URL.
 */
public static String  _createfolderurl(anywheresoftware.b4a.BA _ba,String _path) throws Exception{
return _createfolderlink+"?root=dropbox&path="+mostCurrent._httputils._encodeurl(_ba,_path);
}
/**
 * Adds one queue entry for a due pipe and copies the pipe's paths, filter and operation into it.
 * Unlike _createtask, it does not start dpservice itself.
 */
public static String  _createpipetask(anywheresoftware.b4a.BA _ba,com.talnorix.cloudpipes.dpservice._pipetype _pipe) throws Exception{
com.talnorix.cloudpipes.dpservice._taskitemtype _taskitem = null;
int _i = 0;
anywheresoftware.b4a.keywords.Common.Log("DB Creating Task from Pipe - Que:"+BA.NumberToString(mostCurrent._dpservice._totalqueitems));
// A pipe that already has a queued task is not queued again
if (mostCurrent._dpservice._totalqueitems!=0) { 
{
final int step5 = 1;
final int limit5 = (int) (mostCurrent._dpservice._totalqueitems-1);
_i = (int) (0) ;
for (;(step5 > 0 && _i <= limit5) || (step5 < 0 && _i >= limit5) ;_i = ((int)(0 + _i + step5))  ) {
_taskitem = new com.talnorix.cloudpipes.dpservice._taskitemtype();
_taskitem = (com.talnorix.cloudpipes.dpservice._taskitemtype)(mostCurrent._dpservice._taskitems.Get(_i));
if ((_taskitem.Pipe).equals(_pipe.Name)) { 
return "";};
 }
};
 };
// Reaching this point means no queued task carries this pipe's name.
_taskitem = new com.talnorix.cloudpipes.dpservice._taskitemtype();
_taskitem.Initialize();
_taskitem.TaskType = _pipe.TaskType;
_taskitem.Pipe = _pipe.Name;
_taskitem.ScheduledTime = _pipe.LastRunAt;
_taskitem.SourcePath = _pipe.SourcePath;
_taskitem.DestPath = _pipe.DestPath;
if (_pipe.Copy==anywheresoftware.b4a.keywords.Common.True) { 
_taskitem.TaskCommand = "copy";
 }else {
_taskitem.TaskCommand = "move";
 };
_taskitem.Operation = _pipe.Operation;
_taskitem.Filter = _pipe.Filter;
_taskitem.Processing = anywheresoftware.b4a.keywords.Common.False;
_taskitem.Qued = anywheresoftware.b4a.keywords.Common.True;
// QueIndex is the queue length before this task is added, so the first task gets 0, the next 1,
// and so on.
_taskitem.QueIndex = mostCurrent._dpservice._totalqueitems;
_taskitem.RootPath = _pipe.SourcePath;
// The command becomes "copy" or "move" with the pipe's Advanced and AdvancedH strings appended,
// for example "copy" + "X" + "Y" gives "copyXY".
_taskitem.TaskCommand = _taskitem.TaskCommand+_pipe.Advanced+_pipe.AdvancedH;
// The counter and the list grow together, so totalqueitems stays equal to the number of queued
// entries.
mostCurrent._dpservice._totalqueitems = (int) (mostCurrent._dpservice._totalqueitems+1);
if (mostCurrent._dpservice._taskitems.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._dpservice._taskitems.Initialize();};
mostCurrent._dpservice._taskitems.Add((Object)(_taskitem));
anywheresoftware.b4a.keywords.Common.Log("Exiting CreatePipeTask - Que : "+BA.NumberToString(mostCurrent._dpservice._totalqueitems));
mostCurrent._filehelper._debuglogger(_ba,"Created Pipe Task:"+_pipe.Name,"scheduler");
return "";
}
/**
 * Adds a single task to dpservice's queue and sets an alarm that starts dpservice at
 * _scheduledtime. Callers pass DateTime.Now to run the task at once.
 */
public static String  _createtask(anywheresoftware.b4a.BA _ba,int _tasktype,long _scheduledtime,String _pipe,String _sourcepath,String _destpath,String _taskcmd) throws Exception{
com.talnorix.cloudpipes.dpservice._taskitemtype _taskitem = null;
// The token request carries the user's credentials in its URL, so it is not logged
anywheresoftware.b4a.keywords.Common.Log("DB Created Task: Que"+BA.NumberToString(mostCurrent._dpservice._totalqueitems)+" Dest:"+(_tasktype==_c_token ? "(credentials hidden)" : _sourcepath));
_taskitem = new com.talnorix.cloudpipes.dpservice._taskitemtype();
_taskitem.Initialize();
_taskitem.TaskType = _tasktype;
_taskitem.Pipe = _pipe;
_taskitem.ScheduledTime = _scheduledtime;
_taskitem.SourcePath = _sourcepath;
_taskitem.DestPath = _destpath;
_taskitem.TaskCommand = _taskcmd;
_taskitem.Processing = anywheresoftware.b4a.keywords.Common.False;
_taskitem.Qued = anywheresoftware.b4a.keywords.Common.True;
_taskitem.QueIndex = mostCurrent._dpservice._totalqueitems;
// RootPath is the parent of the source path, whereas pipe tasks use the source path itself.
_taskitem.RootPath = _getparentpath(_ba,_sourcepath);
_taskitem.Operation = "Copy";
mostCurrent._dpservice._totalqueitems = (int) (mostCurrent._dpservice._totalqueitems+1);
if (mostCurrent._dpservice._taskitems.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._dpservice._taskitems.Initialize();};
mostCurrent._dpservice._taskitems.Add((Object)(_taskitem));
// The final False means the alarm does not wake the device.
anywheresoftware.b4a.keywords.Common.StartServiceAt(_ba,(Object)("dpservice"),_scheduledtime,anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Starts an HTTP download of a Dropbox file while a non-cancelable progress dialog is shown. The
 * saved bytes are handled later by _handledownloadfileresult.
 */
public static String  _downloadfile(anywheresoftware.b4a.BA _ba,com.talnorix.cloudpipes.main._filestructuretype _file2download) throws Exception{
String _quex = "";
// This must be stored before the request starts, because the result handler reads the file name
// from it.
_downloadedfile = _file2download;
anywheresoftware.b4a.keywords.Common.ProgressDialogShow2(_ba,"Downloading "+_file2download.Path+"...",anywheresoftware.b4a.keywords.Common.False);
_quex = "";
_quex = mostCurrent._httputils._encodeparam(_ba,_file2download.Path);
// The URL is the download link, then the encoded path, then a trailing "?".
_quex = _downloadfilelink+_quex+"?";
mostCurrent._httputils._download(_ba,"download",_quex);
return "";
}
/**
 * Keeps each file whose name matches at least one wildcard in fNameFilter, adding its size at the
 * same position. An empty or missing filter passes every file through unchanged.
 */
public static String  _filterfiles(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.collections.List _fnames,anywheresoftware.b4a.objects.collections.List _fsize,com.talnorix.cloudpipes.dpservice._filtertype _taskfilter,anywheresoftware.b4a.objects.collections.List _filteredfnames,anywheresoftware.b4a.objects.collections.List _fsizefiltpass) throws Exception{
anywheresoftware.b4a.objects.collections.List _extlist = null;
String _fname = "";
long _fsizen = 0L;
int _i = 0;
int _j = 0;
String _pattern = "";
// With no names there is nothing to do, and the output lists stay as they were.
if (_fnames.IsInitialized()==anywheresoftware.b4a.keywords.Common.False || _fnames.getSize()==0) { 
return "";
 };
_extlist = new anywheresoftware.b4a.objects.collections.List();
_extlist = _taskfilter.fNameFilter;
// A null, uninitialized or empty filter means no name filtering, so both lists are copied as they
// are.
if (_extlist==null || _extlist.IsInitialized()==anywheresoftware.b4a.keywords.Common.False || _extlist.getSize()==0) { 
{
final int step8 = 1;
final int limit8 = (int) (_fnames.getSize()-1);
_i = (int) (0) ;
for (;(step8 > 0 && _i <= limit8) || (step8 < 0 && _i >= limit8) ;_i = ((int)(0 + _i + step8))  ) {
_filteredfnames.Add(_fnames.Get(_i));
_fsizefiltpass.Add(_fsize.Get(_i));
 }
};
 }else {
_fname = "";
_fsizen = 0L;
{
final int step18 = 1;
final int limit18 = (int) (_fnames.getSize()-1);
_i = (int) (0) ;
for (;(step18 > 0 && _i <= limit18) || (step18 < 0 && _i >= limit18) ;_i = ((int)(0 + _i + step18))  ) {
_fname = BA.ObjectToString(_fnames.Get(_i));
_fsizen = BA.ObjectToLongNumber(_fsize.Get(_i));
{
final int step22 = 1;
final int limit22 = (int) (_extlist.getSize()-1);
_j = (int) (0) ;
for (;(step22 > 0 && _j <= limit22) || (step22 < 0 && _j >= limit22) ;_j = ((int)(0 + _j + step22))  ) {
// Turn the wildcard filter (* and ?) into a regular expression
_pattern = BA.ObjectToString(_extlist.Get(_j)).replace(".","\\.").replace("*",".*").replace("?",".");
// The match is case sensitive. For example, "*.jpg" becomes ".*\.jpg", which matches "a.jpg" but
// not "a.JPG".
if (Regex.IsMatch(_pattern,_fname)==anywheresoftware.b4a.keywords.Common.True) { 
_filteredfnames.Add((Object)(_fname));
_fsizefiltpass.Add((Object)(_fsizen));
anywheresoftware.b4a.keywords.Common.Log("FilteredByExt:"+_fname);
// Stopping at the first matching pattern adds a file only once, even when several patterns match
// it.
if (true) break;
 };
 }
};
 }
};
 };
return "";
}
/**
 * Keeps the files whose size passes the comparison in fSizeOp against fFileSize in fFileUnit,
 * converted to bytes.
 */
public static String  _filtersizes(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.collections.List _fnames,anywheresoftware.b4a.objects.collections.List _fsize,com.talnorix.cloudpipes.dpservice._filtertype _taskfilter,anywheresoftware.b4a.objects.collections.List _fnamefiltered,anywheresoftware.b4a.objects.collections.List _fsizefiltered) throws Exception{
int _i = 0;
String _fname = "";
long _fsizen = 0L;
double _bsize = 0;
if (_fnames.IsInitialized()==anywheresoftware.b4a.keywords.Common.False || _fnames.getSize()==0) { 
return "";
 };
// Operation 0, or a unit of "null", turns size filtering off, and every name and size is copied
// across.
if ((_taskfilter.fSizeOp==0) || (_taskfilter.fFileUnit).equals("null")) { 
{
final int step4 = 1;
final int limit4 = (int) (_fnames.getSize()-1);
_i = (int) (0) ;
for (;(step4 > 0 && _i <= limit4) || (step4 < 0 && _i >= limit4) ;_i = ((int)(0 + _i + step4))  ) {
_fnamefiltered.Add(_fnames.Get(_i));
_fsizefiltered.Add(_fsize.Get(_i));
 }
};
return "";
 };
_fname = "";
_fsizen = 0L;
_bsize = 0;
// The limit is built as number plus unit and passed through _convfilesize. For example, 10 and
// "KB" give 10240 bytes.
_bsize = _convfilesize(_ba,BA.NumberToString(_taskfilter.fFileSize)+_taskfilter.fFileUnit);
{
final int step12 = -1;
final int limit12 = (int) (0);
// The loop runs from the last index down to 0, so kept files come out in reverse of their input
// order.
_i = (int) (_fnames.getSize()-1) ;
for (;(step12 > 0 && _i <= limit12) || (step12 < 0 && _i >= limit12) ;_i = ((int)(0 + _i + step12))  ) {
_fname = BA.ObjectToString(_fnames.Get(_i));
_fsizen = BA.ObjectToLongNumber(_fsize.Get(_i));
// The limit is cut to a long before the comparison, dropping any fraction of a byte.
if (_fsizecompare(_ba,_taskfilter.fSizeOp,(long) (_bsize),_fsizen)==anywheresoftware.b4a.keywords.Common.True) { 
anywheresoftware.b4a.keywords.Common.Log("FilteredBySize:"+_fname);
_fnamefiltered.Add((Object)(_fname));
_fsizefiltered.Add((Object)(_fsizen));
 };
 }
};
return "";
}
/**
 * Looks through the listing of f's parent folder stored in dropboxfiles.
 */
public static boolean  _findduplicated(anywheresoftware.b4a.BA _ba,com.talnorix.cloudpipes.main._filestructuretype _f) throws Exception{
// Returns true when the cached listing of f's parent folder holds a record with the same path and
// file name, compared without regard to case.
anywheresoftware.b4a.objects.collections.List _folderlist = null;
int _i = 0;
com.talnorix.cloudpipes.main._filestructuretype _nf = null;
_folderlist = new anywheresoftware.b4a.objects.collections.List();
// The listing is looked up under the same parent-path key that _parsemetadataresponse used when it
// stored it.
_folderlist.setObject((java.util.List)(_dropboxfiles.Get((Object)(_getparentpath(_ba,_f.Path)))));
{
final int step2 = 1;
final int limit2 = (int) (_folderlist.getSize()-1);
_i = (int) (0) ;
for (;(step2 > 0 && _i <= limit2) || (step2 < 0 && _i >= limit2) ;_i = ((int)(0 + _i + step2))  ) {
_nf = new com.talnorix.cloudpipes.main._filestructuretype();
_nf = (com.talnorix.cloudpipes.main._filestructuretype)(_folderlist.Get(_i));
// Path and Filename must both match, each compared in lower case.
if ((_f.Path.toLowerCase()).equals(_nf.Path.toLowerCase()) && (_f.Filename.toLowerCase()).equals(_nf.Filename.toLowerCase())) { 
return anywheresoftware.b4a.keywords.Common.True;
 };
 }
};
return anywheresoftware.b4a.keywords.Common.False;
}
/**
 * Decides whether file size _fsizef2 passes against limit _fsizef. Operation 0 always passes, 1
 * passes when the file is smaller, 2 when it is larger, and 3 when the sizes are equal. Any other
 * operation fails.
 */
public static boolean  _fsizecompare(anywheresoftware.b4a.BA _ba,int _operation,long _fsizef,long _fsizef2) throws Exception{
if (_operation==0) { 
return anywheresoftware.b4a.keywords.Common.True;
 };
if (_operation==1 && _fsizef2<_fsizef) { 
return anywheresoftware.b4a.keywords.Common.True;
 };
if (_operation==2 && _fsizef2>_fsizef) { 
return anywheresoftware.b4a.keywords.Common.True;
 };
if (_operation==3 && _fsizef2==_fsizef) { 
return anywheresoftware.b4a.keywords.Common.True;
 };
return false;
}
/**
 * Returns the text after the last dot, in lower case. With no dot, lastIndexOf gives -1, so the
 * whole name is returned in lower case.
 */
public static String  _getfileext(anywheresoftware.b4a.BA _ba,String _f) throws Exception{
return _f.substring((int) (_f.lastIndexOf(".")+1)).toLowerCase();
}
/**
 * Returns the text after the last "/"; "/a/b.txt" gives "b.txt". A path with no slash is returned
 * whole.
 */
public static String  _getfilename(anywheresoftware.b4a.BA _ba,String _path) throws Exception{
return _path.substring((int) (_path.lastIndexOf("/")+1));
}
/**
 * Passes a path to the metadata service through its shared fields, which are set before the
 * service is started.
 */
public static String  _getmetadata(anywheresoftware.b4a.BA _ba,String _url2) throws Exception{
mostCurrent._metadataservice._tempfoldermetadata = anywheresoftware.b4a.keywords.Common.File.getDirInternal();
mostCurrent._metadataservice._metadataurl = _url2;
anywheresoftware.b4a.keywords.Common.StartService(_ba,(Object)(com.talnorix.cloudpipes.metadataservice.getObject()));
return "";
}
/**
 * Returns the folder that holds a path. "/a/b.txt" gives "/a", and "/a" gives "/" because a slash
 * at index 0 keeps one character.
 */
public static String  _getparentpath(anywheresoftware.b4a.BA _ba,String _path) throws Exception{
String _parentpath = "";
String _ppath = "";
int _lastslash = 0;
_parentpath = "";
// The root and the empty string are both treated as the root.
if ((_path).equals("/") || (_path).equals("")) { 
_parentpath = "/";
 }else {
_lastslash = _path.lastIndexOf("/");
_ppath = _path;
if (_lastslash==_path.length()-1) { 
_ppath = _path.substring((int) (0),(int) (_lastslash));
 };
_parentpath = _ppath.substring((int) (0),(int) (_lastslash==0?1:_lastslash));
 };
return _parentpath;
}
/**
 * Queues a share task to run at once, with the share URL as its source and a "sharelink" file in
 * the default external folder as its destination. The progress dialog can be canceled.
 */
public static String  _getsharelink(anywheresoftware.b4a.BA _ba,String _path) throws Exception{
String _u = "";
anywheresoftware.b4a.keywords.Common.ProgressDialogShow2(_ba,"Getting shareable link...",anywheresoftware.b4a.keywords.Common.True);
_u = "";
_u = _sharelink+mostCurrent._httputils._encodeparam(_ba,_path);
_createtask(_ba,_c_share,anywheresoftware.b4a.keywords.Common.DateTime.getNow(),"Immediate",_u,anywheresoftware.b4a.keywords.Common.File.Combine(anywheresoftware.b4a.keywords.Common.File.getDirDefaultExternal(),"sharelink"),"");
return "";
}
/**
 * Copies the downloaded stream to a file in the external root, named after _downloadedfile. The
 * False flag means an existing file of that name is overwritten, not appended to.
 */
public static String  _handledownloadfileresult(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _downloadedbytesstream) throws Exception{
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _out = null;
_out = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
_out = anywheresoftware.b4a.keywords.Common.File.OpenOutput(anywheresoftware.b4a.keywords.Common.File.getDirRootExternal(),_downloadedfile.Filename,anywheresoftware.b4a.keywords.Common.False);
anywheresoftware.b4a.keywords.Common.File.Copy2((java.io.InputStream)(_downloadedbytesstream.getObject()),(java.io.OutputStream)(_out.getObject()));
_out.Close();
anywheresoftware.b4a.keywords.Common.ToastMessageShow(_downloadedfile.Filename+" downloaded successfully.",anywheresoftware.b4a.keywords.Common.True);
return "";
}
public static String  _handleuploadfileresult(anywheresoftware.b4a.BA _ba) throws Exception{
anywheresoftware.b4a.keywords.Common.ToastMessageShow("File uploaded successfully.",anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * Restores a saved login from token.txt when the file exists. Otherwise it asks the login module
 * to show the login screen.
 */
public static String  _loadtokenkey(anywheresoftware.b4a.BA _ba) throws Exception{
anywheresoftware.b4a.objects.collections.List _l = null;
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"token.txt")==anywheresoftware.b4a.keywords.Common.True) { 
_l = new anywheresoftware.b4a.objects.collections.List();
_l = anywheresoftware.b4a.keywords.Common.File.ReadList(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"token.txt");
_token = "";
_token = BA.ObjectToString(_l.Get((int) (0)));
_tokensecret = BA.ObjectToString(_l.Get((int) (1)));
// The OAuth object is given the app key only once, and the token and secret are then set on it
// each time this runs.
if (mostCurrent._dpservice._oauth.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._dpservice._oauth.Initialize(_developerkey,_developersecret);
 };
mostCurrent._dpservice._oauth.SetTokenWithSecret(_token,_tokensecret);
_callbackjobdonesub = "JobDone";
_callbackurldonesub = "JobDone";
_loginrequired = anywheresoftware.b4a.keywords.Common.False;
 }else {
// The call is sent by name to the module in _loginmaster.
anywheresoftware.b4a.keywords.Common.CallSubNew(_ba,_loginmaster,"ShowLoginActivity");
 };
return "";
}
/**
 * Builds the token request URL with the URL-encoded email and password, and queues it as an
 * immediate token task whose destination is the internal folder.
 */
public static String  _login(anywheresoftware.b4a.BA _ba,String _username,String _password) throws Exception{
String _quex = "";
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _out1 = null;
anywheresoftware.b4a.keywords.Common.ProgressDialogShow2(_ba,"Authenticating...",anywheresoftware.b4a.keywords.Common.False);
_quex = "";
_quex = _tokenlink+"email="+mostCurrent._httputils._encodeurl(_ba,_username)+"&password="+mostCurrent._httputils._encodeurl(_ba,_password);
_out1 = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
// Opening "token" with append set to False and closing it at once leaves an empty file.
_out1 = anywheresoftware.b4a.keywords.Common.File.OpenOutput(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"token",anywheresoftware.b4a.keywords.Common.False);
_out1.Close();
_createtask(_ba,_c_token,anywheresoftware.b4a.keywords.Common.DateTime.getNow(),"Immediate",_quex,anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"");
return "";
}
/**
 * Turns a metadata JSON response into file records for one folder, stores them in dropboxfiles
 * under that folder's path, and returns the raw "contents" list. With _getdirs true, it also
 * requests metadata for each subfolder.
 */
public static anywheresoftware.b4a.objects.collections.List  _parsemetadataresponse(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.collections.Map _jsonresult,boolean _getdirs) throws Exception{
anywheresoftware.b4a.objects.collections.List _contents = null;
String _path = "";
int _i = 0;
anywheresoftware.b4a.objects.collections.Map _item = null;
com.talnorix.cloudpipes.main._filestructuretype _f1 = null;
anywheresoftware.b4a.objects.collections.List _dir = null;
_contents = new anywheresoftware.b4a.objects.collections.List();
_path = "";
_path = BA.ObjectToString(_jsonresult.Get((Object)("path")));
_contents.setObject((java.util.List)(_jsonresult.Get((Object)("contents"))));
_i = 0;
_item = new anywheresoftware.b4a.objects.collections.Map();
_dir = new anywheresoftware.b4a.objects.collections.List();
_dir.Initialize();
// Folders are listed first, then files
{
final int step7 = 1;
final int limit7 = (int) (_contents.getSize()-1);
_i = (int) (0) ;
for (;(step7 > 0 && _i <= limit7) || (step7 < 0 && _i >= limit7) ;_i = ((int)(0 + _i + step7))  ) {
_item.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_contents.Get(_i)));
// First pass: only folders are added here, so folders come before files in the stored list.
if ((_item.Get((Object)("is_dir"))).equals((Object)(anywheresoftware.b4a.keywords.Common.True))) { 
_f1 = new com.talnorix.cloudpipes.main._filestructuretype();
_f1 = _assigntofilestructure(_ba,_item);
_dir.Add((Object)(_f1));
if (_getdirs==anywheresoftware.b4a.keywords.Common.True) { 
_getmetadata(_ba,_f1.Path);
 };
 };
 }
};
{
final int step22 = 1;
final int limit22 = (int) (_contents.getSize()-1);
_i = (int) (0) ;
for (;(step22 > 0 && _i <= limit22) || (step22 < 0 && _i >= limit22) ;_i = ((int)(0 + _i + step22))  ) {
_item.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_contents.Get(_i)));
// Second pass: files are added after all folders, keeping their order from the response.
if ((_item.Get((Object)("is_dir"))).equals((Object)(anywheresoftware.b4a.keywords.Common.False))) { 
_f1 = new com.talnorix.cloudpipes.main._filestructuretype();
_f1 = _assigntofilestructure(_ba,_item);
_dir.Add((Object)(_f1));
 };
 }
};
// An empty path in the response is stored under "/", so the key matches the root result of
// _getparentpath.
if ((_path).equals("")) { 
_path = "/";};
// An earlier listing of the same folder is replaced.
_dropboxfiles.Put((Object)(_path),(Object)(_dir.getObject()));
return _contents;
}
/**
 * Sets every global to its starting value. It must run before the link fields or task codes are
 * read.
 */
public static String  _process_globals() throws Exception{
_developerkey = "";
_developersecret = "";
_token = "";
_tokensecret = "";
_developerkey = "YOUR_DROPBOX_APP_KEY";
_developersecret = "YOUR_DROPBOX_APP_SECRET";
_tokenlink = "";
_infolink = "";
_metadatalink = "";
_downloadfilelink = "";
_uploadlink = "";
// The JVM property cloudpipes.dropbox (a base URL such as http://127.0.0.1:PORT) replaces both Dropbox hosts.
String _api = System.getProperty("cloudpipes.dropbox", "https://api.dropbox.com");
// Both hosts fall back to the same property value, so one local server can answer both API calls
// and content calls.
String _content = System.getProperty("cloudpipes.dropbox", "https://api-content.dropbox.com");
_tokenlink = _api+"/1/token?";
_infolink = _api+"/1/account/info";
_metadatalink = _api+"/1/metadata/dropbox";
_downloadfilelink = _content+"/1/files/dropbox";
_uploadlink = _content+"/1/files/dropbox";
_putfilelink = "";
_putfilelink = _content+"/1/files_put/dropbox";
_copylink = "";
_createfolderlink = "";
_deletelink = "";
_movelink = "";
_sharelink = "";
_copylink = _api+"/1/fileops/copy";
_createfolderlink = _api+"/1/fileops/create_folder";
_deletelink = _api+"/1/fileops/delete";
_movelink = _api+"/1/fileops/move";
_sharelink = _api+"/1/shares/dropbox";
// Each of these codes must stay distinct, because a queued task is recognized by its TaskType.
_c_upload = (int) (0);
_c_upload = (int) (0);
_c_download = (int) (1);
_c_download = (int) (1);
_c_metadata = (int) (2);
_c_metadata = (int) (2);
_c_token = (int) (3);
_c_token = (int) (3);
_c_new_folder = (int) (4);
_c_new_folder = (int) (4);
_c_delete = (int) (5);
_c_delete = (int) (5);
_c_share = (int) (6);
_loginrequired = false;
// Login is marked as required until _loadtokenkey finds a saved token.
_loginrequired = anywheresoftware.b4a.keywords.Common.True;
_dropboxfiles = new anywheresoftware.b4a.objects.collections.Map();
_downloadedfile = new com.talnorix.cloudpipes.main._filestructuretype();
_callbackactivity = "";
_callbackjobdonesub = "";
_callbackurldonesub = "";
_droppipes = new anywheresoftware.b4a.objects.collections.List();
_loginmaster = "";
_loginmaster = "Main";
return "";
}
/**
 * Queues a task for each pipe that is due, enabled, and not manual (ScheduleType 3). Duplicate
 * queueing is avoided inside _createpipetask.
 */
public static String  _processpipeque(anywheresoftware.b4a.BA _ba) throws Exception{
com.talnorix.cloudpipes.dpservice._pipetype _p = null;
int _i = 0;
mostCurrent._filehelper._debuglogger(_ba,"DroppipesInitialised:"+BA.ObjectToString(_droppipes.IsInitialized()),"scheduler");
if (_droppipes.IsInitialized()==anywheresoftware.b4a.keywords.Common.True) { 
{
final int step3 = 1;
final int limit3 = (int) (_droppipes.getSize()-1);
_i = (int) (0) ;
for (;(step3 > 0 && _i <= limit3) || (step3 < 0 && _i >= limit3) ;_i = ((int)(0 + _i + step3))  ) {
_p = new com.talnorix.cloudpipes.dpservice._pipetype();
_p = (com.talnorix.cloudpipes.dpservice._pipetype)(_droppipes.Get(_i));
// The due test compares the current time with NextRunTime minus GetSecond of that time.
if ((anywheresoftware.b4a.keywords.Common.DateTime.getNow()>=_p.NextRunTime-anywheresoftware.b4a.keywords.Common.DateTime.GetSecond(_p.NextRunTime)) && _p.Disabled==anywheresoftware.b4a.keywords.Common.False && _p.ScheduleType!=3) { 
_createpipetask(_ba,_p);
// LastRunAt is stamped now, and the next _schedulepipe call works from it.
_p.LastRunAt = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
 }
};
 };
 };
return "";
}
/**
 * Sets p.NextRunTime from its schedule type. Type 0 is a fixed interval after the last run, type 1
 * is daily at a time of day, type 2 is weekly on a day and time, and type 3 is manual and leaves
 * NextRunTime unchanged. Times are in milliseconds.
 */
public static String  _schedulepipe(anywheresoftware.b4a.BA _ba,com.talnorix.cloudpipes.dpservice._pipetype _p) throws Exception{
long _newrunat = 0L;
long _lastrunat = 0L;
long _todaystart = 0L;
long _elapsed = 0L;
long _interval = 0L;
long _time = 0L;
long _daybase = 0L;
int _daynr = 0;
long _daysto = 0L;
_newrunat = 0L;
_lastrunat = 0L;
_lastrunat = _p.LastRunAt;
// A pipe that has never run counts from now.
if (_p.LastRunAt==0) { 
_lastrunat = anywheresoftware.b4a.keywords.Common.DateTime.getNow();};
// Start of today and the time passed since then
_todaystart = (long) (anywheresoftware.b4a.keywords.Common.DateTime.DateParse(anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow())));
// Milliseconds since midnight today; for example, 10:00 gives 36,000,000.
_elapsed = (long) (anywheresoftware.b4a.keywords.Common.DateTime.getNow()-_todaystart);
if (_p.ScheduleType==0) { 
// Interval in minutes; Type0HrMin 0 means the interval is given in hours
_interval = _p.Type0Hrs;
// For example, Type0Hrs 2 with Type0HrMin 0 gives 120 minutes, which is 7,200,000 ms after the
// last run.
if (_p.Type0HrMin==0) { 
_interval = _p.Type0Hrs*60;
 };
_newrunat = (long) (_lastrunat+_interval*60*1000);
 }else if(_p.ScheduleType==1) { 
anywheresoftware.b4a.keywords.Common.Log("Pipe1.type1time: "+BA.NumberToString(_p.Type1Time));
_time = 0L;
_time = _p.Type1Time;
// The midnight that starts the last run's day, used to tell whether the pipe already ran today.
_daybase = (long) (anywheresoftware.b4a.keywords.Common.DateTime.DateParse(anywheresoftware.b4a.keywords.Common.DateTime.Date(_lastrunat)));
// For example, Type1Time 28,800,000 (08:00) at 10:00 has already passed, so a pipe that has never
// run is set to 08:00 tomorrow.
if (_p.LastRunAt==0) { 
if (_time>_elapsed) { 
_newrunat = (long) (_time+_todaystart);
 }else {
_newrunat = (long) (_time+(_todaystart+86400000L));
 };
 }else {
// If the last run was on an earlier day, today's time is used even if it has passed, and the pipe
// becomes due at once.
if (_daybase<_todaystart) { 
_newrunat = (long) (_time+_todaystart);
 }else {
_newrunat = (long) (_time+(_todaystart+86400000L));
 };
 };
 }else if(_p.ScheduleType==2) { 
_time = 0L;
_time = _p.Type2Time;
_daynr = 0;
// GetDayOfWeek counts Sunday as 1, so Type2Day counts Sunday as 0. For example, on a Wednesday
// (4), day 1 gives 1 - 3 = -2, and adding 7 gives 5 days ahead.
_daynr = (int) (_p.Type2Day-(anywheresoftware.b4a.keywords.Common.DateTime.GetDayOfWeek(anywheresoftware.b4a.keywords.Common.DateTime.getNow())-1));
// On the same weekday, a time that has already passed moves the run a full week ahead.
if (_daynr==0) { 
if (_time<=_elapsed) { 
_daynr = (int) (_daynr+7);
 };
 }else if(_daynr<0) { 
_daynr = (int) (_daynr+7);
 };
_daysto = (long) (_daynr);
// Days ahead times 86,400,000 ms, plus today's midnight, plus the time of day.
_newrunat = (long) (_time+(_todaystart+_daysto*86400000L));
anywheresoftware.b4a.keywords.Common.Log("DayBase: "+anywheresoftware.b4a.keywords.Common.DateTime.Date((long) (0)));
anywheresoftware.b4a.keywords.Common.Log("DaysTo: "+BA.NumberToString(_daynr));
 }else if(_p.ScheduleType==3) { 
anywheresoftware.b4a.keywords.Common.Log("Manual executing pipe");
// Returning here leaves the earlier NextRunTime in place.
return "";
 };
// A schedule type other than 0 to 3 stores 0 here.
_p.NextRunTime = _newrunat;
anywheresoftware.b4a.keywords.Common.Log("NextRunTime: Date:"+anywheresoftware.b4a.keywords.Common.DateTime.Date(_newrunat)+"Time:"+anywheresoftware.b4a.keywords.Common.DateTime.Time(_newrunat));
mostCurrent._filehelper._debuglogger(_ba,"Schedule Pipe:"+_p.Name+" NextRunTime: Date:"+anywheresoftware.b4a.keywords.Common.DateTime.Date(_newrunat)+"Time:"+anywheresoftware.b4a.keywords.Common.DateTime.Time(_newrunat),"scheduler");
return "";
}
/**
 * Reschedules every enabled pipe and sets an alarm for dpservice at the earliest next run time
 * found. No alarm is set when every time found is 0.
 */
public static String  _schedulepipes(anywheresoftware.b4a.BA _ba) throws Exception{
int _i = 0;
com.talnorix.cloudpipes.dpservice._pipetype _p = null;
long _closesttime = 0L;
_i = 0;
_p = new com.talnorix.cloudpipes.dpservice._pipetype();
_closesttime = 0L;
{
final int step5 = 1;
final int limit5 = (int) (_droppipes.getSize()-1);
_i = (int) (0) ;
for (;(step5 > 0 && _i <= limit5) || (step5 < 0 && _i >= limit5) ;_i = ((int)(0 + _i + step5))  ) {
_p = (com.talnorix.cloudpipes.dpservice._pipetype)(_droppipes.Get(_i));
if (_p.Disabled==anywheresoftware.b4a.keywords.Common.True) { 
continue;
 };
_schedulepipe(_ba,_p);
// The first time found seeds the minimum, and a seed of 0 is replaced by the next pipe's time.
if (_closesttime==0) { 
_closesttime = _p.NextRunTime;};
// Times of 0 are never taken as the minimum.
if (_p.NextRunTime!=0 && _p.NextRunTime<_closesttime) { 
_closesttime = _p.NextRunTime;};
 }
};
if (_closesttime!=0) { 
anywheresoftware.b4a.keywords.Common.Log("Service scheduled for: "+anywheresoftware.b4a.keywords.Common.DateTime.Time(_closesttime));
mostCurrent._filehelper._debuglogger(_ba,"Service scheduled for: "+anywheresoftware.b4a.keywords.Common.DateTime.Date(_closesttime)+" "+anywheresoftware.b4a.keywords.Common.DateTime.Time(_closesttime),"scheduler");
// True means this alarm may wake the device, unlike the one set in _createtask.
anywheresoftware.b4a.keywords.Common.StartServiceAt(_ba,(Object)("dpservice"),_closesttime,anywheresoftware.b4a.keywords.Common.True);
 };
return "";
}
/**
 * Resets dpservice to an idle state: an empty queue, a finished current task, cleared counters and
 * a stopped progress timer.
 */
public static String  _serviceinitialise(anywheresoftware.b4a.BA _ba) throws Exception{
mostCurrent._dpservice._currenttask.Initialize();
mostCurrent._dpservice._currenttask.Files.Initialize();
mostCurrent._dpservice._currenttask.Result.Initialize();
mostCurrent._dpservice._currenttask.ProcessingItem = 0;
mostCurrent._dpservice._currenttask.Completed = anywheresoftware.b4a.keywords.Common.True;
mostCurrent._dpservice._currenttask.Successful = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._dpservice._currenttask.TaskSourcePath = "";
mostCurrent._dpservice._currenttask.Pipe = "";
mostCurrent._dpservice._totalqueitems = (int) (0);
mostCurrent._dpservice._taskitems.Initialize();
mostCurrent._dpservice._subtli = (int) (0);
mostCurrent._dpservice._subtlioffset = (int) (0);
mostCurrent._dpservice._retryattempts = (int) (0);
mostCurrent._dpservice._tmrprogress.setEnabled(anywheresoftware.b4a.keywords.Common.False);
// Canceling notification 1 is allowed to fail. The exception is stored as the last exception, and
// the reset goes on.
try {
mostCurrent._dpservice._notif.Cancel((int) (1));
 } 
       catch (Exception e) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e); };
return "";
}
/**
 * This method does nothing and always returns an empty string.
 */
public static String  _uploadfile(anywheresoftware.b4a.BA _ba) throws Exception{
return "";
}
}
