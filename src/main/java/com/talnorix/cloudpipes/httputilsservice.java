/*
 * Runs a queue of HTTP downloads, or uploads, for the URLs in httputils._tasks as an Android
 * service. It keeps up to _maxtasks requests in flight and saves each response body to a cache
 * file named after its task number. Service_Start resets the counters and launches the first
 * requests through _processnexttask. Each completion, from either _response_streamfinish or
 * _hc_responseerror, updates the counters and calls _processnexttask again, which starts the next
 * URL or, once every task has finished, marks httputils complete, runs its callback and stops the
 * service. The queue state lives in static fields shared by these callbacks, and _service_create
 * must run first to set up the client and the OAuth signer.
 */
package com.talnorix.cloudpipes;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.http.HttpClientWrapper;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.OAuth;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.collections.JSONParser;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;

import java.lang.reflect.Method;

public class httputilsservice extends  Service {

	/**
	 * Set in onCreate and cleared in onDestroy; the static subs reach the other modules through
	 * it, so they need a live service instance.
	 */
	static httputilsservice mostCurrent;
	/**
	 * Created once per process on the first onCreate and reused by later instances of the service.
	 */
	public static BA processBA;

		   public static HttpClientWrapper _hc = null;
		    /**
		     * Index of the next URL to start; it also serves as the request id and the temp file
		     * name.
		     */
		    public static int _task = 0;
		    public static int _countworking = 0;
		    public static int _finishtasks = 0;
		    /**
		     * Concurrency limit, set to 10 in _process_globals.
		     */
		    public static int _maxtasks = 0;
		    /**
		     * Maps task id to URL so that error logs and _successfulurls can recover the URL from
		     * an id; it is cleared on each start.
		     */
		    public static Map _tasktorequest = null;
		    public static String _tempfolder = "";
		    /**
		     * When true, every queued URL uploads the same file, _postfiledir/_postfilename,
		     * instead of issuing a GET.
		     */
		    public static boolean _post = false;
		    public static byte[] _postbytes = null;
		    public static File.InputStreamWrapper _postinputstream = null;
		    public static int _postlength = 0;
		    public static String _postfiledir = "";
		    public static String _postfilename = "";
		    /**
		     * Keeps _hc.Initialize to one call per process, even though the service can be created
		     * more than once.
		     */
		    public static boolean _hcisinitialized = false;
		    public static OAuth _oauth = null;
		    public static String _boundary = "";
		    private ServiceHelper _service;
		    public Common __c = null;
		    public main _main = null;
		    public dpservice _dpservice = null;
		    public db _db = null;
		    public httputils _httputils = null;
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

		public static Class<?> getObject() {
			return httputilsservice.class;
		}

