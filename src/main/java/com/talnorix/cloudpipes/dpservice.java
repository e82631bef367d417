package com.talnorix.cloudpipes;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.http.HttpClientWrapper;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.NotificationWrapper;
import anywheresoftware.b4a.objects.OAuth;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.JSONParser;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4a.randomaccessfile.CountingStreams;

import java.lang.reflect.Method;

public class dpservice extends Service {
	/**
	 * Forwards every broadcast it receives to dpservice as a service start, so scheduled or
	 * external triggers reach handleStart in the same way as direct starts.
	 */
	public static class dpservice_BR extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Intent in = new Intent(context, dpservice.class);
			// The original broadcast travels as a parcelable extra under "b4a_internal_intent";
			// handleStart unwraps it so service_start sees the broadcast intent rather than this
			// forwarding one.
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			context.startService(in);
		}

	}
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while a service instance is
     * alive.
     */
    static dpservice mostCurrent;
	/**
	 * Created on the first onCreate of the process and kept across later service restarts; the
	 * null check in onCreate relies on this, so process globals and sub lookup run once per
	 * process.
	 */
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return dpservice.class;
	}
	@Override
	public void onCreate() {
        mostCurrent = this;
		if (processBA == null) {
			processBA = new BA(this, null, null, "com.talnorix.cloudpipes", "com.talnorix.cloudpipes.dpservice");
			try {
                // Process globals are initialised through the main class, looked up by package
                // name with reflection; any failure becomes a RuntimeException so the service
                // never runs with uninitialised statics.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
				throw new RuntimeException(e);
			}
			// Registers this class's subs by name, which lets handleStart look up "service_start"
			// in htSubs and lets raiseEvent find service_create and service_destroy.
			processBA.loadHtSubs(getClass());
            ServiceHelper.init();
        }
        // Each new service instance gets its own ServiceHelper and rebinds processBA to itself,
        // because processBA outlives any single instance.
        _service = new ServiceHelper(this);
        processBA.service = this;
        processBA.setActivityPaused(false);
        if (BA.shellMode) {
			processBA.raiseEvent2(null, true, "CREATE", true, "com.talnorix.cloudpipes.dpservice", processBA, _service);
		}
        BA.LogInfo("** Service (dpservice) Create **");
        // Raised last, after processBA.service is bound and the context is marked active, so
        // _service_create runs with the instance fully attached.
        processBA.raiseEvent(null, "service_create");
	}
	@Override
	public void onStart(Intent intent, int startId) {
		handleStart(intent);
    }
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
    	handleStart(intent);
        // With START_NOT_STICKY the system does not restart the service after the process is
        // killed; queued work resumes only when something starts the service again.
        return Service.START_NOT_STICKY;
    }
	/**
	 * Passes an IntentWrapper to service_start only when that sub declares parameters; a null
	 * start intent leaves the wrapper uninitialised, and a forwarded broadcast is replaced by the
	 * intent it carried.
	 */
	private void handleStart(Intent intent) {
	    BA.LogInfo("** Service (dpservice) Start **");
	    Method startEvent = processBA.htSubs.get("service_start");
	    if (startEvent != null) {
	    	if (startEvent.getParameterTypes().length > 0) {
	    		IntentWrapper iw = new IntentWrapper();
	    		if (intent != null) {
	    			if (intent.hasExtra("b4a_internal_intent"))
	    				iw.setObject((Intent) intent.getParcelableExtra("b4a_internal_intent"));
	        		else
	        			iw.setObject(intent);
	    		}
	    		processBA.raiseEvent(null, "service_start", iw);
	    	} else {
	    		processBA.raiseEvent(null, "service_start");
	    	}
	    }
    }

	@Override
	public void onDestroy() {
        BA.LogInfo("** Service (dpservice) Destroy **");
    	// service_destroy is raised before processBA.service is cleared, so the handler still runs
    	// with the instance attached.
    	processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
    }

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service: binding is not supported, so clients cannot obtain an IBinder.
		return null;
	}
