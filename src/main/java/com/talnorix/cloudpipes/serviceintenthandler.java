/*
 * Turns incoming intents into pipe tasks and then stops itself. A broadcast receiver or a direct
 * start leads to handleStart, which wraps the original intent and raises service_start.
 * _service_start copies the intent's extras into static _op fields through _parseintent. Unless a
 * login is required, _procesintent then reads those fields to queue a task for each pipe with a
 * matching name and starts dpservice. The static fields carry data between the two steps, so
 * _parseintent must run first.
 */
package com.talnorix.cloudpipes;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ServiceHelper;

public class serviceintenthandler extends android.app.Service {
	static serviceintenthandler mostCurrent;
	public static class serviceintenthandler_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			// The received broadcast is packed into an extra of a start intent for this service,
			// so handleStart can later recover the original intent; a null broadcast intent gives
			// a start with no extras.
			android.content.Intent in = new android.content.Intent(context, serviceintenthandler.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			context.startService(in);
		}

	}
	
	
    /**
     * processBA is shared by the whole process and created only by the first onCreate; the other
     * BA calls in this class depend on it.
     */
    public static BA processBA;
    private ServiceHelper _service;

    public static Class<?> getObject() {
        return serviceintenthandler.class;
    }

    @Override
    public void onCreate() {
        mostCurrent = this;

        // Process globals and the sub table are set up once per process, through main's
        // initializeProcessGlobals found by reflection; any failure is rethrown unchecked, so the
        // service cannot be created.
        if (processBA == null) {
            processBA = new BA(this, null, null, "com.talnorix.cloudpipes", "com.talnorix.cloudpipes.serviceintenthandler");
            try {
                Class p = Class.forName(BA.applicationContext.getPackageName() + ".main");
            p.getMethod("initializeProcessGlobals").invoke(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();

        }
        // These steps run on every creation, because each new service instance needs its own
        // helper and must be registered with processBA.
        _service = new ServiceHelper(this);
        processBA.service = this;
        processBA.setActivityPaused(false);
		
        if (BA.shellMode)
            processBA.raiseEvent2(null, true, "CREATE", true, "com.talnorix.cloudpipes.serviceintenthandler", processBA, _service);
        BA.LogInfo("** Service (serviceintenthandler) Create **");
        processBA.raiseEvent(null, "service_create");
    }

		
    @Override
    public void onStart(android.content.Intent intent, int startId) {
        handleStart(intent);
    }

    @Override
    public int onStartCommand(android.content.Intent intent, int flags, int startId) {
        handleStart(intent);
        // START_NOT_STICKY means the system does not restart the service by itself after killing
        // it.
        return android.app.Service.START_NOT_STICKY;
    }

    private void handleStart(android.content.Intent intent) {
        BA.LogInfo("** Service (serviceintenthandler) Start **");
        // If no service_start sub was loaded into htSubs, the start is only logged and no event is
        // raised.
        java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
        if (startEvent != null) {

            // The sub's parameter count decides whether to pass a wrapped intent; with a null
            // intent the wrapper is passed without an object set.
            if (startEvent.getParameterTypes().length > 0) { 
                anywheresoftware.b4a.objects.IntentWrapper iw = new anywheresoftware.b4a.objects.IntentWrapper();    
                if (intent != null) {
                    // Intents forwarded by the receiver carry the original intent as an extra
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

	public android.os.IBinder onBind(android.content.Intent intent) {
		return null;
	}

    @Override
    public void onDestroy() {
        BA.LogInfo("** Service (serviceintenthandler) Destroy **");
		processBA.raiseEvent(null, "service_destroy");
        // processBA outlives the service, so its service reference is cleared here and it is
        // marked paused again.
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
    }public Common __c = null;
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
public permissionhelper _permissionhelper = null;
public activityplugins _activityplugins = null;
public activityshortcuthandler _activityshortcuthandler = null;
public statemanager _statemanager = null;
public modtransferlist _modtransferlist = null;
/**
 * These static fields hold the last parsed request. They survive between starts, so any extra that
 * a request omits keeps the value from an earlier request until _process_globals resets it.
 */
public static String _optype = "";
public static String _opdir = "";
public static String _oplocal = "";
public static String _opremote = "";
public static String _oppipename = "";
public static String _opftype = "";
public static String _opfvalue = "";
public static String _opadvanced = "";
public static String _opreplacesource = "";
public static String _opremoveadvanced = "";
/**
 * Two shapes are accepted. Type, Direction, Local and Remote together describe a transfer; failing
 * that, Type and Pipename name a pipe to run. An intent that fits neither changes nothing.
 */
public static String  _parseintent(anywheresoftware.b4a.objects.IntentWrapper _in) throws Exception{
if (_in.HasExtra("Type") && _in.HasExtra("Direction") && _in.HasExtra("Local") && _in.HasExtra("Remote")) { 
_optype = BA.ObjectToString(_in.GetExtra("Type"));
_opdir = BA.ObjectToString(_in.GetExtra("Direction"));
_oplocal = BA.ObjectToString(_in.GetExtra("Local"));
_opremote = BA.ObjectToString(_in.GetExtra("Remote"));
if (_in.HasExtra("Advanced")) { 
_opadvanced = BA.ObjectToString(_in.GetExtra("Advanced"));
 };
// Scheduling data is only read for recurring operations
if (!_optype.equals("OneShot") && !_optype.equals("OneShotFolder") && _optype.equals("Recurring") && _in.HasExtra("Pipename") && _in.HasExtra("FrequencyType") && _in.HasExtra("FrequencyValue")) { 
_oppipename = BA.ObjectToString(_in.GetExtra("Pipename"));
_opftype = BA.ObjectToString(_in.GetExtra("FrequencyType"));
_opfvalue = BA.ObjectToString(_in.GetExtra("FrequencyValue"));
 };
 }else 
{ 
// Example: extras Type=RunPipe and Pipename=Backup take this branch. ReplaceSource and
// RemoveAdvanced are cleared first so an earlier request's values cannot carry over.
if (_in.HasExtra("Type") && _in.HasExtra("Pipename")) { 
_optype = BA.ObjectToString(_in.GetExtra("Type"));
_oppipename = BA.ObjectToString(_in.GetExtra("Pipename"));
_opreplacesource = "";
_opremoveadvanced = "";
if (_in.HasExtra("ReplaceSource")) { 
_opreplacesource = BA.ObjectToString(_in.GetExtra("ReplaceSource"));
 };
if (_in.HasExtra("RemoveAdvanced")) { 
_opremoveadvanced = BA.ObjectToString(_in.GetExtra("RemoveAdvanced"));
 };
 };};
return "";
}
/**
 * Pipe data is loaded from file when the pipe list is not initialized. Only Type "RunPipe" leads
 * to any work.
 */
public static String  _procesintent() throws Exception{
int _i = 0;
dpservice._pipetype _pipetoSearch = null;
dpservice._taskitemtype _lastitem = null;
_i = 0;
if (mostCurrent._db._droppipes.IsInitialized()==Common.False) { 
mostCurrent._filehelper._loadpipedatafromfile2(processBA);
 };
if (_optype.equals("RunPipe")) { 
_pipetoSearch = new dpservice._pipetype();
{
final int step5 = 1;
final int limit5 = (int) (mostCurrent._db._droppipes.getSize()-1);
_i = (int) (0) ;
// The loop runs from 0 to size-1; with an empty list the limit is -1 and the body never runs.
// Every pipe with a matching name gets its own task.
for (;(step5 > 0 && _i <= limit5) || (step5 < 0 && _i >= limit5) ;_i = ((int)(0 + _i + step5))  ) {
_pipetoSearch = (dpservice._pipetype) (mostCurrent._db._droppipes.Get(_i));
if (_pipetoSearch.Name.equals(_oppipename)) { 
mostCurrent._db._createpipetask(processBA,_pipetoSearch);
// Adjust the task item just created for this pipe; a pipe already queued gets none, so the last task may be another's
if ((_opreplacesource).equals("") == false) { 
_lastitem = new dpservice._taskitemtype();
// The newest task is the one at the last index of taskitems.
_lastitem = (dpservice._taskitemtype) (mostCurrent._dpservice._taskitems.Get(mostCurrent._dpservice._taskitems.getSize()-1));
// An upload's source is a local path: like an app's request, it must lie in the shared storage
if (_lastitem.Pipe.equals(_oppipename) && (_lastitem.TaskType!=mostCurrent._db._c_upload || (new java.io.File(_opreplacesource).getCanonicalPath()+"/").startsWith(new java.io.File(anywheresoftware.b4a.keywords.Common.File.getDirRootExternal()).getCanonicalPath()+"/"))) { 
_lastitem.SourcePath = _opreplacesource;
 };
 };
if ((_opremoveadvanced).equals("") == false) { 
_lastitem = new dpservice._taskitemtype();
_lastitem = (dpservice._taskitemtype) (mostCurrent._dpservice._taskitems.Get(mostCurrent._dpservice._taskitems.getSize()-1));
if (_lastitem.Pipe.equals(_oppipename)) { 
// String.replace removes every occurrence of the given text from the command, not only the first.
_lastitem.TaskCommand = _lastitem.TaskCommand.replace(_opremoveadvanced,"");
 };
 };
// dpservice is started once for each matching pipe, after that pipe's task has been queued and
// adjusted.
anywheresoftware.b4a.keywords.Common.StartService(processBA,dpservice.getObject());
 };
 }
};
 };
return "";
}
/**
 * Called through initializeProcessGlobals when the process is first set up, so each request field
 * begins empty.
 */
public static String  _process_globals() throws Exception{
_optype = "";
_opdir = "";
_oplocal = "";
_opremote = "";
_opadvanced = "";
_opreplacesource = "";
_opremoveadvanced = "";
_oppipename = "";
_opftype = "";
_opfvalue = "";
return "";
}
public static String  _service_create() throws Exception{
return "";
}
public static String  _service_destroy() throws Exception{
return "";
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
anywheresoftware.b4a.objects.IntentWrapper _in = null;
_in = new anywheresoftware.b4a.objects.IntentWrapper();
// An intent whose extras text contains "no extras" carries no request, so the service stops
// without doing any work.
if (_startingintent.ExtrasToString().contains("no extras")) { 
anywheresoftware.b4a.keywords.Common.StopService(processBA,getObject());
 }else {
_parseintent(_startingintent);
// When dpservice is paused, the database's service state is initialised here first, so that task
// creation has what it needs.
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)(mostCurrent._dpservice.getObject()))) { 
mostCurrent._db._serviceinitialise(processBA);
 };
mostCurrent._db._loadtokenkey(processBA);
// If the loaded token requires a login, the request is dropped and the service stops; otherwise
// the service stops only after processing.
if (mostCurrent._db._loginrequired==anywheresoftware.b4a.keywords.Common.True) { 
anywheresoftware.b4a.keywords.Common.StopService(processBA,getObject());
 }else {
_procesintent();
anywheresoftware.b4a.keywords.Common.StopService(processBA,getObject());
 };
 };
return "";
}
}
