/*
 * Persists transfer groups and their files in two SQLite tables through one shared connection, and
 * turns rows back into the two record types. _initializetransfersdatabase must run before any
 * query, since _process_globals only creates the connection object. A group is written once, with
 * all its files, by _inserttransferlist; afterwards only progress fields change, through
 * _modifytransferlistprogress. Reads come back through _fetchtransferlist for a whole group or
 * _fetchsft for one file, and both build file records with _readsft. Booleans are stored as 1 or 0
 * integers in the tables.
 */
package com.talnorix.cloudpipes;

import anywheresoftware.b4a.BA;

/**
 * Code module keeping the transfer history in a SQLite database in the internal folder. Each task
 * is a group numbered 0 to n-1; the files of a group are numbered from 1 in the order they were
 * inserted.
 */
public class modtransferlist {
	private static modtransferlist mostCurrent = new modtransferlist();
/**
 * A code module is used only through its static methods, so asking it for an instance always
 * throws.
 */
public static Object getObject() {
    throw new RuntimeException("Code module does not support this method.");}
/**
 * In-memory form of one transfergroups row plus its files; Index is the group number and
 * ChildFiles holds _singlefiletransfertype entries.
 */
public static class _transferlisttype{
public boolean IsInitialized;
public anywheresoftware.b4a.objects.collections.List ChildFiles;
/**
 * ChildExists and Expanded are stored as 1 or 0 and read back as true only for 1.
 */
public boolean ChildExists;
public boolean Expanded;
public int Index;
public String Title;
public long TotalSize;
public long TotalDone;
public void Initialize() {
IsInitialized = true;
// The list wrapper is created here but must still be initialized before items are added, as
// _fetchtransferlist does.
ChildFiles = new anywheresoftware.b4a.objects.collections.List();
ChildExists = false;
Expanded = false;
Index = 0;
Title = "";
TotalSize = 0L;
TotalDone = 0L;
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
/**
 * One transferfiles row; Index is the file's number within its group, counting from 1.
 */
public static class _singlefiletransfertype{
public boolean IsInitialized;
public String FilePath;
public long FileDate;
public int FileProgress;
public String FileStatus;
public int Index;
public int OpType;
public long FileSize;
public long FileDone;
public void Initialize() {
IsInitialized = true;
FilePath = "";
FileDate = 0L;
FileProgress = 0;
FileStatus = "";
Index = 0;
OpType = 0;
FileSize = 0L;
FileDone = 0L;
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
public anywheresoftware.b4a.keywords.Common __c = null;
public static anywheresoftware.b4a.sql.SQL _sqlc = null;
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
public com.talnorix.cloudpipes.statemanager _statemanager = null;
public com.talnorix.cloudpipes.serviceintenthandler _serviceintenthandler = null;
/**
 * An unknown file gives an initialized entry with only its Index set, so updating it changes
 * nothing.
 */
public static _singlefiletransfertype  _fetchsft(anywheresoftware.b4a.BA _ba,int _group,int _index) throws Exception{
_singlefiletransfertype _sft = null;
anywheresoftware.b4a.sql.SQL.CursorWrapper _c = null;
_sft = new _singlefiletransfertype();
_sft.Initialize();
_sft.Index = _index;
// The (grp, idx) primary key allows at most one matching row.
_c = _sqlc.ExecQuery2("SELECT * FROM transferfiles WHERE grp = ? AND idx = ?",new String[]{BA.NumberToString(_group),BA.NumberToString(_index)});
if (_c.getRowCount()>0) { 
_c.setPosition((int) (0));
// _readsft builds a fresh record, so Index is taken again from the idx column.
_sft = _readsft(_ba,_c);
 };
_c.Close();
return _sft;
}
/**
 * The group comes back with all its files in ChildFiles, in file number order.
 */
public static _transferlisttype  _fetchtransferlist(anywheresoftware.b4a.BA _ba,int _group) throws Exception{
_transferlisttype _t = null;
anywheresoftware.b4a.sql.SQL.CursorWrapper _c = null;
int _i = 0;
_t = new _transferlisttype();
_t.Initialize();
_t.ChildFiles.Initialize();
_t.Index = _group;
_c = _sqlc.ExecQuery2("SELECT * FROM transfergroups WHERE idx = ?",new String[]{BA.NumberToString(_group)});
// A missing group row still yields a record with Index set, an empty title and zero totals.
if (_c.getRowCount()>0) { 
_c.setPosition((int) (0));
_t.Title = _c.GetString("title");
_t.ChildExists = _c.GetInt("childexists")==1;
_t.Expanded = _c.GetInt("expanded")==1;
_t.TotalSize = _c.GetLong("totalsize");
_t.TotalDone = _c.GetLong("totaldone");
 };
_c.Close();
_c = _sqlc.ExecQuery2("SELECT * FROM transferfiles WHERE grp = ? ORDER BY idx",new String[]{BA.NumberToString(_group)});
{
// With no files the last row is -1, so the loop does not run and ChildFiles stays empty.
final int _lastrow = (int) (_c.getRowCount()-1);
for (_i = (int) (0); _i <= _lastrow ; _i++) {
_c.setPosition(_i);
_t.ChildFiles.Add((Object)(_readsft(_ba,_c)));
 }
};
_c.Close();
return _t;
}
public static int  _gettotalfiles(anywheresoftware.b4a.BA _ba,int _group) throws Exception{
// COUNT(*) comes back as a string, is parsed as a double and cast; a group with no files gives 0.
return (int)(Double.parseDouble(_sqlc.ExecQuerySingleResult2("SELECT COUNT(*) FROM transferfiles WHERE grp = ?",new String[]{BA.NumberToString(_group)})));
}
public static int  _gettotalgroups(anywheresoftware.b4a.BA _ba) throws Exception{
return (int)(Double.parseDouble(_sqlc.ExecQuerySingleResult2("SELECT COUNT(*) FROM transfergroups",new String[]{})));
}
public static String  _initializetransfersdatabase(anywheresoftware.b4a.BA _ba) throws Exception{
// The file stays in the internal folder, so the history survives a restart.
_sqlc.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"transfers.db",anywheresoftware.b4a.keywords.Common.True);
// IF NOT EXISTS means calling this again keeps the rows already stored.
_sqlc.ExecNonQuery("CREATE TABLE IF NOT EXISTS transfergroups (idx INTEGER PRIMARY KEY, title TEXT, childexists INTEGER, expanded INTEGER, totalsize INTEGER, totaldone INTEGER)");
// The composite key (grp, idx) lets file numbers restart at 1 in each group while staying unique
// within it.
_sqlc.ExecNonQuery("CREATE TABLE IF NOT EXISTS transferfiles (grp INTEGER, idx INTEGER, filepath TEXT, filedate INTEGER, fileprogress INTEGER, filestatus TEXT, optype INTEGER, filesize INTEGER, filedone INTEGER, PRIMARY KEY (grp, idx))");
return "";
}
/**
 * Stores the group under t.Index and its files numbered 1, 2, 3 ... by their position in
 * ChildFiles, which is the number _fetchsft and _modifytransferlistprogress use.
 */
public static String  _inserttransferlist(anywheresoftware.b4a.BA _ba,_transferlisttype _t) throws Exception{
_singlefiletransfertype _sft = null;
int _i = 0;
// The group row and its file rows go in one transaction, so either all are stored or none.
_sqlc.BeginTransaction();
try {
_sqlc.ExecNonQuery2("INSERT INTO transfergroups VALUES (?, ?, ?, ?, ?, ?)",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_t.Index),(Object)(_t.Title),(Object)(_t.ChildExists ? 1 : 0),(Object)(_t.Expanded ? 1 : 0),(Object)(_t.TotalSize),(Object)(_t.TotalDone)}));
{
final int _lastfile = (int) (_t.ChildFiles.getSize()-1);
for (_i = (int) (0); _i <= _lastfile ; _i++) {
_sft = (_singlefiletransfertype)(_t.ChildFiles.Get(_i));
// The stored idx is the list position plus one, not _sft.Index; for three files the rows get 1, 2
// and 3.
_sqlc.ExecNonQuery2("INSERT INTO transferfiles VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_t.Index),(Object)(_i+1),(Object)(_sft.FilePath),(Object)(_sft.FileDate),(Object)(_sft.FileProgress),(Object)(_sft.FileStatus),(Object)(_sft.OpType),(Object)(_sft.FileSize),(Object)(_sft.FileDone)}));
 }
};
// Reached only when every insert succeeded; a failure, such as an existing group or file key,
// skips it, so EndTransaction rolls everything back.
_sqlc.TransactionSuccessful();
 } 
       catch (Exception e) {
			(_ba.processBA == null ? _ba : _ba.processBA).setLastException(e);
// The exception is logged and not rethrown, so the method returns normally either way.
anywheresoftware.b4a.keywords.Common.Log(anywheresoftware.b4a.keywords.Common.LastException(_ba).getMessage());
 };
_sqlc.EndTransaction();
return "";
}
public static String  _modifytransferlistprogress(anywheresoftware.b4a.BA _ba,_transferlisttype _t,_singlefiletransfertype _sft) throws Exception{
// Two separate statements outside a transaction: first the group's running total, then the single
// file's progress. Path, size and operation type are never changed here.
_sqlc.ExecNonQuery2("UPDATE transfergroups SET totaldone = ? WHERE idx = ?",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_t.TotalDone),(Object)(_t.Index)}));
// The file row is found by _t.Index and _sft.Index, so _sft must carry the 1-based number it was
// inserted with.
_sqlc.ExecNonQuery2("UPDATE transferfiles SET fileprogress = ?, filestatus = ?, filedate = ?, filedone = ? WHERE grp = ? AND idx = ?",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_sft.FileProgress),(Object)(_sft.FileStatus),(Object)(_sft.FileDate),(Object)(_sft.FileDone),(Object)(_t.Index),(Object)(_sft.Index)}));
return "";
}
public static String  _process_globals() throws Exception{
// Only creates the connection object; _initializetransfersdatabase opens the file.
_sqlc = new anywheresoftware.b4a.sql.SQL();
return "";
}
/**
 * Reads the row at the cursor's current position, so the caller must set the position first; the
 * cursor is left open.
 */
public static _singlefiletransfertype  _readsft(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.sql.SQL.CursorWrapper _c) throws Exception{
_singlefiletransfertype _sft = null;
_sft = new _singlefiletransfertype();
_sft.Initialize();
_sft.FilePath = _c.GetString("filepath");
_sft.FileDate = _c.GetLong("filedate");
_sft.FileProgress = _c.GetInt("fileprogress");
_sft.FileStatus = _c.GetString("filestatus");
_sft.Index = _c.GetInt("idx");
_sft.OpType = _c.GetInt("optype");
_sft.FileSize = _c.GetLong("filesize");
_sft.FileDone = _c.GetLong("filedone");
return _sft;
}
}
