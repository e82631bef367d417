/*
 * Shows a paged help overlay on top of a given activity. _initialize builds a full-screen panel
 * holding a title label, a text label, a Close button and a Next button. _showpage then fills the
 * labels from the _titles and _texts arrays at index _page. Next advances _page, and on the last
 * page it behaves like Close, which removes the panel. innerInitialize must run first, because its
 * class_globals event creates the view wrappers, fills both arrays and sets _page to 0.
 */
package b4a.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

/**
 * Help wizard: pages of text shown in a panel over the given activity, stepped with Next and
 * closed with Close (or Done on the last page).
 */
public class clscpwizard extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static and shared by every instance: the first instance loads the sub table, and later ones
     * pass the cached table into their BA.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // A BA is built once per instance, but class_globals below is raised on every call, so
        // calling _initialize again creates fresh wrappers and restarts at page 0.
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "b4a.example.clscpwizard");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            if (ba.getClass().getName().endsWith("ShellBA")) {
                ba.raiseEvent2(null, true, "CREATE", true, "b4a.example.clscpwizard", ba);
            }
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnl = null;
public anywheresoftware.b4a.objects.LabelWrapper _lbltitle = null;
public anywheresoftware.b4a.objects.LabelWrapper _lbltext = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnnext = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnclose = null;
/**
 * _titles and _texts are indexed together by _page, so they must stay the same length; the
 * end-of-pages checks use only _titles.length.
 */
public String[] _titles = null;
public String[] _texts = null;
/**
 * 0-based page index, kept within 0 to _titles.length-1 by _btnnext_click.
 */
public int _page = 0;
public String  _btnclose_click() throws Exception{
// Only the panel is detached from the activity; the wrapper fields keep their objects.
_pnl.RemoveView();
return "";
}
public String  _btnnext_click() throws Exception{
// With the 5 titles set in _class_globals the last index is 4, so a tap on page 4 closes instead
// of moving to the nonexistent page 5.
if (_page>=_titles.length-1) { 
_btnclose_click();
return "";
 };
_page = (int) (_page+1);
_showpage();
return "";
}
public String  _class_globals() throws Exception{
_pnl = new anywheresoftware.b4a.objects.PanelWrapper();
_lbltitle = new anywheresoftware.b4a.objects.LabelWrapper();
_lbltext = new anywheresoftware.b4a.objects.LabelWrapper();
_btnnext = new anywheresoftware.b4a.objects.ButtonWrapper();
_btnclose = new anywheresoftware.b4a.objects.ButtonWrapper();
_titles = new String[]{"Welcome to Cloudpipes","Pipes","Running pipes","Settings","Plugins"};
_texts = new String[]{"Cloudpipes moves files between the folders on your device and your Dropbox. Each link between a local folder and a Dropbox folder is a pipe.","On the main screen add a pipe: choose Download or Upload, pick the source and destination folders, the operation (copy, move, copy when changed or one way sync), file filters and a schedule. Tap a pipe to edit it.","Pipes run on their schedule. The main screen shows each pipe's next run and last result, and the transfer history below. A pipe can also get a shortcut on your home screen.","In Settings you can run pipes only on WiFi or only while charging, choose the default download folder, limit the files per task, back up your pipe list and send logs.","Other apps can ask Cloudpipes to transfer files for them. Under Settings > Plugins you choose for each app: always ask, always allow or never allow."};
_page = 0;
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.ActivityWrapper _activity) throws Exception{
innerInitialize(_ba);
// _w is the activity width less 40 dip, which gives both labels a 20 dip margin on each side.
int _w = 0;
// The panel covers the whole activity; its click sub keeps taps from reaching the views below.
_pnl.Initialize(ba,"pnl");
_pnl.setColor(anywheresoftware.b4a.keywords.Common.Colors.ARGB((int) (235),(int) (35),(int) (99),(int) (146)));
// The panel is added at the activity's full width and height.
_activity.AddView((android.view.View)(_pnl.getObject()),(int) (0),(int) (0),_activity.getWidth(),_activity.getHeight());
_w = (int) (_activity.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40)));
_lbltitle.Initialize(ba,"");
_lbltitle.setTextSize((float) (24));
_lbltitle.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
_lbltitle.setTypeface(anywheresoftware.b4a.keywords.Common.Typeface.DEFAULT_BOLD);
_pnl.AddView((android.view.View)(_lbltitle.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (20)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40)),_w,anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40)));
_lbltext.Initialize(ba,"");
_lbltext.setTextSize((float) (18));
_lbltext.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
// The text label starts 90 dip from the top and is the activity height less 170 dip tall, so it
// ends 80 dip above the bottom, clear of the buttons placed 70 dip up.
_pnl.AddView((android.view.View)(_lbltext.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (20)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (90)),_w,(int) (_activity.getHeight()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (170))));
_btnclose.Initialize(ba,"btnClose");
_btnclose.setText((Object)("Close"));
// Close sits at the bottom left: 20 dip in, 70 dip above the bottom, 120 by 50 dip.
_pnl.AddView((android.view.View)(_btnclose.getObject()),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (20)),(int) (_activity.getHeight()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (70))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (120)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (50)));
_btnnext.Initialize(ba,"btnNext");
// Next is placed at width less 140 dip, so its 120 dip width ends 20 dip from the right edge,
// mirroring Close.
_pnl.AddView((android.view.View)(_btnnext.getObject()),(int) (_activity.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (140))),(int) (_activity.getHeight()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (70))),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (120)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (50)));
// The first page is shown only after every view has been added; Next gets no text until this call.
_showpage();
return "";
}
public String  _pnl_click() throws Exception{
return "";
}
public String  _showpage() throws Exception{
_lbltitle.setText((Object)(_titles[_page]));
_lbltext.setText((Object)(_texts[_page]));
// The same last-index test as _btnnext_click, so the label reads Done exactly on the page where
// Next closes.
if (_page==_titles.length-1) { 
_btnnext.setText((Object)("Done"));
 }else {
_btnnext.setText((Object)("Next"));
 };
return "";
}

  /**
   * Every sub name gets SubNotFound; the only effect is recording the sender on the shared process
   * BA.
   */
  @Override
  public Object callSub(String sub, Object sender, Object[] args) throws Exception {
ba.sharedProcessBA.sender = sender;
return BA.SubDelegator.SubNotFound;
}
}
