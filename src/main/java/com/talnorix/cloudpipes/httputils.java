package com.talnorix.cloudpipes;

/**
 * Code module half of the HttpUtils pair: it holds the job state that httputilsservice reads and
 * starts that service, and it encodes links and Dropbox paths.
 */
public class httputils {
	private static httputils mostCurrent = new httputils();
public static Object getObject() {
    throw new RuntimeException("Code module does not support this method.");}
public anywheresoftware.b4a.keywords.Common __c = null;
public static String _callbackactivity = "";
public static String _callbackjobdonesub = "";
public static String _job = "";
public static anywheresoftware.b4a.objects.collections.List _tasks = null;
public static anywheresoftware.b4a.objects.collections.Map _successfulurls = null;
public static boolean _working = false;
public static boolean _complete = false;
public com.talnorix.cloudpipes.main _main = null;
public com.talnorix.cloudpipes.dpservice _dpservice = null;
public com.talnorix.cloudpipes.db _db = null;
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
 * Starts a one-link GET job in httputilsservice. Only one job runs at a time, so a call while a job
 * is working does nothing.
 */
public static String  _download(anywheresoftware.b4a.BA _ba,String _jobname,String _url) throws Exception{
if (_working) { 
return "";};
_job = _jobname;
_tasks.Initialize();
_tasks.Add((Object)(_url));
_successfulurls.Initialize();
mostCurrent._httputilsservice._post = anywheresoftware.b4a.keywords.Common.False;
_working = anywheresoftware.b4a.keywords.Common.True;
_complete = anywheresoftware.b4a.keywords.Common.False;
anywheresoftware.b4a.keywords.Common.StartService(_ba,(Object)(mostCurrent._httputilsservice.getObject()));
return "";
}
/**
 * Percent-encodes each UTF-8 byte of _s except the letters, digits and "-._~" and the characters in
 * _keep.
 */
public static String  _encode(anywheresoftware.b4a.BA _ba,String _s,String _keep) throws Exception{
StringBuilder _sb = new StringBuilder();
byte[] _b = _s.getBytes("UTF8");
for (int _i = 0; _i < _b.length; _i++) {
char _ch = (char) (_b[_i] & 0xff);
if ((_ch>='a' && _ch<='z') || (_ch>='A' && _ch<='Z') || (_ch>='0' && _ch<='9') || "-._~".indexOf(_ch)>-1 || _keep.indexOf(_ch)>-1) { 
_sb.append(_ch);
 }else {
_sb.append('%').append(Character.toUpperCase(Character.forDigit(_ch >> 4,16))).append(Character.toUpperCase(Character.forDigit(_ch & 15,16)));
 };
 }
return _sb.toString();
}
/**
 * Path-level encoding for a Dropbox path appended to a link: "/" stays, everything else follows
 * RFC 3986, so "/Photos/a b.jpg" gives "/Photos/a%20b.jpg".
 */
public static String  _encodeparam(anywheresoftware.b4a.BA _ba,String _param) throws Exception{
return _encode(_ba,_param,"/");
}
/**
 * Encoding for single values (an email, a password, a Dropbox path) and for a link whose query is
 * empty: ": / ?" stay, "&", "=", "%", spaces and every other character are percent-encoded.
 */
public static String  _encodeurl(anywheresoftware.b4a.BA _ba,String _url) throws Exception{
return _encode(_ba,_url,":/?");
}
public static String  _process_globals() throws Exception{
_callbackactivity = "";
_callbackjobdonesub = "";
_job = "";
_tasks = new anywheresoftware.b4a.objects.collections.List();
_successfulurls = new anywheresoftware.b4a.objects.collections.Map();
_working = false;
_complete = false;
return "";
}
}
