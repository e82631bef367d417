/*
 * Fetches metadata for one path over HTTP as an Android service, writes the response body to a
 * cache file, and reports the outcome to a callback sub whose activity and sub names are read from
 * db. onCreate builds the shared processBA once and raises service_create, which picks the temp
 * folder, initializes the OAuth object and the HTTP client once, and loads the token. Each start
 * raises service_start, which sends a signed GET for _metadataurl. The client's "hc" events land
 * in _hc_responsesuccess or _hc_responseerror, and the body copy ends in _response_streamfinish.
 * Callers must set the static _metadataurl before starting the service.
 */
package com.talnorix.cloudpipes;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.http.HttpClientWrapper;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ServiceHelper;

public class metadataservice extends Service {
	/**
	 * Receiver that starts this service for any broadcast it gets, nesting the original intent
	 * under the "b4a_internal_intent" extra so handleStart can unwrap it.
	 */
	public static class metadataservice_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			android.content.Intent in = new android.content.Intent(context, metadataservice.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			context.startService(in);
		}

	}
   
	/**
	 * Set in onCreate and cleared in onDestroy; every static sub below reaches db, dpservice and
	 * httputils through it, so they need the service to be alive when they run.
	 */
	static metadataservice mostCurrent;
	public static BA processBA;
    private ServiceHelper _service;
     /**
      * One client for the whole process: it is created in _process_globals and gets its "hc" event
      * prefix only once, guarded by _hcmetadataisinitialized, so later service creations reuse it.
      */
     static public HttpClientWrapper _hcmetadata = null;
	public static boolean _hcmetadataisinitialized = false;
	/**
	 * Empty until service_create sets it to the internal cache directory; the downloaded body goes
	 * to the file "metadata" there.
	 */
	public static String _tempfoldermetadata = "";
	/**
	 * Path requested on each start; null or the text "null" in any letter case skips the request.
	 */
	public static String _metadataurl = "";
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
	public synchelper _synchelper = null;
	public activityintenthandler _activityintenthandler = null;
	public permissionhelper _permissionhelper = null;
	public activityplugins _activityplugins = null;
	public activityshortcuthandler _activityshortcuthandler = null;
	public statemanager _statemanager = null;
	public modtransferlist _modtransferlist = null;
	public serviceintenthandler _serviceintenthandler = null;