		    @Override
		public void onCreate() {
			mostCurrent=this;
			// Process-level setup runs only once; a failure in main.initializeProcessGlobals is
			// rethrown unchecked and aborts creation.
			if (processBA == null) {
				processBA = new BA(this, null, null, "com.talnorix.cloudpipes",
						"com.talnorix.cloudpipes.httputilsservice");
				try {
					Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals")
							.invoke(null, (Object[]) null);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				// Fills htSubs, which handleStart uses to find the service_start sub.
				processBA.loadHtSubs(getClass());
				ServiceHelper.init();
			}
			_service = new ServiceHelper(this);
			processBA.service = this;
			processBA.setActivityPaused(false);
			if (BA.shellMode) {
				processBA.raiseEvent2(null, true, "CREATE", true, "com.talnorix.cloudpipes.httputilsservice", processBA,
						_service);
			}
			BA.LogInfo("** Service (httputilsservice) Create **");
			// Dispatches to _service_create, which sets up the temp folder, OAuth and the HTTP
			// client.
			processBA.raiseEvent(null, "service_create");
		}

		@Override
		public void onStart(Intent intent, int startId) {
			handleStart(intent);
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			handleStart(intent);
			// If the process is killed, the service is not restarted without a new start request.
			return START_NOT_STICKY;
		}

		// Raises Service_Start, passing the original intent when the sub takes one
		private void handleStart(Intent intent) {
			BA.LogInfo("** Service (httputilsservice) Start **");
			// If the module has no start sub, the start request raises no event.
			Method startSub = processBA.htSubs.get("service_start");
			if (startSub != null) {
				if (startSub.getParameterTypes().length > 0) {
					IntentWrapper iw = new IntentWrapper();
					if (intent != null) {
						// Broadcasts forwarded by httputilsservice_BR arrive wrapped under this
						// extra, so they are unwrapped; a null intent leaves the wrapper without
						// an object.
						if (intent.hasExtra("b4a_internal_intent")) {
							iw.setObject((Intent) intent.getParcelableExtra("b4a_internal_intent"));
						} else {
							iw.setObject(intent);
						}
					}
					processBA.raiseEvent(null, "service_start", iw);
				} else {
					processBA.raiseEvent(null, "service_start");
				}
			}
		}

		@Override
		public IBinder onBind(Intent intent) {
			// Binding is not supported; the service only works through start requests.
			return null;
		}

		@Override
		public void onDestroy() {
			BA.LogInfo("** Service (httputilsservice) Destroy **");
			// Raising service_destroy clears httputils._working before the instance references are
			// dropped.
			processBA.raiseEvent(null, "service_destroy");
			processBA.service = null;
			mostCurrent = null;
			processBA.setActivityPaused(true);
		}

		/**
		 * Turns any broadcast it receives into a start request, packing the broadcast intent as an
		 * extra that handleStart unwraps.
		 */
		public static class httputilsservice_BR extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				Intent in = new Intent(context, httputilsservice.class);
				if (intent != null)
					in.putExtra("b4a_internal_intent", intent);
				context.startService(in);
			}

		}

		public static String _handleerror(int _tasknum,String _message) throws Exception{
		
			// Looks up the URL by task id in _tasktorequest, which _processnexttask fills before
			// each request.
			Common.Log("Error. Url=" + BA.ObjectToString(_tasktorequest.Get((Object)_tasknum)) + " Message=" + _message);
			return "";
		}
		public static String _hc_responseerror(HttpClientWrapper.HttpResponeWrapper _response,String _message,int _statuscode,int _taskid) throws Exception{
			// Counters change first so that _processnexttask at the end counts this task as
			// finished and frees its slot.
			_countworking--;
			_finishtasks++;
			_handleerror(_taskid,_message);
			StringBuilderWrapper _msg = new StringBuilderWrapper();
			_msg.Initialize();
			_msg.Append("Error: StatusCode=" + BA.NumberToString(_statuscode) + ", ");
			if (_response!= null) {
				// Tries to pull the "error" field from a JSON body; if the body is not JSON, the
				// raw text is shown instead. For example, status 401 with body {"error":"x"} gives
				// "Error: StatusCode=401, x".
				String _responsetext = _response.GetString("UTF8");
				try {
					JSONParser parser = new JSONParser();
					parser.Initialize(_responsetext);
					Map resMap = parser.NextObject();
					_responsetext = BA.ObjectToString(resMap.Get((Object)("error")));
				} catch (Exception e) {
	                processBA.setLastException(e);
					Common.Log("Error message is not Json.");
				}
				_msg.Append(_responsetext);

				_response.Release();
			}
			else {
				// With no response, only the transport message follows the status code.
				_msg.Append(_message);
			}
			Common.ToastMessageShow(_msg.ToString(),true);
			Common.Log(_msg.ToString());
			_processnexttask();
			return "";
		}
		/**
		 * Counters are not touched here; that happens in _response_streamfinish once the body has
		 * been written.
		 */
		public static String _hc_responsesuccess(HttpClientWrapper.HttpResponeWrapper _response,int _taskid) throws Exception{
			Common.Log("hc_ResponseSuccsess");
			// Task 3 writes to <cache>/3, overwriting any earlier file because append is false.
			File.OutputStreamWrapper out = Common.File.OpenOutput(_tempfolder,BA.NumberToString(_taskid),false);
			// Streams the body asynchronously and closes the file; completion is raised as
			// response_streamfinish carrying the task id.
			_response.GetAsynchronously(processBA, "response", out.getObject(), true,_taskid);
			return "";
		}
		public static String _process_globals() throws Exception{ 
			_hc = new HttpClientWrapper();
			_task = 0;
			_countworking = 0;
			_finishtasks = 0;
			_maxtasks = 0;
			_maxtasks = 10; 
			_tasktorequest = new anywheresoftware.b4a.objects.collections.Map();
			_tempfolder = "";
			_post = false;
			_postbytes = new byte[(int) (0)];
			_postinputstream = new  File.InputStreamWrapper();
			_postlength = 0;
			_postfiledir = "";
			_postfilename = ""; 
			_hcisinitialized = false;
			_oauth = new OAuth();
			_boundary = "";
			_boundary = "A---------------------------1461124740692";
			return "";
		}

		public static String _processnexttask() throws Exception{
			// Finish check: with 5 tasks, the fifth completion makes _finishtasks 5 and ends the
			// job.
			if (_finishtasks>=mostCurrent._httputils._tasks.getSize()) { 
				mostCurrent._httputils._working = false; 
				mostCurrent._httputils._complete = true; 
				//if something is waiting for the job to be done, call the sub now
				if (mostCurrent._httputils._callbackjobdonesub.equals("")==false) {
					Common.CallSubNew2(processBA,mostCurrent._httputils._callbackactivity, mostCurrent._httputils._callbackjobdonesub,mostCurrent._httputils._job  );
				}
				// The service is stopped only if _working is still false after the callback
				// returns.
				if (mostCurrent._httputils._working == false) { 
					Common.StopService(processBA,"");
				} 

			}
			else if (_task<mostCurrent._httputils._tasks.getSize()) { 
				final String _urlstring = BA.ObjectToString(mostCurrent._httputils._tasks.Get(_task));

				HttpClientWrapper.HttpUriRequestWrapper hr = new HttpClientWrapper.HttpUriRequestWrapper();
				if (_post) {
					hr = _preparefiletoupload(_urlstring,_postfiledir,_postfilename);
				}
				else {
					hr.InitializeGet(_urlstring);
					_oauth.Sign(hr);
				}
				// The working count rises before Execute, and _task rises after it, so the id
				// passed to Execute equals the task's index.
				_countworking++;
				_tasktorequest.Put((Object)(_task),(Object)(_urlstring));
				_hc.Execute(httputilsservice.processBA, hr, _task);
				_task++;
			}

			return "";

		}
		public static String _response_streamfinish(boolean _success,int _taskid) throws Exception{
			// This runs for both success and failure, so each task counts as finished exactly once
			// on this path.
			_finishtasks++;
			_countworking--;
			Common.Log("Response_StreamFinish: Success:" + BA.ObjectToString(_success));
			if (_success==false) {
				// The error text comes from the last exception recorded on processBA.
				_handleerror(_taskid,Common.LastException(httputilsservice.processBA).getMessage());
				Common.ToastMessageShow("Error: " + Common.LastException(httputilsservice.processBA).getMessage(),true);
			}
			else {
				//url successful: record it among the successful urls
				mostCurrent._httputils._successfulurls.Put((Object)(_tasktorequest.Get((Object)(_taskid))),_taskid);
				//if something is waiting for the url job to be done, call the sub now
				if (mostCurrent._db._callbackurldonesub.equals("")==false) {
					Common.CallSubNew3(processBA,mostCurrent._db._callbackactivity, mostCurrent._db._callbackurldonesub,(Object)(mostCurrent._db._c_download),(Object)(true));
				}

			}

			// Frees this slot by starting the next queued URL, or ends the job.
			_processnexttask();
			return "";
		}
		// Builds a signed multipart/form-data upload request for the given file
		public static HttpClientWrapper.HttpUriRequestWrapper _preparefiletoupload(String _url,String _dir,String _file) throws Exception{
			HttpClientWrapper.HttpUriRequestWrapper hr = new HttpClientWrapper.HttpUriRequestWrapper();
			String dataToEncode = "file=" + mostCurrent._httputils._encodeurl(httputilsservice.processBA,_file);
			byte[] data = dataToEncode.getBytes("UTF8");
			hr.InitializePost2(_url, data);
			hr.SetContentType("application/x-www-form-urlencoded");
			_oauth.Sign(hr);
			String oauthheader = _oauth.GetAuthorizationHeaderValue(hr);

			File.OutputStreamWrapper bodystream = new File.OutputStreamWrapper();
			// Grows past this initial capacity as needed; the whole body, file included, is held
			// in memory.
			bodystream.InitializeToBytesArray(20);
			String crlf="";
			crlf =  BA.ObjectToString(Common.Chr((double) (13))) + BA.ObjectToString(Common.Chr((double) (10))) ;
			// Part header: boundary line, disposition with the raw file name, binary content type,
			// then a blank line before the file bytes.
			byte[] buffer = ("--" + _boundary + crlf  + "Content-Disposition: form-data; name=\"file\"; filename=\"" + _file + "\"" + crlf  + "Content-Type: application/octet-stream" + crlf  + "Content-Transfer-Encoding: binary" + crlf  + crlf).getBytes("UTF8");
			bodystream.WriteBytes(buffer, (int) (0), buffer.length);
			File.InputStreamWrapper in = new File.InputStreamWrapper();
			in = Common.File.OpenInput(_dir, _file);
			Common.File.Copy2(in.getObject(), bodystream.getObject());
			buffer = (crlf).getBytes("UTF8");
			bodystream.WriteBytes(buffer, (int) (0), buffer.length);
			// Closing delimiter, the boundary followed by "--".
			buffer = (crlf + "--" + _boundary + "--" + crlf).getBytes("UTF8");
			bodystream.WriteBytes(buffer, (int) (0), buffer.length);
			byte[] mpbody = bodystream.ToBytesArray();
			HttpClientWrapper.HttpUriRequestWrapper hr2 = new HttpClientWrapper.HttpUriRequestWrapper();
			hr2.InitializePost2(_url, mpbody);
			hr2.SetContentType("multipart/form-data; boundary=" + _boundary);
			hr2.SetContentEncoding("UTF8");
			hr2.SetHeader("Authorization", oauthheader);
			return hr2;
		}
		/**
		 * OAuth keys are set only once, while the token and secret are reloaded from db on every
		 * create.
		 */
		public static String _service_create() throws Exception{
			if (_tempfolder.equals("")) {
				// Defaults the download folder to the internal cache directory.
				_tempfolder = Common.File.getDirInternalCache();
			}
			if (_oauth.IsInitialized()==false) {
				_oauth.Initialize(mostCurrent._db._developerkey, mostCurrent._db._developersecret);
			}
			_oauth.SetTokenWithSecret(mostCurrent._db._token, mostCurrent._db._tokensecret);
			if (_hcisinitialized==false) {
				_hc.Initialize("hc");
				_hcisinitialized = true;
			}
			return "";
		}
		public static String _service_destroy() throws Exception{
			// Only marks httputils as not working.
			mostCurrent._httputils._working = false;
			return "";
		}
		public static String _service_start() throws Exception{
			// Starts nothing unless the task list has been initialized; an empty list runs no loop
			// iteration.
			if (mostCurrent._httputils._tasks.IsInitialized()) {
				_tasktorequest.Initialize();
				_finishtasks = 0;
				_task = 0;
				_countworking = 0;
				// start tasks until all are queued or the concurrency limit is reached
				while (_task<mostCurrent._httputils._tasks.getSize()) {
					_processnexttask();
					if (_countworking>=_maxtasks)
						break;
				}
			}
			return "";
		}
}