public static class _fileio{
public boolean IsInitialized;
public String Dir;
public String Filename;
public void Initialize() {
IsInitialized = true;
Dir = "";
Filename = "";
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
/**
 * State of a remote folder listing. Urls is a work list of remote paths, ProcessingItem points to
 * the next one to request, and TotalItems grows as subfolders are found. Files collects file
 * entries, and PostProcess names the step Process_Next_Task runs once every URL is listed.
 */
public static class _metadatatasktype{
public boolean IsInitialized;
public int Index;
public List Urls;
public boolean Active;
public boolean Successful;
public int ProcessingItem;
public int TotalItems;
public _filtertype Filter;
public List Files;
public String PostProcess;
public void Initialize() {
IsInitialized = true;
Index = 0;
Urls = new List();
Active = false;
Successful = false;
ProcessingItem = 0;
TotalItems = 0;
Filter = new _filtertype();
Files = new List();
PostProcess = "";
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
/**
 * A configured pipe. Of its fields, this service reads Operation, TaskType and Callback, and
 * writes Completed, LastRunAt and Successful after a run; the schedule fields are only carried
 * here.
 */
public static class _pipetype{
public boolean IsInitialized;
public int Index;
public String Name;
public long NextRunTime;
public int TaskType;
public String SourcePath;
public String DestPath;
public boolean Copy;
public String Operation;
public _filtertype Filter;
public int ScheduleType;
public int Type0Hrs;
public int Type0HrMin;
public long Type1Time;
public int Type2Day;
public long Type2Time;
public long TaskStartTime;
public long RepeatTime;
public boolean Scheduled;
public boolean Active;
public boolean Completed;
public long LastRunAt;
public boolean Successful;
public String Callback;
public String Advanced;
public String AdvancedH;
public boolean Disabled;
public void Initialize() {
IsInitialized = true;
Index = 0;
Name = "";
NextRunTime = 0L;
TaskType = 0;
SourcePath = "";
DestPath = "";
Copy = false;
Operation = "";
Filter = new _filtertype();
ScheduleType = 0;
Type0Hrs = 0;
Type0HrMin = 0;
Type1Time = 0L;
Type2Day = 0;
Type2Time = 0L;
TaskStartTime = 0L;
RepeatTime = 0L;
Scheduled = false;
Active = false;
Completed = false;
LastRunAt = 0L;
Successful = false;
Callback = "";
Advanced = "";
AdvancedH = "";
Disabled = false;
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
/**
 * The task being executed. Files is the ordered list of items (URLs or local paths), FileSizes
 * runs parallel to it, and Result gets one code per processed item (0 for success). ProcessingItem
 * indexes Files and is complete once it reaches Files' size.
 */
public static class _currenttasktype{
public boolean IsInitialized;
public int TaskType;
public String Pipe;
public String Immediate;
public List Files;
public List FileSizes;
public List Result;
public String DestPath;
public int ProcessingItem;
public boolean Move;
public String Operation;
public long FileProgress;
public long TotalProgress;
public long TotalSize;
public boolean Completed;
public boolean Successful;
public _filtertype TaskFilter;
public String TaskSourcePath;
public String TaskRootPath;
public String Advanced;
public void Initialize() {
IsInitialized = true;
TaskType = 0;
Pipe = "";
Immediate = "";
Files = new List();
FileSizes = new List();
Result = new List();
DestPath = "";
ProcessingItem = 0;
Move = false;
Operation = "";
FileProgress = 0L;
TotalProgress = 0L;
TotalSize = 0L;
Completed = false;
Successful = false;
TaskFilter = new _filtertype();
TaskSourcePath = "";
TaskRootPath = "";
Advanced = "";
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
/**
 * A queued request. TaskCommand starts with the copy or move verb and may carry parenthesised
 * options such as Recurse, Flatten, ContentsOnly, preprointent and preprodie, which _expandtask
 * and _findandexecuteprepro parse.
 */
public static class _taskitemtype{
public boolean IsInitialized;
public int TaskType;
public String Pipe;
public long ScheduledTime;
public String DestPath;
public String SourcePath;
public String RootPath;
public String Operation;
public String TaskCommand;
public _filtertype Filter;
public boolean Qued;
public int QueIndex;
public boolean Processing;
public void Initialize() {
IsInitialized = true;
TaskType = 0;
Pipe = "";
ScheduledTime = 0L;
DestPath = "";
SourcePath = "";
RootPath = "";
Operation = "";
TaskCommand = "";
Filter = new _filtertype();
Qued = false;
QueIndex = 0;
Processing = false;
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
/**
 * Name patterns plus a size threshold, unit and comparison code, passed to db._applyfilters to
 * pick which listed files join a task.
 */
public static class _filtertype{
public boolean IsInitialized;
public List fNameFilter;
public int fFileSize;
public String fFileUnit;
public int fSizeOp;
public void Initialize() {
IsInitialized = true;
fNameFilter = new List();
fFileSize = 0;
fFileUnit = "";
fSizeOp = 0;
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
public Common __c = null;
/**
 * Single HTTP client initialised with event prefix "hc", so its callbacks arrive at
 * _hc_responsesuccess and _hc_responseerror; the task id sent with each request is the current
 * ProcessingItem.
 */
public static HttpClientWrapper _hc = null;
public static byte[] _postbytes = null;
/**
 * Wraps the upload file stream; its byte count divided by _uploadlength gives the upload
 * percentage in _tmrprogress_tick and FileDone in the transfer list.
 */
public static CountingStreams.CountingInput _postinputstream = null;
public static int _postlength = 0;
/**
 * Counts bytes written by the asynchronous download; its count divided by _downloadlength gives
 * the download percentage.
 */
public static CountingStreams.CountingOutput _downloadstream = null;
public static int _downloadlength = 0;
public static int _downloadlengthtotal = 0;
public static int _uploadlength = 0;
public static int _uploadlengthtotal = 0;
public static Timer _tmrprogress = null;
public static Timer _tmrdelaycall = null;
/**
 * Name of the sub the delay timer will call; a second _calldelaystart before the tick overwrites
 * it, so only the latest request runs.
 */
public static String _delaycall = "";
public static NotificationWrapper _notif = null;
public static boolean _hcisinitialized = false;
public static OAuth _oauth = null;
public static String _tempfolder = "";
/**
 * Kept equal to the size of _taskitems by the code that queues items; Process_Que only reads item
 * 0 and removes it, decrementing this count.
 */
public static int _totalqueitems = 0;
public static List _taskitems = null;
public static dpservice._currenttasktype _currenttask = null;
public static dpservice._metadatatasktype _metadatatask = null;
public static boolean _firsttime = false;
/**
 * Module and sub notified with true when a metadata listing starts and with false when it ends or
 * fails.
 */
public static String _mdt_callbacksub = "";
public static String _mdt_callbackmodule = "";
public static String _boundary = "";
public static boolean _post = false;
public static boolean _isrunning = false;
public static List _transferlist = null;
/**
 * Transfer-list group of the current task; _postprocesscurrenttask sets it to the group count
 * after uploads and downloads, so the next task's group is the new one.
 */
public static int _transferlistindex = 0;
/**
 * Zero-based position of the file being processed among the visible children of the group; child
 * Index values are one-based, so lookups use _subtli+1.
 */
public static int _subtli = 0;
/**
 * Number of leading create_folder items in Files. Those get no transfer-list child but still have
 * Result codes, so Result lookups add this offset.
 */
public static int _subtlioffset = 0;
/**
 * Maps each source (remote URL or local path) to its destination; rebuilt per task and read when
 * requests and transfer-list entries are made.
 */
public static Map _destlist = null;
/**
 * Consecutive retries of the current failure; reset to 0 on any successful stream or when
 * _retrylimit is reached.
 */
public static int _retryattempts = 0;
public static int _retrylimit = 0;
/**
 * Intent action started once after an Immediate task ends, then cleared so it fires once.
 */
public static String _callback = "";
public main _main = null;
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
/**
 * Ends the current download item without transfer: records the result code, creates the
 * transfer-list group if it does not exist yet, stamps the child with the message, advances
 * ProcessingItem and schedules Process_Next_Task through the delay timer, so the caller's stack
 * unwinds before the next request.
 */
public static String  _abortdownload(String _strerrordesc,int _result) throws Exception{
_currenttask.Result.Add((Object)(_result));
_updatefiletransfers((int) (0));
_setsftstatus(_strerrordesc);
_currenttask.ProcessingItem = (int) (_currenttask.ProcessingItem+1);
_calldelaystart("Process_Next_Task");
return "";
}
/**
 * Same as _abortdownload for uploads, except it first closes the counting input and stops the
 * progress timer; the caller has already created the transfer-list group.
 */
public static String  _abortupload(String _strerrordesc,int _result) throws Exception{
_postinputstream.Close();
_tmrprogress.setEnabled(false);
_currenttask.Result.Add((Object)(_result));
_setsftstatus(_strerrordesc);
_currenttask.ProcessingItem = (int) (_currenttask.ProcessingItem+1);
_calldelaystart("Process_Next_Task");
return "";
}
/**
 * Builds a one-file task for an "Immediate" queue item. The file size is taken from the cached
 * listing of the remote parent folder for downloads, and is 0 when that folder is not cached or
 * the file is missing; for uploads it is read from local storage.
 */
public static dpservice._currenttasktype  _assigncurrenttask(dpservice._taskitemtype _tsktemp) throws Exception{
dpservice._currenttasktype _newtask = null;
_newtask = new dpservice._currenttasktype();
_newtask.Initialize();
_newtask.Files.Initialize();
_newtask.FileSizes.Initialize();
_newtask.Result.Initialize();
_newtask.Completed = false;
_newtask.Pipe = _tsktemp.Pipe;
_newtask.ProcessingItem = (int) (0);
_newtask.Successful = true;
_newtask.TaskType = _tsktemp.TaskType;
_newtask.Files.Add((Object)(_tsktemp.SourcePath));
_newtask.DestPath = _tsktemp.DestPath;
_newtask.TaskSourcePath = _tsktemp.SourcePath;
_newtask.TaskFilter = _copyfilter(_tsktemp.Filter);
_newtask.TaskRootPath = _tsktemp.RootPath;
_newtask.Operation = _tsktemp.Operation;
// Download URLs carry db._downloadfilelink as a prefix; it is stripped so the path matches the
// keys and Path values of the cached listing.
if (_newtask.TaskType==db._c_download) {
// Look up the remote file size in the cached listing of its parent folder
List _parentpathlist = new List();
_parentpathlist.setObject((java.util.List)(db._dropboxfiles.Get((Object)(db._getparentpath(processBA,_tsktemp.SourcePath.replace(db._downloadfilelink,""))))));
long _sourcesize;
if (_parentpathlist.IsInitialized()) {
_sourcesize = 0L;
final int limit = _parentpathlist.getSize()-1;
// Scans the whole folder without stopping early, so if several entries had the same path the last
// one's size would be kept.
for (int i = 0; i <= limit; i++) {
main._filestructuretype _entry = (main._filestructuretype)(_parentpathlist.Get(i));
if ((_entry.Path).equals(_tsktemp.SourcePath.replace(db._downloadfilelink,""))) {
_sourcesize = (long) db._convfilesize(processBA,_entry.Filesize);
}
}
}else {
_sourcesize = 0L;
}
_newtask.FileSizes.Add((Object)(_sourcesize));
}else {
String _localpath = _tsktemp.SourcePath.replace(db._uploadlink,"");
_newtask.FileSizes.Add((Object)(File.Size(db._getparentpath(processBA,_localpath),db._getfilename(processBA,_localpath))));
}
// The destination map is reset to this single entry. Example: a download of link+"/a/b.txt" to
// "/sdcard/x" maps to "/sdcard/x/b.txt"; an upload maps straight to DestPath.
_destlist.Initialize();
if (_tsktemp.TaskType==db._c_download) {
_destlist.Put((Object)(_tsktemp.SourcePath),(Object)(_tsktemp.DestPath+"/"+db._getfilename(processBA,_tsktemp.SourcePath)));
}else {
_destlist.Put((Object)(_tsktemp.SourcePath),(Object)(_tsktemp.DestPath));
}
return _newtask;
}
/**
 * Calls a sub by name about 50 ms later through a one-shot timer; the callers use it instead of a
 * direct call so that the next request starts from a fresh stack.
 */
public static String  _calldelaystart(String _subname) throws Exception{
_delaycall = _subname;
_tmrdelaycall.Initialize(processBA,"tmrDelayCall",(long) (50));
_tmrdelaycall.setEnabled(true);
return "";
}
/**
 * Marks the task finished and failed by moving ProcessingItem to the end of Files, so the next
 * Process_Next_Task goes straight to completion; it also stops any running listing.
 */
public static String  _canceltask() throws Exception{
_currenttask.Completed = true;
_currenttask.ProcessingItem = _currenttask.Files.getSize();
_currenttask.Successful = false;
_metadatatask.Active = false;
_tmrprogress.setEnabled(false);
return "";
}
/**
 * Gives the task its own filter record, but the name-filter List object is shared with the source,
 * not duplicated.
 */
public static dpservice._filtertype  _copyfilter(dpservice._filtertype _src) throws Exception{
dpservice._filtertype _dst = null;
_dst = new dpservice._filtertype();
_dst.Initialize();
_dst.fFileSize = _src.fFileSize;
_dst.fFileUnit = _src.fFileUnit;
_dst.fNameFilter = _src.fNameFilter;
_dst.fSizeOp = _src.fSizeOp;
return _dst;
}
/**
 * Field-by-field copy of a queue item; Filter is not copied and stays the new default empty
 * filter.
 */
public static dpservice._taskitemtype  _copytask(dpservice._taskitemtype _src) throws Exception{
dpservice._taskitemtype _dst = null;
_dst = new dpservice._taskitemtype();
_dst.Initialize();
_dst.DestPath = _src.DestPath;
_dst.Pipe = _src.Pipe;
_dst.Processing = _src.Processing;
_dst.Qued = _src.Qued;
_dst.QueIndex = _src.QueIndex;
_dst.ScheduledTime = _src.ScheduledTime;
_dst.SourcePath = _src.SourcePath;
_dst.TaskCommand = _src.TaskCommand;
_dst.TaskType = _src.TaskType;
_dst.RootPath = _src.RootPath;
_dst.Operation = _src.Operation;
return _dst;
}
// Returns null when the file is unchanged and the download is skipped.
public static HttpClientWrapper.HttpUriRequestWrapper  _createdownloadrequest(String _strurl) throws Exception{
HttpClientWrapper.HttpUriRequestWrapper _req = null;
String _signurl = "";
synchelper._synctabletype _remotetable = null;
synchelper._synctabletype _localtable = null;
_req = new HttpClientWrapper.HttpUriRequestWrapper();
// The path without the download prefix is the key into both sync tables and is what gets
// URL-encoded below.
_signurl = _strurl.replace(db._downloadfilelink,"");
if (synchelper._isctpipe(processBA,_currenttask) && (_currenttask.Operation.equals("CopyRev") || _currenttask.Operation.equals("OneWaySync"))) {
_vlog(_signurl);
_remotetable = (synchelper._synctabletype)(synchelper._dl_sync_table.Get((Object)(_signurl)));
_localtable = (synchelper._synctabletype)(synchelper._new_dl_sync_table.Get((Object)(_signurl)));
// The download is skipped only when both tables have an entry for the path, the remote and local
// last-modified stamps match, and the local stamp is not the single space. Otherwise the file is
// fetched.
if (_remotetable!= null && _localtable!= null && _remotetable.remote_lm.equals(_localtable.remote_lm) && _remotetable.local_lm.equals(_localtable.local_lm) && !_remotetable.local_lm.equals(" ")) {
_vlog("No changes. No need to download");
// _abortdownload advances ProcessingItem and schedules the next step itself, so returning null
// tells Process_Next_Task not to execute anything.
_abortdownload("File is up to date",(int) (0));
return null;
}
}
_signurl = db._downloadfilelink+httputils._encodeparam(processBA,_signurl);
// Percentage 0 creates the transfer-list group for this task the first time a download request is
// built.
_updatefiletransfers((int) (0));
_req.InitializeGet(_signurl);
_vlog("OAuth Init:"+BA.ObjectToString(_oauth.IsInitialized()));
_vlog("OAuth link:"+_signurl);
_oauth.Sign(_req);
return _req;
}
/**
 * Resets the shared metadata task to a single URL. Because Active is set, the next
 * Process_Next_Task requests this listing instead of working on Files, and the PostProcess step
 * runs when the listing ends.
 */
public static String  _createmetadatatask(String _surl,dpservice._filtertype _ftr,String _postprocess) throws Exception{
_metadatatask.Initialize();
_metadatatask.Active = true;
_metadatatask.Files.Initialize();
_metadatatask.Urls.Initialize();
_metadatatask.ProcessingItem = (int) (0);
_metadatatask.TotalItems = (int) (1);
_metadatatask.Successful = false;
_metadatatask.Filter = _ftr;
_metadatatask.Urls.Add((Object)(_surl));
_metadatatask.PostProcess = _postprocess;
if (Common.SubExists(processBA,_mdt_callbackmodule,_mdt_callbacksub)) {
Common.CallSubNew2(processBA,_mdt_callbackmodule,_mdt_callbacksub,(Object)(true));
}
return "";
}
/**
 * Turns the finished listing into the current task's files. The destination map is built from the
 * full list before filtering, so it also covers files the filter drops. Only the filtered files
 * and sizes reach the task's Files and FileSizes.
 */
public static String  _expanddownloads() throws Exception{
List _filelist = null;
List _filesize = null;
main._filestructuretype _fileinfo = null;
_filelist = new List();
_filesize = new List();
_filelist.Initialize();
_filesize.Initialize();
_vlog("Initial File List created for Download:");
_vlog("=======================================");
final int limit = _metadatatask.Files.getSize()-1;
for (int i = 0; i <= limit; i++) {
_fileinfo = (main._filestructuretype)(_metadatatask.Files.Get(i));
_filelist.Add((Object)(db._downloadfilelink+_fileinfo.Path));
_filesize.Add((Object)(db._convfilesize(processBA,_fileinfo.Filesize)));
_vlog("File List:"+db._downloadfilelink+_fileinfo.Path+" ");
}
// Flatten puts every file directly under DestPath; ContentsOnly maps the source folder's contents
// into DestPath; otherwise they go under DestPath plus the source folder's name.
if (_currenttask.Advanced.contains("Flatten=True")) {
_vlog("Download Flattening");
_destlist = filehelper._flattendirectory(processBA,_filelist,_destlist,_currenttask.DestPath);
}else if(_currenttask.Advanced.contains("ContentsOnly=True")) {
_vlog("Download Destlist: ContentsOnly");
_destlist = filehelper._createdestlist(processBA,_filelist,_currenttask.TaskSourcePath,_currenttask.DestPath);
}else {
_vlog("Download Destlist");
_destlist = filehelper._createdestlist(processBA,_filelist,_currenttask.TaskSourcePath,File.Combine(_currenttask.DestPath,db._getfilename(processBA,_currenttask.TaskSourcePath)));
}
db._applyfilters(processBA,_filelist,_filesize,_metadatatask.Filter,_currenttask.Files,_currenttask.FileSizes);
// TotalSize is the sum of the filtered sizes and is the denominator of whole-task progress in
// _tmrprogress_tick.
_currenttask.TotalSize = filehelper._gettotalsize(processBA,_currenttask.FileSizes);
return "";
}
/**
 * Builds a task from a folder or pipe queue item. An upload walks the local folder now. A download
 * only clears the lists and starts a remote listing, whose result _expanddownloads later turns
 * into Files.
 */
public static dpservice._currenttasktype  _expandtask(dpservice._taskitemtype _tsktemp) throws Exception{
dpservice._currenttasktype _newtask = null;
List _filelist = null;
List _foldermap = null;
List _filesonly = null;
List _folderurls = null;
List _filesize = null;
List _filesnew = null;
List _fsizes = null;
_newtask = new dpservice._currenttasktype();
_newtask.Initialize();
_newtask.Files.Initialize();
_newtask.FileSizes.Initialize();
_newtask.Result.Initialize();
_newtask.Completed = false;
_newtask.Successful = true;
_newtask.ProcessingItem = (int) (0);
_newtask.DestPath = _tsktemp.DestPath;
// Any TaskCommand not starting with "copy" makes the task a move.
if (_tsktemp.TaskCommand.startsWith("copy")) {
_newtask.Move = false;
}else {
_newtask.Move = true;
}
_newtask.Operation = _tsktemp.Operation;
_newtask.FileProgress = (long) (0);
_newtask.TotalProgress = (long) (0);
_newtask.TaskType = _tsktemp.TaskType;
_newtask.Pipe = _tsktemp.Pipe;
_newtask.TaskFilter = _copyfilter(_tsktemp.Filter);
_newtask.TaskSourcePath = _tsktemp.SourcePath;
_newtask.TaskRootPath = _tsktemp.RootPath;
try {
// Advanced keeps everything from the first "(" on, e.g. "copy(Recurse=True)" gives
// "(Recurse=True)". With no "(", indexOf returns -1, substring throws, and the catch leaves
// Advanced empty.
_newtask.Advanced = _tsktemp.TaskCommand.substring(_tsktemp.TaskCommand.indexOf("("));
}
       catch (Exception e) {
			processBA.setLastException(e);
Common.Log(BA.ObjectToString(Common.LastException(processBA)));
_newtask.Advanced = "";
}
if (_newtask.TaskType==db._c_upload) {
// The pipe name gets "|" plus the source's last path part; later code splits on the first "|" to
// get the pipe name back.
_newtask.Pipe = _newtask.Pipe+"|"+db._getfilename(processBA,_tsktemp.SourcePath);
_vlog("Expanding Upload: "+_tsktemp.SourcePath);
if (File.IsDirectory(_tsktemp.SourcePath,"")) {
_newtask.Files.Initialize();
if (_newtask.Advanced.contains("Recurse=True")) {
_filelist = _generatefilelist(_tsktemp.SourcePath,db._getfilename(processBA,_tsktemp.SourcePath),true,(int) (0));
}else {
_filelist = _generatefilelist(_tsktemp.SourcePath,db._getfilename(processBA,_tsktemp.SourcePath),false,(int) (0));
}
_foldermap = new List();
_foldermap.Initialize();
// Directory entries are currently not added to the folder list
for (int i = 0; i <= _filelist.getSize()-1; i++) {
String _path = BA.ObjectToString(_filelist.Get(i));
if (File.IsDirectory(db._getparentpath(processBA,_path),db._getfilename(processBA,_path))) {
}
}
_filesonly = new List();
_filesonly.Initialize();
_destlist.Initialize();
_vlog("Files Hierarchy");
// Only regular files get destinations: the remote folder, with a bare "/" treated as empty, joined
// with the file's path relative to the source (ContentsOnly) or to the source's parent.
for (int i = 0; i <= _filelist.getSize()-1; i++) {
String _path = BA.ObjectToString(_filelist.Get(i));
if (!File.IsDirectory(db._getparentpath(processBA,_path),db._getfilename(processBA,_path))) {
_filesonly.Add((Object)(_path));
String _destfolder = _tsktemp.DestPath.replace(db._putfilelink,"");
if (_destfolder.equals("/")) {
_destfolder = "";
}
String _relpath;
if (_newtask.Advanced.contains("ContentsOnly=True")) {
// Example with source "/sdcard/Pics", file "/sdcard/Pics/a/b.jpg" and remote folder "/Backup":
// ContentsOnly gives "/Backup/a/b.jpg", otherwise the parent "/sdcard" is removed, giving
// "/Backup/Pics/a/b.jpg". replace removes every occurrence, not just a leading one.
_relpath = _path.replace(_tsktemp.SourcePath,"");
}else {
_relpath = _path.replace(db._getparentpath(processBA,_tsktemp.SourcePath),"");
}
if (_relpath.equals("/")) {
_relpath = "";
}
_destlist.Put((Object)(_path),(Object)(db._putfilelink+(_destfolder+_relpath)));
}
}
// Flatten replaces those mappings so every file sits directly in the destination folder.
if (_newtask.Advanced.contains("Flatten=True")) {
_destlist = filehelper._flattendirectory(processBA,_filesonly,_destlist,db._putfilelink+_tsktemp.DestPath);
}
String _rp = db._getparentpath(processBA,_tsktemp.SourcePath);
_folderurls = new List();
_folderurls.Initialize();
// Any folders in _foldermap would become create_folder URLs with size 0, placed ahead of the
// files; _updatefiletransfers relies on them coming first when it computes _subtlioffset.
for (int i = 0; i <= _foldermap.getSize()-1; i++) {
String _folder = BA.ObjectToString(_foldermap.Get(i));
String _destfolder = _tsktemp.DestPath.replace(db._putfilelink,"");
if (_destfolder.equals("/")) {
_destfolder = "";
}
String _folderurl = db._createfolderurl(processBA,_destfolder+_folder.replace(_rp,""));
_folderurls.Add((Object)(_folderurl));
_newtask.Files.Add((Object)(_folderurl));
_newtask.FileSizes.Add((Object)(0));
}
_filesize = new List();
_filesize.Initialize();
if (_filesonly.getSize()>0) {
for (int i = 0; i <= _filesonly.getSize()-1; i++) {
// Local sizes are narrowed to int before filtering.
_filesize.Add((Object)((int) File.Size(db._getparentpath(processBA,BA.ObjectToString(_filesonly.Get(i))),db._getfilename(processBA,BA.ObjectToString(_filesonly.Get(i))))));
}
}
_filesnew = new List();
_fsizes = new List();
_filesnew.Initialize();
_fsizes.Initialize();
db._applyfilters(processBA,_filesonly,_filesize,_tsktemp.Filter,_filesnew,_fsizes);
if (_filesnew.getSize()>0) {
// The task's TotalSize is summed in an int here, so it is limited to the int range.
int _totalsize = 0;
for (int i = 0; i <= _filesnew.getSize()-1; i++) {
_newtask.Files.Add(_filesnew.Get(i));
_newtask.FileSizes.Add(_fsizes.Get(i));
_totalsize = (int) (_totalsize+BA.ObjectToNumber(_fsizes.Get(i)));
}
_newtask.TotalSize = _totalsize;
}
// For sync-style uploads from a pipe, a listing of the remote destination is started with
// "GenNewULTable". Process_Next_Task handles an active listing before any file, so the new upload
// sync table exists before the first file is sent.
if (!_tsktemp.Pipe.contains("Immediate-DIR") && (_tsktemp.Operation.equals("CopyRev") || _tsktemp.Operation.equals("OneWaySync"))) {
_createmetadatatask(_tsktemp.DestPath,_tsktemp.Filter,"GenNewULTable");
}
}else {
_vlog("Expandtask: "+_tsktemp.SourcePath+"is not a directory");
}
if (_newtask.Files.getSize()==0) {
_vlog("No Files to upload");
}
}else {
String _sourcepath = _tsktemp.SourcePath.replace(db._downloadfilelink,"");
_newtask.Pipe = _newtask.Pipe+"|"+db._getfilename(processBA,_sourcepath);
_newtask.Files.Clear();
_newtask.FileSizes.Clear();
// Pipe downloads list the folder and build a new download sync table first; Immediate-DIR
// downloads list it and go straight to _expanddownloads.
if (!_tsktemp.Pipe.contains("Immediate-DIR")) {
_createmetadatatask(_sourcepath,_tsktemp.Filter,"GenNewDLTable");
}else {
_createmetadatatask(_sourcepath,_tsktemp.Filter,"Download");
}
_vlog("ExpandTask: Request to Download:"+_tsktemp.SourcePath);
}
return _newtask;
}
/**
 * Ends the current download item when the local folder or file cannot be created: records result 1
 * and a status chosen from the last exception message, then advances and schedules the next step
 * like the abort helpers.
 */
public static String  _failwrite() throws Exception{
_currenttask.Result.Add((Object)(1));
if (Common.LastException(processBA).getMessage().toLowerCase().contains("invalid argument")) {
_setsftstatus("Filename contains invalid chars");
}else {
_setsftstatus("Cannot write to sdcard location");
}
_currenttask.ProcessingItem = (int) (_currenttask.ProcessingItem+1);
_calldelaystart("Process_Next_Task");
return "";
}
/**
 * Reads pre-processing options from TaskCommand. "preprointent=ACTION)" starts that action as an
 * activity, or as a service if no activity accepts it. The method returns true only for
 * "preprodie=true)", which tells Process_Que to skip the item.
 */
public static boolean  _findandexecuteprepro(dpservice._taskitemtype _t) throws Exception{
String _pprot = "";
String _intentaction = "";
String _pprot2 = "";
IntentWrapper _in = null;
_pprot = _t.TaskCommand;
if (_pprot.indexOf("prepro")>-1) {
if (_pprot.indexOf("preprointent")>-1) {
_intentaction = _pprot.substring(_pprot.indexOf("preprointent=")).replace("preprointent=","");
// The value runs up to the next ")"; if there is none, substring(0, -1) throws and the exception
// leaves this method.
_intentaction = _intentaction.substring((int) (0),_intentaction.indexOf(")"));
_in = new IntentWrapper();
_vlog("Calling PrePro Intent:"+_intentaction);
_in.Initialize(_intentaction,"");
_in.AddCategory("android.intent.category.DEFAULT");
_in.PutExtra("Successful",(Object)("True"));
_in.PutExtra("CallingPackage",filehelper._getmypackagename(processBA)+"/.serviceintenthandler");
try {
Common.StartActivity(processBA,(Object)(_in.getObject()));
}
       catch (Exception e) {
			processBA.setLastException(e);
try {
Common.StartService(processBA,(Object)(_in.getObject()));
}
       catch (Exception e1) {
			processBA.setLastException(e1);
Common.Log(BA.ObjectToString(Common.LastException(processBA)));
}
}
}
if (_pprot.indexOf("preprodie")>-1) {
_pprot2 = _pprot.substring(_pprot.indexOf("preprodie=")).replace("preprodie=","");
if (_pprot2.substring((int) (0),_pprot2.indexOf(")")).equalsIgnoreCase("true")) {
return true;
}
}
}
return false;
}
/**
 * Returns the given folder's path first, then its files, then (when recursive) each subfolder's
 * own list, which again starts with that subfolder's path, so callers must filter out directories.
 */
public static List  _generatefilelist(String _strpath,String _strrootpath,boolean _bsubrecursive,int _totalnooffiles) throws Exception{
List _returnlist = null;
List _childfileslist = null;
List _childlist = null;
_returnlist = new List();
_returnlist.Initialize();
_returnlist.Add((Object)(_strpath));
_childfileslist = File.ListFiles(_strpath);
if (_childfileslist.IsInitialized()) {
// The running total passed down covers the direct children of this folder and its ancestors, not
// files counted in sibling subfolders.
_totalnooffiles = (int) (_childfileslist.getSize()+_totalnooffiles);
}
// Makes sure the MaxFiles preference exists, writing "5000" when it is empty, before it is parsed
// as a number.
if (!main._prefmanager.GetString("MaxFiles").equals("")) {
if (main._prefmanager.GetString("MaxFiles")== null) {
main._prefmanager.SetString("MaxFiles","5000");
}
}else {
main._prefmanager.SetString("MaxFiles","5000");
}
// Over the limit, this folder's children are not listed at all and only its own path is returned.
// The main activity is told only when it is active and the count is above 1000.
if (_totalnooffiles>Double.parseDouble(main._prefmanager.GetString("MaxFiles"))) {
Common.DoEvents();
_vlog("File Max Limit Reached");
Common.ToastMessageShow("File limit reached",false);
if (!Common.IsPaused(processBA,main.getObject()) && _totalnooffiles>1000) {
Common.CallSubNew(processBA,main.getObject(),"Messsage_To_Many_Files");
}
}else {
Common.DoEvents();
if (_childfileslist.IsInitialized()) {
for (int i = 0; i <= _childfileslist.getSize()-1; i++) {
String _child = BA.ObjectToString(_childfileslist.Get(i));
if (File.IsDirectory(_strpath,_child)) {
if (_bsubrecursive) {
_childlist = _generatefilelist(_strpath+"/"+_child,_strrootpath,true,_totalnooffiles);
_returnlist.AddAll(_childlist);
}
}else {
_returnlist.Add((Object)(_strpath+"/"+BA.ObjectToString(_childfileslist.Get(i))));
}
}
}
}
return _returnlist;
}
public static String  _getexpandedmetadata(String _url) throws Exception{
HttpClientWrapper.HttpUriRequestWrapper _req = null;
String _link = "";
_req = new HttpClientWrapper.HttpUriRequestWrapper();
_vlog("GetExpandedMetaData: path:"+_url);
// The listing request uses the metadata link plus the encoded path; the body is saved to
// "metadata" in the internal cache by _hc_responsesuccess and parsed in _response_streamfinish.
_link = db._metadatalink+httputils._encodeparam(processBA,_url);
_req.InitializeGet(_link);
_vlog("GetExpandedMetaData: link:"+_link);
_oauth.Sign(_req);
// The listing's ProcessingItem is sent as the task id, separate from the current task's item
// index.
_hc.Execute(processBA,_req,_metadatatask.ProcessingItem);
return "";
}
/**
 * Only ClientProtocolException is retried, at most _retrylimit times per item. Other errors, and
 * that one once its retries are used up, notify, then mark the item done in the transfer list
 * unless it is a folder or delete request.
 */
public static String  _handleerror(int _taskid,String _errormsg) throws Exception{
boolean _retry = false;
String _strurl = "";
// The failing URL is known only for file requests. During a listing, or when Files is empty, it
// stays empty, so the transfer-list update at the end is skipped.
if (!_metadatatask.Active && _currenttask.Files.getSize()>0) {
_strurl = BA.ObjectToString(_currenttask.Files.Get(_currenttask.ProcessingItem));
_vlog("Error. Url="+BA.ObjectToString(_currenttask.Files.Get(_currenttask.ProcessingItem))+" Message="+_errormsg);
}else {
_vlog("Error. Url=MetaDataTask!!!"+BA.ObjectToString(_metadatatask.Active)+"Message="+_errormsg);
_strurl = "";
}
// Connection and server failures notify the user and report the job as failed to the callback
// activity, but do not stop the task; the caller still moves on to the next item.
if (_errormsg.contains("UnknownHostException")) {
_notif.SetInfo(processBA,"Cloudpipes","Could not connect to Dropbox server",main.getObject());
filehelper._startnotify(processBA,_notif,(int) (1));
Common.ToastMessageShow("Could not connect to Dropbox server",true);
_vlog("UnknownHost:ProcessingItem:"+BA.NumberToString(_currenttask.ProcessingItem));
if (Common.SubExists(processBA,db._callbackactivity,db._callbackjobdonesub)) {
Common.CallSubNew3(processBA,db._callbackactivity,db._callbackjobdonesub,(Object)(_currenttask.TaskType),(Object)(false));
}
_retry = false;
}else if(_errormsg.contains("Internal Server Error")) {
_notif.SetInfo(processBA,"Cloudpipes","Could not connect to Dropbox server",main.getObject());
filehelper._startnotify(processBA,_notif,(int) (1));
Common.ToastMessageShow("Could not connect to Dropbox server",true);
if (Common.SubExists(processBA,db._callbackactivity,db._callbackjobdonesub)) {
Common.CallSubNew3(processBA,db._callbackactivity,db._callbackjobdonesub,(Object)(_currenttask.TaskType),(Object)(false));
}
_retry = false;
}else if(_errormsg.contains("org.apache.http.client.ClientProtocolException")) {
_vlog("ClientProtocolException? NoRepeatableRequest?");
_retry = true;
}else if(_errormsg.contains("java.io.IOException: No space left on device") || (_errormsg.contains("space") && _errormsg.contains("device"))) {
_notif.SetInfo(processBA,"Cloudpipes","Memory full",main.getObject());
filehelper._startnotify(processBA,_notif,(int) (1));
Common.ToastMessageShow("No space left in memory",true);
File.WriteString(File.getDirInternal(),"errors","No space left in memory");
_vlog("ResultsSize: "+BA.NumberToString(_currenttask.Result.getSize()));
_currenttask.Result.Add((Object)(9000));
_currenttask.Successful = false;
_tmrprogress.setEnabled(false);
if (Common.SubExists(processBA,db._callbackactivity,db._callbackjobdonesub)) {
Common.CallSubNew3(processBA,db._callbackactivity,db._callbackjobdonesub,(Object)(_currenttask.TaskType),(Object)(false));
}
_retry = false;
}else {
if (_errormsg.toLowerCase().contains("unauthorized")) {
_vlog("Error: "+_errormsg);
}
_retry = false;
}
if (_retry) {
// With a limit of 2, the first two failures in a row are retried and the third gives up and resets
// the counter. The counter is shared across items and cleared by any successful stream.
if (_retryattempts<_retrylimit) {
// Undo this item's bookkeeping: drop the Result just added at ProcessingItem, then step
// ProcessingItem back (_subtli was not advanced for this item). The caller's later +1 leaves the
// same item to be sent again. This relies on Result holding one code per processed item.
_currenttask.Result.RemoveAt(_currenttask.ProcessingItem);
_currenttask.ProcessingItem = (int) (_currenttask.ProcessingItem-1);
_vlog("RetryingLogic:"+BA.NumberToString(_retryattempts));
_retryattempts = (int) (_retryattempts+1);
}else {
_retryattempts = (int) (0);
_retry = false;
}
}
// When the item is given up, its transfer-list child is finished with percentage 100, which reads
// the Result code recorded for it to choose Completed or Error.
if (!_retry) {
if (!_metadatatask.Active && _currenttask.Files.getSize()>0) {
if (!_strurl.contains("create_folder") && !_strurl.contains(db._deletelink)) {
_updatefiletransfers((int) (100));
}
}
}
return "";
}
/**
 * Handles a non-success HTTP status. The code is added to Result before _handleerror runs, which
 * is what lets a retry remove it again. It then logs any JSON "error" text, handles 401 and 507,
 * ends an active listing as failed, and always advances and runs the next step directly.
 */
public static String  _hc_responseerror(HttpClientWrapper.HttpResponeWrapper _response,String _reason,int _statuscode,int _taskid) throws Exception{
String _strurl = "";
StringBuilderWrapper _s = null;
JSONParser _parser = null;
String _errortext = "";
_currenttask.Result.Add((Object)(_statuscode));
_vlog("ResponseError "+BA.NumberToString(_statuscode));
if (!_metadatatask.Active && _currenttask.Files.IsInitialized() && _currenttask.Files.getSize()>0) {
_strurl = BA.ObjectToString(_currenttask.Files.Get(_currenttask.ProcessingItem));
}else {
_strurl = "";
}
// A failed create_folder does not mark the whole task as unsuccessful.
if (!_strurl.contains("create_folder")) {
_currenttask.Successful = false;
}
_tmrprogress.setEnabled(false);
_handleerror(_taskid,_reason);
_s = new StringBuilderWrapper();
_s.Initialize();
_s.Append("Error: StatusCode="+BA.NumberToString(_statuscode)+", ");
// With a response, the body is read as UTF-8 JSON and its "error" value logged; a non-JSON body
// only logs a note. Without a response, the reason text is logged instead.
if (_response!= null) {
try {
_parser = new JSONParser();
_parser.Initialize(_response.GetString("UTF8"));
_errortext = BA.ObjectToString(_parser.NextObject().Get((Object)("error")));
}
       catch (Exception e) {
			processBA.setLastException(e);
_vlog("Error message is not Json.");
_errortext = "";
}
_s.Append(_errortext);
_response.Release();
}else {
_s.Append(_reason);
}
_vlog(_s.ToString());
Common.ProgressDialogHide();
// A 401 sets db._loginrequired so a new login is asked for; both 401 and 507 report the job as
// failed to the callback activity.
if (_statuscode==401) {
db._loginrequired = true;
if (Common.SubExists(processBA,db._callbackactivity,db._callbackjobdonesub)) {
Common.CallSubNew3(processBA,db._callbackactivity,db._callbackjobdonesub,(Object)(_currenttask.TaskType),(Object)(false));
}
}else if (_statuscode==507) {
if (Common.SubExists(processBA,db._callbackactivity,db._callbackjobdonesub)) {
Common.CallSubNew3(processBA,db._callbackactivity,db._callbackjobdonesub,(Object)(_currenttask.TaskType),(Object)(false));
}
}
// A failed listing ends the whole task: ProcessingItem moves past the last file, so the
// Process_Next_Task below completes and post-processes the task.
if (_metadatatask.Active) {
_metadatatask.Successful = false;
_metadatatask.Active = false;
_currenttask.ProcessingItem = _currenttask.Files.getSize();
_currenttask.Completed = true;
_currenttask.Successful = false;
if (Common.SubExists(processBA,_mdt_callbackmodule,_mdt_callbacksub)) {
Common.CallSubNew2(processBA,_mdt_callbackmodule,_mdt_callbacksub,(Object)(false));
}
Common.ToastMessageShow("Could not connect to Dropbox server",false);
}
_currenttask.ProcessingItem = (int) (_currenttask.ProcessingItem+1);
_process_next_task();
return "";
}
/**
 * Chooses where the response body is saved and starts streaming it. Listings, token and metadata
 * replies go to fixed file names, upload replies go to "upload" in the cache, and downloads go to
 * their mapped destination. Folder-creation and delete requests are finished at once without
 * reading the body.
 */
public static String  _hc_responsesuccess(HttpClientWrapper.HttpResponeWrapper _response,int _taskid) throws Exception{
String _filename = "";
_vlog("hc_ResponseSuccsess");
_tmrprogress.setEnabled(false);
if (_metadatatask.Active) {
_tempfolder = File.getDirInternalCache();
_filename = "metadata";
}else if(_currenttask.TaskType==db._c_token) {
_tempfolder = _currenttask.DestPath;
_filename = "token";
}else if(_currenttask.TaskType==db._c_metadata) {
_tempfolder = _currenttask.DestPath;
_filename = "metadata";
}else if(_currenttask.TaskType==db._c_upload) {
_tempfolder = File.getDirInternalCache();
_filename = "upload";
}else if(_currenttask.TaskType==db._c_new_folder || _currenttask.TaskType==db._c_delete) {
_currenttask.Result.Add((Object)(0));
if (Common.SubExists(processBA,db._callbackactivity,db._callbackurldonesub)) {
Common.CallSubNew3(processBA,db._callbackactivity,db._callbackurldonesub,(Object)(_currenttask.TaskType),(Object)(_currenttask.Successful));
}
_currenttask.ProcessingItem = (int) (_currenttask.ProcessingItem+1);
_process_next_task();
return "";
}else {
// Download: create the local destination folder and file before streaming
String _source = BA.ObjectToString(_currenttask.Files.Get(_currenttask.ProcessingItem));
// The local destination comes from _destlist, built by _assigncurrenttask or _expanddownloads,
// keyed by the remote URL in Files.
String _destination = BA.ObjectToString(_destlist.Get((Object)(_source)));
String _destinationfilename = db._getfilename(processBA,_destination);
String _destinationfolder = db._getparentpath(processBA,_destination);
if (_destinationfolder.length()>0) {
Common.Log("FolderPath:"+_destinationfolder);
// A missing destination folder is created after its name passes through the special-character
// replacement; if that fails the item is ended through _failwrite and the download is not started.
if (!File.Exists(db._getparentpath(processBA,_destinationfolder),db._getfilename(processBA,_destinationfolder))) {
try {
_destinationfolder = filehelper._replacespecialcharfilename(processBA,_destinationfolder);
File.MakeDir(db._getparentpath(processBA,_destinationfolder),db._getfilename(processBA,_destinationfolder));
}
       catch (Exception e) {
			processBA.setLastException(e);
_failwrite();
return "";
}
}
_tempfolder = _destinationfolder;
}
try {
Common.Log("Tempfolder:"+_tempfolder);
_filename = filehelper._replacespecialcharfilename(processBA,_destinationfilename);
_tempfolder = filehelper._replacespecialcharfilename(processBA,_tempfolder);
// Opening and closing the output once checks that the file can be written before any data arrives;
// a failure ends the item through _failwrite.
_downloadstream.Initialize((java.io.OutputStream)(File.OpenOutput(_tempfolder,_filename,false).getObject()));
_downloadstream.Close();
}
       catch (Exception e) {
			processBA.setLastException(e);
Common.Log(Common.LastException(processBA).getMessage());
_failwrite();
return "";
}
_tmrprogress.setEnabled(true);
}
// The content length is narrowed to int and is the per-file progress denominator.
_downloadlength = (int) (_response.getContentLength());
_downloadstream.Initialize((java.io.OutputStream)(File.OpenOutput(_tempfolder,_filename,false).getObject()));
// Streaming is asynchronous under the event prefix "response", so completion arrives at
// _response_streamfinish, which then moves to the next item.
_response.GetAsynchronously(processBA,"response",(java.io.OutputStream)(_downloadstream.getObject()),true,_taskid);
return "";
}
/**
 * Adds one listing response to the metadata task. All file entries are added to Files first; then,
 * when recursing, each subfolder is appended to Urls and TotalItems grows by one, so
 * Process_Next_Task lists it in a later round.
 */
public static List  _parseexpandedmetadataresponse(Map _folderinformation,boolean _bsubrecurse) throws Exception{
List _filesjson = null;
Map _fileinformation = null;
main._filestructuretype _newfsds = null;
int _max = 0;
_filesjson = new List();
_filesjson.setObject((java.util.List)(_folderinformation.Get((Object)("contents"))));
Common.Log(main._prefmanager.GetString("MaxFiles"));
// The limit is checked before anything is added: with MaxFiles 5000, 4990 files collected and 20
// new entries, 5010 exceeds the limit and the listing is cancelled.
_max = (int) (Double.parseDouble(main._prefmanager.GetString("MaxFiles")));
if (_filesjson.getSize()+_metadatatask.Files.getSize()<=_max) {
_fileinformation = new Map();
for (int i = 0; i <= _filesjson.getSize()-1; i++) {
_fileinformation.setObject((Map.MyMap)(_filesjson.Get(i)));
if (_fileinformation.Get((Object)("is_dir")).equals((Object)(false))) {
_newfsds = db._assigntofilestructure(processBA,_fileinformation);
_metadatatask.Files.Add((Object)(_newfsds));
}
}
for (int i = 0; i <= _filesjson.getSize()-1; i++) {
_fileinformation.setObject((Map.MyMap)(_filesjson.Get(i)));
if (_fileinformation.Get((Object)("is_dir")).equals((Object)(true))) {
_newfsds = db._assigntofilestructure(processBA,_fileinformation);
// Folder entries never enter Files; without recursion they are ignored entirely.
if (_bsubrecurse) {
_metadatatask.TotalItems = (int) (_metadatatask.TotalItems+1);
_metadatatask.Urls.Add((Object)(_newfsds.Path));
}
}
}
_vlog("MetaDataResponse: TotalItems"+BA.NumberToString(_metadatatask.TotalItems)+" Processing item:"+BA.NumberToString(_metadatatask.ProcessingItem));
// Advancing ProcessingItem marks this URL done; Process_Next_Task keeps listing while it is below
// TotalItems.
_metadatatask.ProcessingItem = (int) (_metadatatask.ProcessingItem+1);
return _filesjson;
}
// Too many files: the task is cancelled as unsuccessful, which ends the listing (a partial listing
// would let OneWaySync delete local files), and an uninitialized list is returned.
_canceltask();
// Returns a wrapper around a null list, which reports itself as uninitialised.
return (List) AbsObjectWrapper.ConvertToWrapper(new List(),(java.util.List)(Common.Null));
}
/**
 * Finishes a task whose items are all processed. For uploads and downloads it first moves the
 * transfer-list index to the current group count. Immediate tasks notify and may start _callback
 * once. Pipe tasks also update the pipe record and sync tables, start its callback intent and save
 * pipe data.
 */
public static String  _postprocesscurrenttask() throws Exception{
String _s = "";
IntentWrapper _in = null;
dpservice._pipetype _tpipe = null;
String _pipename = "";
if (_currenttask.TaskType==db._c_download) {
_transferlistindex = modtransferlist._gettotalgroups(processBA);
}else if(_currenttask.TaskType==db._c_upload) {
_transferlistindex = modtransferlist._gettotalgroups(processBA);
}
if (_currenttask.Pipe.contains("Immediate")) {
if (_currenttask.TaskType==db._c_download) {
_s = db._getfilename(processBA,_currenttask.TaskSourcePath.replace(db._downloadfilelink,""));
if (_currenttask.Pipe.contains("Immediate-DIR")) {
// For Immediate-DIR the title is taken from the text after the first "|" of Pipe, which
// _expandtask filled with the source folder's name.
_s = db._getfilename(processBA,_currenttask.Pipe.substring((int) (_currenttask.Pipe.indexOf("|")+1)));
}
if (_currenttask.Successful) {
_notif.SetInfo(processBA,"Cloudpipes",_s+" Download Completed",main.getObject());
}else {
_notif.SetInfo(processBA,"Cloudpipes",_s+" Errors occured in Download",main.getObject());
}
filehelper._startnotify(processBA,_notif,(int) (1));
}else if(_currenttask.TaskType==db._c_upload) {
_s = db._getfilename(processBA,_currenttask.TaskSourcePath.replace(db._putfilelink,""));
if (_currenttask.Successful) {
_notif.SetInfo(processBA,"Cloudpipes",_s+" Upload Completed",main.getObject());
}else {
_notif.SetInfo(processBA,"Cloudpipes",_s+" Errors occurred in Upload",main.getObject());
}
filehelper._startnotify(processBA,_notif,(int) (1));
}
if (!_callback.equals("")) {
_in = new IntentWrapper();
_vlog("Calling activity:"+_callback);
_in.Initialize(_callback,"");
_in.AddCategory("android.intent.category.DEFAULT");
_in.PutExtra("Successful",(Object)(_currenttask.Successful));
_in.PutExtra("CallingPackage",filehelper._getmypackagename(processBA));
try {
Common.StartActivity(processBA,(Object)(_in.getObject()));
}
       catch (Exception e) {
			processBA.setLastException(e);
Common.Log(BA.ObjectToString(Common.LastException(processBA)));
}
_callback = "";
}
}else {
filehelper._deletetrail(processBA);
if (_currenttask.Successful) {
_notif.SetInfo(processBA,"Cloudpipes",_currenttask.Pipe+": Transfer Complete",main.getObject());
}else {
_notif.SetInfo(processBA,"Cloudpipes",_currenttask.Pipe+": Errors occurred in transfer",main.getObject());
}
filehelper._startnotify(processBA,_notif,(int) (1));
// Pipe holds "name|folder" after _expandtask; the part before the first "|" is the pipe's own name
// used for lookup.
if (_currenttask.Pipe.indexOf("|")>0) {
_pipename = _currenttask.Pipe.substring((int) (0),_currenttask.Pipe.indexOf("|"));
}else {
_pipename = _currenttask.Pipe;
}
_vlog("Pipename:"+_pipename);
_tpipe = synchelper._getpipe(processBA,_pipename);
if (_tpipe!= null) {
// Only OneWaySync pipes process the delete list, using the finished task's results.
if (_tpipe.Operation.equals("OneWaySync")) {
synchelper._processdeletelist(processBA,_tpipe.TaskType,_currenttask);
}
_tpipe.Completed = true;
_tpipe.LastRunAt = DateTime.getNow();
_tpipe.Successful = _currenttask.Successful;
Common.CallSubNew(processBA,(Object)("Main"),"PopulateScrollView");
// The pipe's callback action is tried as an activity first, then as a service; errors from both
// are only logged.
if (!_tpipe.Callback.equals("")) {
Common.Log("Callback:"+_tpipe.Callback);
_in = new IntentWrapper();
_in.Initialize(_tpipe.Callback,"");
_in.AddCategory("android.intent.category.DEFAULT");
_in.PutExtra("Successful",(Object)(_tpipe.Successful));
_in.PutExtra("CallingPackage",filehelper._getmypackagename(processBA));
try {
Common.StartActivity(processBA,(Object)(_in.getObject()));
}
       catch (Exception e) {
			processBA.setLastException(e);
Common.Log(BA.ObjectToString(Common.LastException(processBA)));
try {
Common.StartService(processBA,(Object)(_in.getObject()));
}
       catch (Exception e1) {
			processBA.setLastException(e1);
Common.Log(BA.ObjectToString(Common.LastException(processBA)));
}
}
}
// For download pipes the download sync table is regenerated from the new table built before the
// transfer.
if (_tpipe.TaskType==db._c_download) {
synchelper._dl_sync_table = synchelper._generatedownloadtable(processBA,_pipename,synchelper._new_dl_sync_table,_currenttask);
}else if(_tpipe.TaskType==db._c_upload) {
// After a successful sync-style upload, a remote listing with "GenULTable" is started and the task
// reopened. Process_Next_Task then builds the upload sync table and queues Process_Que. Its check
// of _metadatatask.Active keeps it from moving to the queue while the listing is pending.
if ((_tpipe.Operation.equals("CopyRev") || _tpipe.Operation.equals("OneWaySync")) && _currenttask.Successful) {
_createmetadatatask(_currenttask.DestPath,_currenttask.TaskFilter,"GenULTable");
_currenttask.Completed = false;
_calldelaystart("Process_Next_Task");
}
}
// Both pipe data files are saved after the pipe record has been updated.
filehelper._savepipedatatofile(processBA);
filehelper._savepipedatatofile2(processBA);
}
}
return "";
}
public static HttpClientWrapper.HttpUriRequestWrapper  _preparefiletoupload(String _strdestinationurl,String _strsourcefolder,String _fn) throws Exception{
// The local file name is reused as the remote name.
return _uploadusingputfile(_strdestinationurl,_strsourcefolder,_fn,_fn);
}
/**
 * Resets every shared static to its starting state; the retry limit becomes 2 and _firsttime ends
 * up true.
 */
public static String  _process_globals() throws Exception{
_hc = new HttpClientWrapper();
_postbytes = new byte[(int) (0)];
_postinputstream = new CountingStreams.CountingInput();
_postlength = 0;
_downloadstream = new CountingStreams.CountingOutput();
_downloadlength = 0;
_downloadlengthtotal = 0;
_uploadlength = 0;
_uploadlengthtotal = 0;
_tmrprogress = new Timer();
_tmrdelaycall = new Timer();
_delaycall = "";
_notif = new NotificationWrapper();
_hcisinitialized = false;
_oauth = new OAuth();
_tempfolder = "";
_totalqueitems = 0;
_totalqueitems = 0;
_taskitems = new List();
_currenttask = new dpservice._currenttasktype();
_metadatatask = new dpservice._metadatatasktype();
_firsttime = false;
_firsttime = true;
_mdt_callbacksub = "";
_mdt_callbackmodule = "";
_boundary = "";
_boundary = "A---------------------------1461124740692";
_post = false;
_isrunning = false;
_transferlist = new List();
_transferlistindex = 0;
_transferlistindex = (int) (0);
_subtli = 0;
_subtli = (int) (0);
_subtlioffset = 0;
_subtlioffset = (int) (0);
_destlist = new Map();
_retryattempts = 0;
_retryattempts = (int) (0);
_retrylimit = 0;
_retrylimit = (int) (2);
_callback = "";
_callback = "";
return "";
}
/**
 * Central step of the loop. An active listing is served first: the next listing URL is requested,
 * or, once all are listed, the PostProcess step runs. Then either the finished task is completed
 * or the request for Files(ProcessingItem) is built and sent. Every HTTP callback ends by calling
 * back in here.
 */
public static String  _process_next_task() throws Exception{
String _cp = "";
HttpClientWrapper.HttpUriRequestWrapper _req = null;
String _strdestinationurl = "";
String _filenewname = "";
String _url = "";
if (_metadatatask.Active) {
// Returns right after sending the listing request; the response callbacks come back here for the
// next URL.
if (_metadatatask.ProcessingItem<_metadatatask.TotalItems) {
_vlog("Process Next Task:"+db._metadatalink+BA.ObjectToString(_metadatatask.Urls.Get(_metadatatask.ProcessingItem)));
_getexpandedmetadata(BA.ObjectToString(_metadatatask.Urls.Get(_metadatatask.ProcessingItem)));
return "";
}
if (_currenttask.Pipe.indexOf("|")>0) {
_cp = _currenttask.Pipe.substring((int) (0),_currenttask.Pipe.indexOf("|"));
}else {
_cp = _currenttask.Pipe;
}
// GenNewDLTable loads the pipe's stored sync table, builds the download list, then builds the new
// download table from the fresh listing, which _createdownloadrequest compares against.
if (_metadatatask.PostProcess.equals("GenNewDLTable")) {
synchelper._loadsynctable(processBA,_cp,_currenttask.TaskType);
_expanddownloads();
synchelper._new_dl_sync_table = synchelper._generatenewdlsynctable(processBA,_cp,_metadatatask.Files);
}else if(_metadatatask.PostProcess.equals("GenNewULTable")) {
synchelper._loadsynctable(processBA,_cp,_currenttask.TaskType);
synchelper._new_ul_sync_table = synchelper._generatenewulsynctable(processBA,_cp,_metadatatask.Files);
}else if(_metadatatask.PostProcess.equals("GenULTable")) {
if (!synchelper._new_ul_sync_table.IsInitialized()) {
synchelper._new_ul_sync_table.Initialize();
}
synchelper._ul_sync_table = synchelper._generateuploadtable(processBA,_cp,synchelper._new_ul_sync_table,_currenttask);
_metadatatask.Active = false;
_currenttask.Completed = true;
_calldelaystart("Process_Que");
return "";
}else {
_expanddownloads();
}
// Any other listing is over here. The loop falls through to the file branch, which now sees Files
// filled by _expanddownloads, or marks the task done if nothing passed the filter.
_metadatatask.Active = false;
if (Common.SubExists(processBA,_mdt_callbackmodule,_mdt_callbacksub)) {
Common.CallSubNew2(processBA,_mdt_callbackmodule,_mdt_callbacksub,(Object)(false));
}
}
_vlog("ProcesingItem:"+BA.NumberToString(_currenttask.ProcessingItem));
_vlog("File.Size:"+BA.NumberToString(_currenttask.Files.getSize()));
// Completion: post-processing, the job-done callback with the task's success flag, then either the
// next queued item or release of the partial wake lock when nothing is queued or a listing was
// restarted.
if (_currenttask.ProcessingItem>=_currenttask.Files.getSize()) {
_vlog("ProcessNextTask: TaskCompleted");
_currenttask.Completed = true;
_postprocesscurrenttask();
if (Common.SubExists(processBA,db._callbackactivity,db._callbackjobdonesub)) {
Common.CallSubNew3(processBA,db._callbackactivity,db._callbackjobdonesub,(Object)(_currenttask.TaskType),(Object)(_currenttask.Successful));
}
if (_totalqueitems>0 && !_metadatatask.Active) {
_vlog("Going back to ProcesQue. CurrentTask.Completed="+BA.ObjectToString(_currenttask.Completed));
_process_que();
}else {
Phone.PhoneWakeState.ReleasePartialLock();
_vlog("Releasing Wakelock");
}
}else {
// New-folder, delete and share items are POSTs with an empty body to the URL stored in Files.
_req = new HttpClientWrapper.HttpUriRequestWrapper();
if (_currenttask.TaskType==db._c_new_folder) {
_req.InitializePost2(BA.ObjectToString(_currenttask.Files.Get(_currenttask.ProcessingItem)),"".getBytes("UTF8"));
_oauth.Sign(_req);
}else if(_currenttask.TaskType==db._c_delete) {
_req.InitializePost2(BA.ObjectToString(_currenttask.Files.Get(_currenttask.ProcessingItem)),"".getBytes("UTF8"));
_oauth.Sign(_req);
}else if(_currenttask.TaskType==db._c_share) {
_req.InitializePost2(BA.ObjectToString(_currenttask.Files.Get(_currenttask.ProcessingItem)),"".getBytes("UTF8"));
_oauth.Sign(_req);
}else if(_currenttask.TaskType==db._c_upload) {
String _fileurl = BA.ObjectToString(_currenttask.Files.Get(_currenttask.ProcessingItem));
if (_fileurl.contains("create_folder")) {
_vlog("Creating folder:"+_fileurl);
_req.InitializePost2(_fileurl,"".getBytes("UTF8"));
_oauth.Sign(_req);
}else {
// A single-file Immediate upload goes to DestPath under its local name; all other uploads split
// the mapped destination into folder and file name.
if (_currenttask.Pipe.contains("Immediate") && !_currenttask.Pipe.contains("DIR")) {
_strdestinationurl = _currenttask.DestPath;
_filenewname = db._getfilename(processBA,BA.ObjectToString(_currenttask.Files.Get(_currenttask.ProcessingItem)));
_vlog("Being uploaded link:"+_strdestinationurl);
}else {
_strdestinationurl = db._getparentpath(processBA,BA.ObjectToString(_destlist.Get(_currenttask.Files.Get(_currenttask.ProcessingItem))));
_filenewname = db._getfilename(processBA,BA.ObjectToString(_destlist.Get(_currenttask.Files.Get(_currenttask.ProcessingItem))));
_vlog("Being uploaded link:"+BA.ObjectToString(_destlist.Get(_currenttask.Files.Get(_currenttask.ProcessingItem))));
}
_req = _uploadusingputfile(_strdestinationurl,db._getparentpath(processBA,BA.ObjectToString(_currenttask.Files.Get(_currenttask.ProcessingItem))),db._getfilename(processBA,BA.ObjectToString(_currenttask.Files.Get(_currenttask.ProcessingItem))),_filenewname);
}
}else if(_currenttask.TaskType==db._c_download) {
_req = _createdownloadrequest(BA.ObjectToString(_currenttask.Files.Get(_currenttask.ProcessingItem)));
_vlog("Process next download task ("+BA.NumberToString(_currenttask.ProcessingItem)+"): ");
}else {
// Token URLs are used as stored; other GET URLs are encoded, and their transfer-list group is
// created with percentage 0.
if (_currenttask.TaskType==db._c_token) {
_url = BA.ObjectToString(_currenttask.Files.Get(_currenttask.ProcessingItem));
}else {
_url = httputils._encodeurl(processBA,BA.ObjectToString(_currenttask.Files.Get(_currenttask.ProcessingItem)));
_updatefiletransfers((int) (0));
}
_vlog("Process next task ("+BA.NumberToString(_currenttask.ProcessingItem)+"): "+_url);
_req.InitializeGet(_url);
_oauth.Sign(_req);
}
// A null request means the item was skipped or aborted; those helpers already advanced
// ProcessingItem and scheduled the next step.
if (_req!= null) {
_hc.Execute(processBA,_req,_currenttask.ProcessingItem);
}
}
return "";
}
public static String  _process_que() throws Exception{
dpservice._taskitemtype _tsktemp = null;
dpservice._taskitemtype _freshitem = null;
// The partial wake lock is released on every call and taken again below only when a new task
// actually starts.
Phone.PhoneWakeState.ReleasePartialLock();
// Does nothing while a task is still running; the running task calls back here when it completes.
if (_currenttask.Completed) {
if (_totalqueitems>0) {
_tsktemp = (dpservice._taskitemtype)(_taskitems.Get((int) (0)));
_vlog("Process_Que: "+_tsktemp.Pipe);
// An item marked preprodie keeps the task completed and re-posts Process_Que, while the item
// itself is still removed below, so the next call moves on to the following item.
if (_findandexecuteprepro(_tsktemp)) {
_currenttask.Completed = true;
Common.CallSubDelayed(processBA,dpservice.getObject(),"Process_Que");
}else if(_tsktemp.Pipe.equals("Immediate")) {
_currenttask = _assigncurrenttask(_tsktemp);
}else if(_tsktemp.Pipe.equals("Immediate-DIR")) {
_currenttask = _expandtask(_tsktemp);
}else {
// Pipe items run only when the settings check and the storage check pass. If they fail,
// _currenttask keeps the completed previous task, so nothing is sent and the item is still
// dropped.
if (filehelper._checksettingsforpipe(processBA)) {
if (filehelper._checksdcardaccessible(processBA)) {
_currenttask = _expandtask(_tsktemp);
}
}
}
// The first item is removed only after it has been turned into the current task, since the expand
// calls read it from the list.
if (_totalqueitems>0) {
_taskitems.RemoveAt((int) (0));
_totalqueitems = (int) (_totalqueitems-1);
}else if(_totalqueitems==0) {
Common.StopService(processBA,(Object)(""));
}
// A new task that is not already completed, such as one with no files, gets the wake lock and its
// first request.
if (!_currenttask.Completed) {
Phone.PhoneWakeState.PartialLock(processBA);
_process_next_task();
}
}
// Logs the items still queued with their queue index and source path.
_vlog("List of all tasks: (Items:"+BA.NumberToString(_totalqueitems)+")");
_vlog("==================");
for (int i = 0; i <= _totalqueitems-1; i++) {
_freshitem = (dpservice._taskitemtype)(_taskitems.Get(i));
_vlog(BA.NumberToString(_freshitem.QueIndex)+" "+_freshitem.SourcePath);
}
_vlog("===================");
return "";
}
return "";
}
/**
 * Called when an asynchronous body stream ends. A successful listing response is parsed from the
 * cache file. A successful file item records 0, notifies and finishes its transfer-list child.
 * Failures are passed to _handleerror. Every path ends in Process_Next_Task.
 */
public static String  _response_streamfinish(boolean _success,int _taskid) throws Exception{
String _strurl = "";
JSONParser _parser = null;
Map _folderinformation = null;
_tmrprogress.setEnabled(false);
// The URL is read before anything changes ProcessingItem, so the create_folder and delete checks
// below refer to the item that just finished.
if (!_metadatatask.Active && _currenttask.Files.IsInitialized() && _currenttask.Files.getSize()>0) {
_strurl = BA.ObjectToString(_currenttask.Files.Get(_currenttask.ProcessingItem));
}else {
_strurl = "";
}
if (_success) {
_retryattempts = (int) (0);
}
// A failed listing stream ends the whole task as unsuccessful, with ProcessingItem at the end of
// Files, so Process_Next_Task goes straight to completion.
if (!_success && _metadatatask.Active) {
_vlog("Response_StreamFinish: Success:"+BA.ObjectToString(_success)+"MetaDataTask");
_handleerror(_taskid,Common.LastException(processBA).getMessage());
_metadatatask.Successful = false;
if (Common.SubExists(processBA,_mdt_callbackmodule,_mdt_callbacksub)) {
Common.CallSubNew2(processBA,_mdt_callbackmodule,_mdt_callbacksub,(Object)(false));
}
_metadatatask.Active = false;
_currenttask.ProcessingItem = _currenttask.Files.getSize();
_currenttask.Completed = true;
_currenttask.Successful = false;
Common.ToastMessageShow("Could not connect to Dropbox server",true);
}else {
if (!_success) {
if (!_strurl.contains("create_folder")) {
_currenttask.Successful = false;
}
_vlog("Response_StreamFinish: Success:"+BA.ObjectToString(_success)+"Files:"+_strurl);
_vlog("ProcessingItem:"+BA.NumberToString(_currenttask.ProcessingItem));
// Result 1 is recorded before _handleerror, which may remove it again for a retry and step
// ProcessingItem back so the +1 below repeats the same item.
_currenttask.Result.Add((Object)(1));
_handleerror(_taskid,Common.LastException(processBA).getMessage());
Common.ToastMessageShow("Error: "+Common.LastException(processBA).getMessage(),true);
_currenttask.ProcessingItem = (int) (_currenttask.ProcessingItem+1);
}else {
if (_metadatatask.Active) {
_metadatatask.Successful = true;
_parser = new JSONParser();
_parser.Initialize(File.ReadString(File.getDirInternalCache(),"metadata"));
_folderinformation = _parser.NextObject();
Common.Log("Advanced:"+_currenttask.Advanced);
// Listings recurse into subfolders unless Advanced contains "Recurse=False"; local upload
// expansion in _expandtask recurses only with "Recurse=True".
if (_currenttask.Advanced.contains("Recurse=False")) {
_parseexpandedmetadataresponse(_folderinformation,false);
}else {
_parseexpandedmetadataresponse(_folderinformation,true);
}
}else {
_currenttask.Result.Add((Object)(0));
_vlog("Response_StreamFinish: Success:"+BA.ObjectToString(_success)+"Files:"+_strurl);
if (Common.SubExists(processBA,db._callbackactivity,db._callbackurldonesub)) {
Common.CallSubNew3(processBA,db._callbackactivity,db._callbackurldonesub,(Object)(_currenttask.TaskType),(Object)(_currenttask.Successful));
}
// Folder creation and deletion are not listed as file transfers
if (!_strurl.contains("create_folder") && !_strurl.contains(db._deletelink)) {
_updatefiletransfers((int) (100));
}
// Advancing after the bookkeeping keeps Result, ProcessingItem and _subtli aligned for the next
// item.
_currenttask.ProcessingItem = (int) (_currenttask.ProcessingItem+1);
}
}
}
_process_next_task();
return "";
}
/**
 * Sets up the shared objects. Because statics outlive a service instance, each setup is guarded so
 * a restart reuses the existing client, OAuth and timers. Then pipe data, the transfer list and
 * the token are reloaded from storage.
 */
public static String  _service_create() throws Exception{
if (_tempfolder.equals("")) {
_tempfolder = File.getDirInternalCache();
}
if (!_oauth.IsInitialized()) {
_oauth.Initialize(db._developerkey,db._developersecret);
}
if (!_hcisinitialized) {
_hc.Initialize("hc");
_hcisinitialized = true;
// The progress timer ticks every 750 ms but is enabled only while a transfer is streaming.
_tmrprogress.Initialize(processBA,"tmrProgress",(long) (750));
_notif.Initialize();
_notif.setInsistent(false);
_notif.setAutoCancel(true);
_notif.setLight(false);
_notif.setSound(false);
_notif.setVibrate(false);
_notif.setIcon("icon32");
}
// The transfers database is opened once and reused.
if (!modtransferlist._sqlc.IsInitialized()) {
modtransferlist._initializetransfersdatabase(processBA);
}
filehelper._loadpipedatafromfile(processBA);
filehelper._loadpipedatafromfile2(processBA);
filehelper._loadtransferlistfromfile(processBA);
db._loadtokenkey(processBA);
// Startup work in db runs only when nothing is queued yet and all of these activities are paused.
if (_totalqueitems==0 && Common.IsPaused(processBA,main.getObject()) && Common.IsPaused(processBA,activitylogin.getObject()) && Common.IsPaused(processBA,activitybrowser.getObject()) && Common.IsPaused(processBA,actsettings.getObject()) && Common.IsPaused(processBA,activityintenthandler.getObject())) {
db._serviceinitialise(processBA);
}
return "";
}
public static String  _service_destroy() throws Exception{
_vlog("Service Destroyed");
filehelper._debuglogger(processBA,"Destroyed dpservice","scheduler");
return "";
}
public static String  _service_start(IntentWrapper _startingintent) throws Exception{
filehelper._debuglogger(processBA,"Started dpservice","scheduler");
filehelper._debuglogger(processBA,"Login Required:"+BA.ObjectToString(db._loginrequired),"scheduler");
// Each start queues due pipes and reschedules them before the queue is processed; the pipe data is
// saved afterwards so the new schedule is kept.
db._processpipeque(processBA);
db._schedulepipes(processBA);
filehelper._savepipedatatofile(processBA);
filehelper._savepipedatatofile2(processBA);
// Without readable and writable external storage, everything queued is dropped, the user is
// notified, and the service stops.
if (File.getExternalReadable() && File.getExternalWritable()) {
_vlog("TotalQueItems:"+BA.NumberToString(_totalqueitems));
_process_que();
_vlog("Exiting Service Start");
filehelper._debuglogger(processBA,"Exited dpservice start","scheduler");
}else {
_taskitems.Initialize();
_totalqueitems = (int) (0);
Common.ToastMessageShow("Could not access storage media",true);
_notif.SetInfo(processBA,"Cloudpipes","Could not access storage media",main.getObject());
filehelper._startnotify(processBA,_notif,(int) (1));
Common.StopService(processBA,(Object)(""));
}
return "";
}
/**
 * Finishes the current transfer-list child with a status text instead of a result code. Progress
 * -1 marks it as ended without a transfer, and the group total becomes 100 when this is the last
 * child. _subtli then moves to the next child, the list is saved, and the main view is refreshed.
 */
public static String  _setsftstatus(String _status) throws Exception{
modtransferlist._transferlisttype _t = null;
modtransferlist._singlefiletransfertype _thissft = null;
_t = modtransferlist._fetchtransferlist(processBA,_transferlistindex);
_t.TotalDone = _currenttask.TotalProgress;
if (_subtli==modtransferlist._gettotalfiles(processBA,_transferlistindex)-1) {
_t.TotalDone = (long) (100);
}
// Child entries are numbered from 1, so the child of zero-based position _subtli is fetched with
// _subtli+1.
_thissft = modtransferlist._fetchsft(processBA,_transferlistindex,_subtli+1);
_thissft.FileDate = DateTime.getNow();
_thissft.FileProgress = (int) (-1);
_thissft.FileStatus = _status;
_subtli = (int) (_subtli+1);
filehelper._savetransferlisttofile(processBA);
modtransferlist._modifytransferlistprogress(processBA,_t,_thissft);
Common.CallSubNew(processBA,(Object)("Main"),"Refresh_Transfer_View");
return "";
}
public static String  _settotaltransfers() throws Exception{
return "";
}
public static String  _tmrdelaycall_tick() throws Exception{
// The timer is disabled before the call, so each _calldelaystart causes exactly one call even if
// the called sub schedules another.
_tmrdelaycall.setEnabled(false);
Common.CallSubNew(processBA,(Object)(""),_delaycall);
return "";
}
/**
 * Updates the notification and transfer list while a stream runs. Percent 100 is sent as 99 and 0
 * as 1 because _updatefiletransfers treats exactly 0 as "create the group" and 100 as "file
 * finished", which only the stream callbacks may trigger.
 */
public static String  _tmrprogress_tick() throws Exception{
int _pp = 0;
long _t = 0L;
int _pp2 = 0;
String _fn = "";
// Only a plain "Immediate" task shows a per-file percentage alone; "Immediate-DIR" and pipe tasks
// fall through to the whole-task calculation.
if (_currenttask.Pipe.equals("Immediate")) {
if (_currenttask.TaskType==db._c_upload) {
// Example: 250,000 bytes read of a 1,000,000-byte file gives 25.
_pp = (int) ((double) (_postinputstream.getCount()*100L)/_uploadlength);
_fn = db._getfilename(processBA,BA.ObjectToString(_currenttask.Files.Get(_currenttask.ProcessingItem)));
_notif.SetInfo(processBA,"Cloudpipes","Upload Progress: "+BA.NumberToString(_pp)+"% File:"+_fn,main.getObject());
filehelper._startnotify(processBA,_notif,(int) (1));
if (_pp==100) {
_updatefiletransfers((int) (99));}
else if(_pp==0) {
_updatefiletransfers((int) (1));}
else {
_updatefiletransfers(_pp);}
}else if(_currenttask.TaskType==db._c_download) {
_pp = (int) ((double) (_downloadstream.getCount()*100L)/_downloadlength);
_fn = db._getfilename(processBA,BA.ObjectToString(_currenttask.Files.Get(_currenttask.ProcessingItem)));
_notif.SetInfo(processBA,"Cloudpipes","Download Progress: "+BA.NumberToString(_pp)+"% File:"+_fn,main.getObject());
filehelper._startnotify(processBA,_notif,(int) (1));
if (_pp==100) {
_updatefiletransfers((int) (99));}
else if(_pp==0) {
_updatefiletransfers((int) (1));}
else {
_updatefiletransfers(_pp);}
}
}else if(_metadatatask.Active) {
_notif.SetInfo(processBA,"Cloudpipes","Retreiving file list",main.getObject());
filehelper._startnotify(processBA,_notif,(int) (1));
}else {
if (_currenttask.TaskType==db._c_download) {
_pp = (int) ((double) (_downloadstream.getCount()*100L)/_downloadlength);
// Sum the sizes of the files already transferred
_t = 0L;
for (int _i = 0; _i <= _currenttask.ProcessingItem-1; _i++) {
_t = (long) (_t+BA.ObjectToNumber(_currenttask.FileSizes.Get(_i)));
}
// Whole-task progress adds the sizes of the items before ProcessingItem to the bytes of the
// current file. Example: sizes 100, 200 and 300, item 2 with 150 bytes written, total 600 gives
// (150+300)*100/600 = 75.
_pp2 = (int) ((double) ((_downloadstream.getCount()+_t)*100L)/_currenttask.TotalSize);
_currenttask.TotalProgress = _pp2;
_notif.SetInfo(processBA,"Cloudpipes","Download Progress: "+BA.NumberToString(_pp2)+"% File:"+BA.NumberToString(_pp)+"%",main.getObject());
filehelper._startnotify(processBA,_notif,(int) (1));
if (_pp==100) {
_updatefiletransfers((int) (99));}
else if(_pp==0) {
_updatefiletransfers((int) (1));}
else {
_updatefiletransfers(_pp);}
}else if(_currenttask.TaskType==db._c_upload) {
_pp = (int) ((double) (_postinputstream.getCount()*100L)/_uploadlength);
_t = 0L;
for (int _i = 0; _i <= _currenttask.ProcessingItem-1; _i++) {
_t = (long) (_t+BA.ObjectToNumber(_currenttask.FileSizes.Get(_i)));
}
// Same calculation for uploads, using the upload stream count and the sizes of the items before
// the current one.
_pp2 = (int) ((double) ((_postinputstream.getCount()+_t)*100L)/_currenttask.TotalSize);
_currenttask.TotalProgress = _pp2;
_notif.SetInfo(processBA,"Cloudpipes","Upload Progress: "+BA.NumberToString(_pp2)+"% File:"+BA.NumberToString(_pp)+"%",main.getObject());
filehelper._startnotify(processBA,_notif,(int) (1));
if (_pp==100) {
_updatefiletransfers((int) (99));}
else if(_pp==0) {
_updatefiletransfers((int) (1));}
else {
_updatefiletransfers(_pp);}
}
}
return "";
}
// percentCom: 0 creates the transfer list entry, 100 marks the current file done, other values update its progress.
public static String  _updatefiletransfers(int _percentcom) throws Exception{
modtransferlist._transferlisttype _t = null;
modtransferlist._singlefiletransfertype _thissft = null;
// Empty record; it is replaced by the stored group in the 100 and progress branches.
_t = new modtransferlist._transferlisttype();
// Metadata, token, share, delete and new-folder tasks never appear in the transfer list.
if (_currenttask.TaskType!=db._c_metadata && _currenttask.TaskType!=db._c_token && _currenttask.TaskType!=db._c_share && _currenttask.TaskType!=db._c_delete && _currenttask.TaskType!=db._c_new_folder) {
// Creates the task's transfer-list group: one child per item except create_folder URLs, the first
// child marked as active. _subtli restarts at 0.
if (_percentcom==0) {
_vlog("Creating TransferList 0%");
_vlog("TLSize:"+BA.NumberToString(_transferlist.getSize())+" TranListIndex:"+BA.NumberToString(_transferlistindex));
// Returns early unless the stored group count equals _transferlistindex, so repeated 0 calls from
// several request builders add the group only once per task.
if (modtransferlist._gettotalgroups(processBA)!=_transferlistindex) {
return "";
}
_t.Initialize();
_t.ChildFiles.Initialize();
// Only a one-file Immediate task is shown without children.
if (_currenttask.Files.getSize()<=1 && !_currenttask.Pipe.contains("Immediate-DIR") && _currenttask.Pipe.contains("Immediate")) {
_t.ChildExists = false;
}else {
_t.ChildExists = true;
}
_t.Expanded = false;
_t.Index = _transferlistindex;
if (_currenttask.Pipe.equals("Immediate")) {
if (_currenttask.TaskType==db._c_download) {
_t.Title = db._getfilename(processBA,BA.ObjectToString(_currenttask.Files.Get((int) (0))));
}else {
_t.Title = db._getfilename(processBA,BA.ObjectToString(_currenttask.Files.Get((int) (0))));
}
}else {
if (_currenttask.Pipe.contains("Immediate-DIR")) {
_t.Title = _currenttask.Pipe.substring((int) (_currenttask.Pipe.indexOf("|")+1));
}else {
_t.Title = _currenttask.Pipe;
}
}
_t.TotalSize = _currenttask.TotalSize;
_t.TotalDone = _currenttask.TotalProgress;
_subtlioffset = (int) (0);
_vlog("CurrentTask File Size:"+BA.NumberToString(_currenttask.Files.getSize()));
for (int _i = 0; _i <= _currenttask.Files.getSize()-1; _i++) {
// Any integer mod 1 is 0, so DoEvents runs for every item while the list is built.
if (_i%1==0) {
Common.DoEvents();}
_thissft = new modtransferlist._singlefiletransfertype();
_thissft.Initialize();
String _dpath = BA.ObjectToString(_currenttask.Files.Get(_i));
if (_currenttask.TaskType!=db._c_download) {
_vlog(_dpath);
// Uploads: show the local source path that maps to this entry
for (int _j = 0; _j <= _destlist.getSize()-1; _j++) {
String _tempkey = BA.ObjectToString(_destlist.GetKeyAt(_j));
if (BA.ObjectToString(_destlist.GetValueAt(_j)).equals(_dpath)) {
_dpath = _tempkey;}
}
}else {
// Download children show the local destination taken from _destlist, not the remote URL.
_dpath = BA.ObjectToString(_destlist.Get((Object)(_dpath)));
}
_thissft.FilePath = _dpath;
_thissft.FileDate = DateTime.getNow();
_thissft.FileProgress = (int) (0);
_thissft.FileStatus = "Pending";
_thissft.Index = (int) (_i+1);
_thissft.OpType = _currenttask.TaskType;
_thissft.FileSize = BA.ObjectToLongNumber(_currenttask.FileSizes.Get(_i));
if (_i==0) {
if (_currenttask.TaskType==db._c_download) {
_thissft.FileStatus = "Downloading";}
else {
_thissft.FileStatus = "Uploading";}
}
if (!BA.ObjectToString(_currenttask.Files.Get(_i)).contains("create_folder")) {
_t.ChildFiles.Add((Object)(_thissft));
}else {
// With folder URLs first in Files, this ends as the number of leading folders; those have no child
// but do have Result codes.
_subtlioffset = (int) (_i+1);
}
}
_subtli = (int) (0);
_transferlist.Add((Object)(_t));
modtransferlist._inserttransferlist(processBA,_t);
Common.CallSubNew(processBA,main.getObject(),"Add_Transfers");
}else if(_percentcom==100) {
_vlog("TrnsferListIndex 100: "+BA.NumberToString(_transferlistindex));
_vlog("SubTLI Offset: "+BA.NumberToString(_subtlioffset));
_t = modtransferlist._fetchtransferlist(processBA,_transferlistindex);
_t.TotalDone = _currenttask.TotalProgress;
// When the last child finishes, the group total becomes 100 regardless of the computed progress.
if (_subtli==modtransferlist._gettotalfiles(processBA,_transferlistindex)-1) {
_t.TotalDone = (long) (100);
}
_thissft = modtransferlist._fetchsft(processBA,_transferlistindex,_subtli+1);
_thissft.FileDate = DateTime.getNow();
_thissft.FileProgress = (int) (100);
_vlog("CurrentTask Result:"+BA.ObjectToString(_currenttask.Result.Get(_subtlioffset+_subtli)));
for (int _i = 0; _i <= _currenttask.Result.getSize()-1; _i++) {
_vlog("Result("+BA.NumberToString(_i)+"):"+BA.ObjectToString(_currenttask.Result.Get(_i)));
}
_vlog("======================");
if (_currenttask.Result.Get(_subtlioffset+_subtli).equals((Object)(0))) {
_thissft.FileStatus = "Completed";
}else {
_thissft.FileStatus = "Error";
}
modtransferlist._modifytransferlistprogress(processBA,_t,_thissft);
_subtli = (int) (_subtli+1);
filehelper._savetransferlisttofile(processBA);
}else {
_t = modtransferlist._fetchtransferlist(processBA,_transferlistindex);
_t.TotalDone = _currenttask.TotalProgress;
_vlog("Item:"+BA.NumberToString(_subtli)+" of "+BA.NumberToString((modtransferlist._gettotalfiles(processBA,_transferlistindex)-1)));
_thissft = modtransferlist._fetchsft(processBA,_transferlistindex,_subtli+1);
_thissft.FileProgress = _percentcom;
if (_currenttask.TaskType==db._c_download) {
_thissft.FileStatus = "Downloading";
_thissft.FileDone = _downloadstream.getCount();
}else if(_currenttask.TaskType==db._c_upload) {
_thissft.FileStatus = "Uploading";
_thissft.FileDone = _postinputstream.getCount();
}
}
// Writes the group and child back and refreshes the main view; the create branch passes an
// uninitialised child here.
modtransferlist._modifytransferlistprogress(processBA,_t,_thissft);
Common.CallSubNew(processBA,(Object)("Main"),"Refresh_Transfer_View");
}
return "";
}
// Returns null when the upload is aborted or skipped.
public static HttpClientWrapper.HttpUriRequestWrapper  _uploadusingputfile(String _strdestinationurl,String _strsourcefolder,String _fn,String _remotefilename) throws Exception{
// When the source cannot be opened, the group is created and the item ended with code 50 through
// _abortdownload, since no upload stream is open yet.
HttpClientWrapper.HttpUriRequestWrapper _req = null;
File.InputStreamWrapper _fileinputstream = null;
synchelper._synctabletype _remotetable = null;
synchelper._synctabletype _localtable = null;
String _url = "";
_req = new HttpClientWrapper.HttpUriRequestWrapper();
try {
_fileinputstream = File.OpenInput(_strsourcefolder,_fn);
}
       catch (Exception e) {
			processBA.setLastException(e);
_updatefiletransfers((int) (0));
_abortdownload("Cannot read from sdcard location",(int) (50));
return null;
}
// Joins the folder and name with exactly one "/", whether or not the folder URL already ends with
// one.
if (_strdestinationurl.endsWith("/")) {
_url = _strdestinationurl+_remotefilename;
}else {
_url = _strdestinationurl+"/"+_remotefilename;
}
_vlog("UploadUsingPutFile:"+_url);
// The bytes available from the file stream serve as the upload length for the size check, progress
// and the request body length.
_uploadlength = _fileinputstream.BytesAvailable();
_postinputstream.Initialize((java.io.InputStream)(_fileinputstream.getObject()));
_updatefiletransfers((int) (0));
// The progress timer starts before the size and sync checks; _abortupload stops it again when the
// upload does not go ahead.
_tmrprogress.setEnabled(true);
// The limit is 150*1024*1024 = 157,286,400 bytes; a larger file ends with code 1 and no request is
// sent.
if (_uploadlength>150*1024*1024) {
_abortupload("File too large to upload (> 150MB)",(int) (1));
_req = null;
}else {
if (synchelper._isctpipe(processBA,_currenttask) && (_currenttask.Operation.equals("CopyRev") || _currenttask.Operation.equals("OneWaySync"))) {
_vlog(_url.replace(db._putfilelink,""));
String _localfile = File.Combine(_strsourcefolder,_fn);
_remotetable = (synchelper._synctabletype)(synchelper._ul_sync_table.Get((Object)(_localfile)));
_localtable = (synchelper._synctabletype)(synchelper._new_ul_sync_table.Get((Object)(_localfile)));
// Skips the upload when both sync tables hold the local file with matching remote and local stamps
// and the remote stamp is not a single space.
if (_remotetable!= null && _localtable!= null && _remotetable.remote_lm.equals(_localtable.remote_lm) && _remotetable.local_lm.equals(_localtable.local_lm) && !_remotetable.remote_lm.equals(" ")) {
_vlog("No changes. No need to upload");
_abortupload("File is up to date",(int) (0));
return null;
}
}
_vlog("EncodedLink:"+httputils._encodeurl(processBA,_url));
_vlog("Bytes:"+BA.NumberToString(_fileinputstream.BytesAvailable()));
// The body is streamed from the counting input as application/octet-stream to the encoded URL,
// with a 240,000 ms (four-minute) timeout.
_req.InitializePost(httputils._encodeurl(processBA,_url),(java.io.InputStream)(_postinputstream.getObject()),_fileinputstream.BytesAvailable());
_req.SetContentType("application/octet-stream");
_req.setTimeout((int) (240000));
_oauth.Sign(_req);
}
return _req;
}
/**
 * Writes the message to the debug log file and the system log; if logging throws, the exception's
 * message is written to the debug log instead, so logging never stops the caller.
 */
public static String  _vlog(String _m) throws Exception{
try {
filehelper._debuglogger(processBA,_m,"debuglog");
Common.Log(_m);
}
       catch (Exception e) {
			processBA.setLastException(e);
filehelper._debuglogger(processBA,Common.LastException(processBA).getMessage(),"debuglog");
}
return "";
}
}