public static Class<?> getObject() {
		return metadataservice.class;
	}
	@Override
	public void onCreate() {
		mostCurrent = this;
        // processBA outlives the service instance within the process, so the BA object, the
        // process globals and the sub table are built only on the first creation.
        if (processBA == null) {
		processBA = new BA(this, null, null, "com.talnorix.cloudpipes", "com.talnorix.cloudpipes.metadataservice");
                try {
                        // Runs main.initializeProcessGlobals by reflection so every module's
                        // static globals exist before any event fires; any failure is rethrown
                        // unchecked and aborts creation.
                        Class<?> c = Class.forName(BA.applicationContext.getPackageName() + ".main");
                        c.getMethod("initializeProcessGlobals").invoke(null, null);
                } catch (Exception e) {
			throw new RuntimeException(e);
		}
		processBA.loadHtSubs(this.getClass());
	    ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
 		processBA.setActivityPaused(false);
        
        if (BA.shellMode)
            processBA.raiseEvent2(null, true, "CREATE", true, "com.talnorix.cloudpipes.metadataservice", processBA, _service);
        BA.LogInfo("** Service (metadataservice) Create **");
        processBA.raiseEvent(null, "service_create");
    }

    @Override
    public void onStart(Intent intent, int startId) {
		handleStart(intent);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	handleStart(intent);
        // START_NOT_STICKY means Android does not recreate the service after killing it, so an
        // interrupted request is only repeated by a new start.
        return android.app.Service.START_NOT_STICKY;
    }
    private void handleStart(Intent intent) {
    	BA.LogInfo("** Service (metadataservice) Start **");
    	// The handler's parameter count decides whether an IntentWrapper is passed; a start that
    	// came through the receiver is unwrapped to the original broadcast, and a null intent
    	// leaves the wrapper empty.
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		if (startEvent.getParameterTypes().length > 0) {
    			anywheresoftware.b4a.objects.IntentWrapper iw = new anywheresoftware.b4a.objects.IntentWrapper();
  			    if (intent != null) {
                      if (intent.hasExtra("b4a_internal_intent"))
                          iw.setObject((android.content.Intent) intent.getParcelableExtra("b4a_internal_intent"));
                      else
                          iw.setObject(intent);
  			    }
                processBA.raiseEvent(null, "service_start", iw);
    		}
    		else {
                processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
    
    @Override
    public IBinder onBind(Intent intent) {
		return null;
    }
    @Override
	public void onDestroy() {
        BA.LogInfo("** Service (metadataservice) Destroy **");
		// service_destroy is raised before the references are cleared so the handler can still use
		// mostCurrent.
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
    }

public static String  _generaterequest(String _path) throws Exception{
anywheresoftware.b4a.http.HttpClientWrapper.HttpUriRequestWrapper _req = null;
_req = new anywheresoftware.b4a.http.HttpClientWrapper.HttpUriRequestWrapper();
// The URL is db._metadatalink, then the encoded path, then "?"; the request is signed by the
// shared OAuth object before it is executed, and task id 0 is used for every request.
_req.InitializeGet(mostCurrent._db._metadatalink /*String*/ +mostCurrent._httputils._encodeparam(processBA,_path)+"?");
mostCurrent._dpservice._oauth.Sign(_req);
_hcmetadata.Execute(processBA, _req, (int) (0));
return "";
}
/**
 * Checks the message text in order and acts on the first match only; the host, server-error and
 * disk-space cases report failure by calling the job-done sub with c_metadata and False, while the
 * protocol and "unauthorized" cases only log, and any other text does nothing.
 */
public static String  _handleerror(int _taskid,String _errormessage) throws Exception{
if (_errormessage.contains("UnknownHostException")) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow("Could not connect to Dropbox server",anywheresoftware.b4a.keywords.Common.True);
anywheresoftware.b4a.keywords.Common.Log("UnknownHost:ProcessingItem: MetaDataServoce");
anywheresoftware.b4a.keywords.Common.CallSubNew3(processBA,mostCurrent._db._callbackactivity /*String*/ ,mostCurrent._db._callbackjobdonesub /*String*/ ,mostCurrent._db._c_metadata ,anywheresoftware.b4a.keywords.Common.False);
 }else if(_errormessage.contains("Internal Server Error")) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow("Could not connect to Dropbox server",anywheresoftware.b4a.keywords.Common.True);
anywheresoftware.b4a.keywords.Common.CallSubNew3(processBA,mostCurrent._db._callbackactivity /*String*/ ,mostCurrent._db._callbackjobdonesub /*String*/ ,mostCurrent._db._c_metadata ,anywheresoftware.b4a.keywords.Common.False);
 }else if(_errormessage.contains("org.apache.http.client.ClientProtocolException")) { 
anywheresoftware.b4a.keywords.Common.Log("ClientProtocolException? NoRepeatableRequest?");
 }else if((_errormessage.contains("java.io.IOException: No space left on device")) || (_errormessage.contains("space") && _errormessage.contains("device"))) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow("No space left in memory",anywheresoftware.b4a.keywords.Common.True);
anywheresoftware.b4a.keywords.Common.CallSubNew3(processBA,mostCurrent._db._callbackactivity /*String*/ ,mostCurrent._db._callbackjobdonesub /*String*/ ,mostCurrent._db._c_metadata ,anywheresoftware.b4a.keywords.Common.False);
 }else {
if (_errormessage.toLowerCase().contains("unauthorized")) { 
anywheresoftware.b4a.keywords.Common.Log("Error: "+_errormessage);
 };
 };
return "";
}
public static String  _hc_responseerror(anywheresoftware.b4a.http.HttpClientWrapper.HttpResponeWrapper _response,String _reason,int _statuscode,int _taskid) throws Exception{
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
anywheresoftware.b4a.objects.collections.JSONParser _parser = null;
String _errormessage = "";
anywheresoftware.b4a.keywords.Common.Log("Metadata service: ResponseError "+BA.NumberToString(_statuscode));
// _handleerror works on the reason text alone, separately from the status-code branch further
// down.
_handleerror(_taskid,_reason);
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sb.Initialize();
_sb.Append("Error: StatusCode="+BA.NumberToString(_statuscode)+", ");
if (_response== null) { 
_sb.Append(_reason);
 }else {
// The body is expected to be a JSON object with an "error" key; a body that is not JSON is logged
// and contributes an empty message.
try {
_parser = new anywheresoftware.b4a.objects.collections.JSONParser();
_parser.Initialize(_response.GetString("UTF8"));
_errormessage = BA.ObjectToString(_parser.NextObject().Get((Object)("error")));
 } 
       catch (Exception e) {
			processBA.setLastException(e);
_errormessage = "";
anywheresoftware.b4a.keywords.Common.Log("Error message is not Json.");
 };
_sb.Append(_errormessage);
_response.Release();
 };
anywheresoftware.b4a.keywords.Common.Log(_sb.ToString());
anywheresoftware.b4a.keywords.Common.ProgressDialogHide();
// 401 also sets db._loginrequired before reporting failure; 507 reports failure without it; other
// codes send no callback from here.
if (_statuscode==401) { 
mostCurrent._db._loginrequired /*boolean*/ = anywheresoftware.b4a.keywords.Common.True;
anywheresoftware.b4a.keywords.Common.CallSubNew3(processBA,mostCurrent._db._callbackactivity /*String*/ ,mostCurrent._db._callbackjobdonesub /*String*/ ,mostCurrent._db._c_metadata ,anywheresoftware.b4a.keywords.Common.False);
 }else 
{
if ((_statuscode==507)) { 
anywheresoftware.b4a.keywords.Common.CallSubNew3(processBA,mostCurrent._db._callbackactivity /*String*/ ,mostCurrent._db._callbackjobdonesub /*String*/ ,mostCurrent._db._c_metadata ,anywheresoftware.b4a.keywords.Common.False);
 }}
;
return "";
}
public static String  _hc_responsesuccess(anywheresoftware.b4a.http.HttpClientWrapper.HttpResponeWrapper _response,int _taskid) throws Exception{
anywheresoftware.b4a.randomaccessfile.CountingStreams.CountingOutput _out = null;
anywheresoftware.b4a.keywords.Common.Log("Metadata Service: hc_ResponseSuccsess");
_out = new anywheresoftware.b4a.randomaccessfile.CountingStreams.CountingOutput();
// Opened with append False, so each successful response overwrites the previous "metadata" file;
// the counting wrapper sits between the response and the file.
_out.Initialize((java.io.OutputStream)(anywheresoftware.b4a.keywords.Common.File.OpenOutput(_tempfoldermetadata,"metadata",anywheresoftware.b4a.keywords.Common.False).getObject()));
// The "response" prefix routes completion to _response_streamfinish; True asks the library to
// close the output stream when the copy ends.
_response.GetAsynchronously(processBA,"response",(java.io.OutputStream)(_out.getObject()),anywheresoftware.b4a.keywords.Common.True,_taskid);
return "";
}
public static String  _process_globals() throws Exception{
_hcmetadata = new anywheresoftware.b4a.http.HttpClientWrapper();
_hcmetadataisinitialized = false;
_tempfoldermetadata = "";
_metadataurl = "";
return "";
}
public static String  _response_streamfinish(boolean _success,int _taskid) throws Exception{
// On failure the message comes from the last exception stored on processBA; on success the
// url-done sub is called with True, but only when its name in db is not empty.
if (_success==anywheresoftware.b4a.keywords.Common.False) { 
_handleerror(_taskid,anywheresoftware.b4a.keywords.Common.LastException(processBA).getMessage());
anywheresoftware.b4a.keywords.Common.ToastMessageShow("Error: "+anywheresoftware.b4a.keywords.Common.LastException(processBA).getMessage(),anywheresoftware.b4a.keywords.Common.False);
anywheresoftware.b4a.keywords.Common.Log("Metadata Service: Response_StreamFinish: Success:"+BA.ObjectToString(_success));
 }else {
anywheresoftware.b4a.keywords.Common.Log("Metadata Service: Response_StreamFinish: Success:"+BA.ObjectToString(_success));
anywheresoftware.b4a.keywords.Common.Log(mostCurrent._db._callbackactivity /*String*/ );
if ((mostCurrent._db._callbackurldonesub /*String*/ ).equals("") == false) { 
anywheresoftware.b4a.keywords.Common.CallSubNew3(processBA,mostCurrent._db._callbackactivity /*String*/ ,mostCurrent._db._callbackurldonesub /*String*/ ,mostCurrent._db._c_metadata ,anywheresoftware.b4a.keywords.Common.True);
 };
};
return "";
}
public static String  _service_create() throws Exception{
// Only fills the folder when it is still empty, so a folder set earlier in the process is kept.
if ((_tempfoldermetadata).equals("")) { 
_tempfoldermetadata = anywheresoftware.b4a.keywords.Common.File.getDirInternalCache();
 };
// The OAuth object lives in dpservice and is shared with it; it is initialized with the developer
// key and secret from db only if no one has done so yet.
if (mostCurrent._dpservice._oauth /*anywheresoftware.b4a.objects.OAuth*/ .IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._dpservice._oauth /*anywheresoftware.b4a.objects.OAuth*/ .Initialize(mostCurrent._db._developerkey /*String*/ ,mostCurrent._db._developersecret /*String*/ );
 };
if (_hcmetadataisinitialized==anywheresoftware.b4a.keywords.Common.False) { 
_hcmetadata.Initialize("hc");
_hcmetadataisinitialized = anywheresoftware.b4a.keywords.Common.True;
 };
// Runs on every creation so each request is signed with the currently stored token.
mostCurrent._db._loadtokenkey(processBA);
return "";
}
public static String  _service_destroy() throws Exception{
return "";
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
if (_metadataurl!= null && _metadataurl.toLowerCase().equals("null") == false) { 
_generaterequest(_metadataurl);
 };
return "";
}
}
