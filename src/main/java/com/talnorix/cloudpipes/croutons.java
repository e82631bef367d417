/*
 * Shows a short message banner on a panel that the caller supplies, then slides or fades it in,
 * holds it and hides it again. _initialize binds the panel and a tap listener. The setters choose
 * docking, animation kind and speed, icon pulsing and typeface. _maketext stores text, icon,
 * duration and alignment; if no banner is showing, it paints the background, lays out the label
 * and icon, and builds and starts the animations. Every animation reports to the shared "Animate"
 * event, and _animate_animationend advances the cycle. _hidetext can cut it short, and the flags
 * _anim1_is_running and _isvisible coordinate the two. The setters must run before _maketext,
 * because the animations are rebuilt from their values on each show.
 */
package com.talnorix.cloudpipes;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class croutons extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so one map of sub methods is shared by all instances; the first instance to
     * initialize fills it.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    /**
     * The BA is created only once per instance, but class_globals is raised on every call, which
     * resets every field to its default.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.talnorix.cloudpipes.croutons");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            if (ba.getClass().getName().endsWith("ShellBA")) {
                ba.raiseEvent2(null, true, "CREATE", true, "com.talnorix.cloudpipes.croutons", ba);
            }
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * class_globals sets these five constants: docked top 1, bottom 2, slide 1, fade 2, icon scale 1.
 */
public int _docked_top = 0;
public int _docked_bottom = 0;
public int _animate_slide = 0;
public int _animate_fade = 0;
public int _iv_animate_scale = 0;
public anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _crouton_back = null;
public anywheresoftware.b4a.objects.PanelWrapper _panel_l = null;
public int _size_l = 0;
public int _docked_l = 0;
public int _animation_l = 0;
public int _duration_l = 0;
public int _speed_l = 0;
public int _top_l = 0;
public int _align_l = 0;
public String _text_l = "";
public anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _icon_l = null;
public int _alpha = 0;
public int _height = 0;
public int _top = 0;
public anywheresoftware.b4a.objects.AnimationWrapper _anim_iv = null;
public int _animate_iv = 0;
public anywheresoftware.b4a.objects.AnimationWrapper _anim1 = null;
public anywheresoftware.b4a.objects.AnimationWrapper _anim2 = null;
public anywheresoftware.b4a.objects.AnimationWrapper _anim3 = null;
/**
 * True from the start of the show animation until its end event or _hidetext clears it, so a later
 * anim1 end event is ignored by the handler.
 */
public boolean _anim1_is_running = false;
/**
 * True from _initializeanimate until the hide animation ends; while true, _maketext stores its
 * arguments but shows nothing new.
 */
public boolean _isvisible = false;
public anywheresoftware.b4a.objects.LabelWrapper _lbl = null;
public android.graphics.Typeface _typeface_l = null;
public anywheresoftware.b4a.objects.ImageViewWrapper _iv = null;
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
public com.talnorix.cloudpipes.modtransferlist _modtransferlist = null;
public com.talnorix.cloudpipes.serviceintenthandler _serviceintenthandler = null;
/**
 * Uses Sender to tell which of the three animations finished. Translate animations move only the
 * drawing, so for a slide the panel's Top is moved by its height to match. For example, docked top
 * with Top -60 and Height 60 gives Top 0 after showing and -60 after hiding.
 */
public String  _animate_animationend() throws Exception{
 // anim1 shows the panel, anim3 holds it for the duration, anim2 hides it
if ((anywheresoftware.b4a.keywords.Common.Sender(ba)).equals((_anim1.getObject())) && _anim1_is_running) { 
_anim1.Stop((android.view.View)(_panel_l.getObject()));
_anim1_is_running = anywheresoftware.b4a.keywords.Common.False;
if (_animation_l==_animate_slide) { 
if (_docked_l==_docked_top) { 
_panel_l.setTop((int) (_panel_l.getTop()+_panel_l.getHeight()));
 }else {
_panel_l.setTop((int) (_panel_l.getTop()-_panel_l.getHeight()));
 };
 };
// With a duration of 0 the hold timer never starts, so the banner stays until a tap or _hidetext
// starts the hide animation.
if (_duration_l!=0) { 
_anim3.Start((android.view.View)(_panel_l.getObject()));};
 }else 
{ 
if ((anywheresoftware.b4a.keywords.Common.Sender(ba)).equals((_anim3.getObject()))) { 
_anim3.Stop((android.view.View)(_panel_l.getObject()));
_anim2.Start((android.view.View)(_panel_l.getObject()));
 }else 
{ 
if ((anywheresoftware.b4a.keywords.Common.Sender(ba)).equals((_anim2.getObject()))) { 
_anim2.Stop((android.view.View)(_panel_l.getObject()));
_panel_l.setVisible(anywheresoftware.b4a.keywords.Common.False);
// Puts Top back where it was before showing, so the next show starts from the same place.
if (_animation_l==_animate_slide) { 
if (_docked_l==_docked_top) { 
_panel_l.setTop((int) (_panel_l.getTop()-_panel_l.getHeight()));
 }else {
_panel_l.setTop((int) (_panel_l.getTop()+_panel_l.getHeight()));
 };
 };
// The icon scale animation repeats without end (repeat count -1), so it is stopped here once the
// banner is gone.
if (_anim_iv.IsInitialized()) { 
if (_animate_iv==_iv_animate_scale) { 
_anim_iv.Stop((android.view.View)(_iv.getObject()));};
 };
_isvisible = anywheresoftware.b4a.keywords.Common.False;
 }}}
;
return "";
}
/**
 * The default typeface is bold; all the mode fields start at 0, which matches neither docked
 * constant nor the slide constant.
 */
public String  _class_globals() throws Exception{
_docked_top = (int) (1);
_docked_bottom = (int) (2);
_animate_slide = (int) (1);
_animate_fade = (int) (2);
_iv_animate_scale = (int) (1);
_crouton_back = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_panel_l = new anywheresoftware.b4a.objects.PanelWrapper();
_size_l = 0;
_docked_l = 0;
_animation_l = 0;
_duration_l = 0;
_speed_l = 0;
_top_l = 0;
_align_l = 0;
_text_l = "";
_icon_l = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_alpha = 0;
_height = 0;
_top = 0;
_anim_iv = new anywheresoftware.b4a.objects.AnimationWrapper();
_animate_iv = 0;
_anim1 = new anywheresoftware.b4a.objects.AnimationWrapper();
_anim2 = new anywheresoftware.b4a.objects.AnimationWrapper();
_anim3 = new anywheresoftware.b4a.objects.AnimationWrapper();
_anim1_is_running = anywheresoftware.b4a.keywords.Common.False;
_isvisible = anywheresoftware.b4a.keywords.Common.False;
_lbl = new anywheresoftware.b4a.objects.LabelWrapper();
_typeface_l = anywheresoftware.b4a.keywords.Common.Typeface.DEFAULT_BOLD;
_iv = new anywheresoftware.b4a.objects.ImageViewWrapper();
return "";
}
/**
 * Does nothing when no banner is visible. Exceptions are logged through LastException and are not
 * passed on.
 */
public String  _hidetext() throws Exception{
try { 
if (_isvisible==anywheresoftware.b4a.keywords.Common.False) { 
if (true) return "";};
if (_anim1_is_running==anywheresoftware.b4a.keywords.Common.False) { 
_anim2.Start((android.view.View)(_panel_l.getObject()));
 }else {
 // the show animation was interrupted, so move the panel to its shown position first (the end
 // event that stopping anim1 may raise then does nothing)
_anim1_is_running = anywheresoftware.b4a.keywords.Common.False;
_anim1.Stop((android.view.View)(_panel_l.getObject()));
if (_animation_l==_animate_slide) { 
if (_docked_l==_docked_top) { 
_panel_l.setTop((int) (_panel_l.getTop()+_panel_l.getHeight()));
 }else {
_panel_l.setTop((int) (_panel_l.getTop()-_panel_l.getHeight()));
 };
 };
_anim2.Start((android.view.View)(_panel_l.getObject()));
 };
 } 
       catch (Exception e7) {
			ba.setLastException(e7);
anywheresoftware.b4a.keywords.Common.Log(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)));
 };
return "";
}
/**
 * innerInitialize must come first, because the class_globals it raises would otherwise overwrite
 * the panel and size assigned after it. The listener is attached through reflection, so a tap on
 * the panel calls panel_l_click and hides the banner.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba,anywheresoftware.b4a.objects.PanelWrapper _p,int _s) throws Exception{
innerInitialize(_ba);
 anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
_panel_l = _p;
_size_l = _s;
_top_l = _p.getTop();
_lbl.Initialize(ba,"");
_iv.Initialize(ba,"");
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
_r.Target = _panel_l.getObject();
_r.SetOnClickListener(ba,"panel_l_click");
return "";
}
public String  _initializeanimate() throws Exception{
// Any value other than the slide constant, including the default 0, falls through to the fade
// branch (alpha 0→1, hold 1→1, then 1→0).
if (_animation_l==_animate_slide) { 
if (_docked_l==_docked_top) { 
// Docked top: show moves down by the panel height and hide moves up by it; the bottom branch
// mirrors the signs. The hold animation has zero offset and serves only as a timer of length
// _duration_l.
_anim1.InitializeTranslate(ba,"Animate",(float) (0),(float) (0),(float) (0),(float) (_panel_l.getHeight()));
_anim1.setDuration((long) (_speed_l));
_anim3.InitializeTranslate(ba,"Animate",(float) (0),(float) (0),(float) (0),(float) (0));
_anim3.setDuration((long) (_duration_l));
_anim2.InitializeTranslate(ba,"Animate",(float) (0),(float) (0),(float) (0),(float) (-_panel_l.getHeight()));
_anim2.setDuration((long) (_speed_l));
 }else {
_anim1.InitializeTranslate(ba,"Animate",(float) (0),(float) (0),(float) (0),(float) (-_panel_l.getHeight()));
_anim1.setDuration((long) (_speed_l));
_anim3.InitializeTranslate(ba,"Animate",(float) (0),(float) (0),(float) (0),(float) (0));
_anim3.setDuration((long) (_duration_l));
_anim2.InitializeTranslate(ba,"Animate",(float) (0),(float) (0),(float) (0),(float) (_panel_l.getHeight()));
_anim2.setDuration((long) (_speed_l));
 };
 }else {
_anim1.InitializeAlpha(ba,"Animate",(float) (0),(float) (1));
_anim1.setDuration((long) (_speed_l));
_anim3.InitializeAlpha(ba,"Animate",(float) (1),(float) (1));
_anim3.setDuration((long) (_duration_l));
_anim2.InitializeAlpha(ba,"Animate",(float) (1),(float) (0));
_anim2.setDuration((long) (_speed_l));
 };
_panel_l.setVisible(anywheresoftware.b4a.keywords.Common.True);
_anim1.Start((android.view.View)(_panel_l.getObject()));
// The flags are set after Start; the end event that reads them is raised later.
_anim1_is_running = anywheresoftware.b4a.keywords.Common.True;
_isvisible = anywheresoftware.b4a.keywords.Common.True;
return "";
}
/**
 * The four arguments are always stored. If a banner is already visible, none of the layout or
 * animation code runs, so that message is not shown.
 */
public String  _maketext(String _t,anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _i,int _d,int _a) throws Exception{
_text_l = _t;
_icon_l = _i;
_duration_l = _d;
_align_l = _a;
if (_isvisible==anywheresoftware.b4a.keywords.Common.False) { 
_tiledbackground();
_showmessage();
_initializeanimate();
 };
return "";
}
public String  _panel_l_click(Object _pan) throws Exception{
_hidetext();
return "";
}
/**
 * The value is compared with the slide constant (1); the speed sets the duration of both the show
 * and the hide animations.
 */
public String  _setanimation(int _v,int _s) throws Exception{
_animation_l = _v;
_speed_l = _s;
return "";
}
public String  _setdocked(int _v) throws Exception{
_docked_l = _v;
return "";
}
public String  _setimageanimation(int _v) throws Exception{
_animate_iv = _v;
return "";
}
/**
 * The typeface is also stored because _showmessage reapplies _typeface_l on each show.
 */
public String  _settypeface(anywheresoftware.b4a.keywords.constants.TypefaceWrapper _t) throws Exception{
_lbl.setTypeface(_t.getObject());
_typeface_l = _t.getObject();
return "";
}
public String  _showmessage() throws Exception{
 anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
 int _width = 0;
// Clearing the panel first lets the same label and image view be added again on every show.
_panel_l.RemoveAllViews();
_lbl.setText(_text_l);
_lbl.setGravity(anywheresoftware.b4a.keywords.Common.Bit.Or(anywheresoftware.b4a.keywords.Common.Gravity.CENTER_VERTICAL,anywheresoftware.b4a.keywords.Common.Gravity.CENTER_HORIZONTAL));
_lbl.setTypeface(_typeface_l);
_lbl.setTextSize((float) (22));
_lbl.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
// A width of -2 is Android's wrap-content value, so the label is as wide as its text.
_panel_l.AddView((android.view.View)(_lbl.getObject()),(int) (0),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (2)),(int) (-2),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (40)));
_iv.setGravity(anywheresoftware.b4a.keywords.Common.Gravity.FILL);
_iv.SetBackgroundImage((android.graphics.Bitmap)(_icon_l.getObject()));
// 52dip is the 48dip icon plus a 4dip gap. The icon is centred vertically: on a 100px panel at
// scale 1, (100-48)/2 = 26.
_panel_l.AddView((android.view.View)(_iv.getObject()),(int) (_lbl.getLeft()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (52))),(int) ((_panel_l.getHeight()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48)))/(double)2),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48)),anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (48)));
_lbl.setHeight(_panel_l.getHeight());
// The label height now equals the panel height, so this always sets Top to 0.
_lbl.setTop((int) ((_panel_l.getHeight()-_lbl.getHeight())/(double)2));
// Alignment values other than CENTER, LEFT or RIGHT keep the positions from AddView: label at x 0
// and icon at -52dip.
if (_align_l==anywheresoftware.b4a.keywords.Common.Gravity.CENTER) { 
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
_r.Target = (Object)(_lbl.getObject());
 // let the label lay out so its measured width is available
anywheresoftware.b4a.keywords.Common.DoEvents();
_width = (int)(BA.ObjectToNumber(_r.RunMethod("getWidth")));
// Example: panel width 720 and measured label width 300 give a label left of 210, with the icon
// 52dip to its left.
_lbl.setLeft((int) ((_panel_l.getWidth()-_width)/(double)2));
_iv.setLeft((int) (_lbl.getLeft()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (52))));
 }else 
{ 
if (_align_l==anywheresoftware.b4a.keywords.Common.Gravity.LEFT) { 
_iv.setLeft(anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (4)));
// Left alignment: icon at 4dip and label at 56dip, just right of the icon.
_lbl.setLeft((int) (anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (52))+anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (4))));
 }else 
{ 
if (_align_l==anywheresoftware.b4a.keywords.Common.Gravity.RIGHT) { 
_iv.setLeft((int) (_panel_l.getWidth()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (52))));
_lbl.setGravity(anywheresoftware.b4a.keywords.Common.Bit.Or(anywheresoftware.b4a.keywords.Common.Gravity.CENTER_VERTICAL,anywheresoftware.b4a.keywords.Common.Gravity.RIGHT));
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
_r.Target = (Object)(_lbl.getObject());
 // let the label lay out so its measured width is available
anywheresoftware.b4a.keywords.Common.DoEvents();
_width = (int)(BA.ObjectToNumber(_r.RunMethod("getWidth")));
// The 56 here is in raw pixels, not dip. Example: panel width 720 and label width 300 give a label
// left of 364.
_lbl.setLeft((int) (_panel_l.getWidth()-56-_width));
_iv.setLeft((int) (_lbl.getLeft()-anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (52))));
 }}}
;
if (_animate_iv==_iv_animate_scale) { 
// The icon scales between full size and half size around its centre. It reverses every 800ms until
// it is stopped when the banner hides.
_anim_iv.InitializeScaleCenter(ba,"Animate",(float) (1),(float) (1),(float) (0.5),(float) (0.5),(android.view.View)(_iv.getObject()));
_anim_iv.setDuration((long) (800));
_anim_iv.setRepeatCount((int) (-1));
_anim_iv.setRepeatMode(_anim_iv.REPEAT_MODE_REVERSE);
_anim_iv.Start((android.view.View)(_iv.getObject()));
 };
return "";
}
/**
 * Uses whatever bitmap _crouton_back holds at the time of each show as the panel background.
 */
public String  _tiledbackground() throws Exception{
 anywheresoftware.b4a.objects.drawable.BitmapDrawable _bd = null;
 anywheresoftware.b4a.agraham.reflection.Reflection _r = null;
_bd = new anywheresoftware.b4a.objects.drawable.BitmapDrawable();
_bd.Initialize((android.graphics.Bitmap)(_crouton_back.getObject()));
_r = new anywheresoftware.b4a.agraham.reflection.Reflection();
_r.Target = _bd.getObject();
 // repeat the background bitmap in both directions
_r.RunMethod3("setTileModeXY","REPEAT","android.graphics.Shader$TileMode","REPEAT","android.graphics.Shader$TileMode");
_panel_l.setBackground(_bd.getObject());
return "";
}

  /**
   * Records the sender and returns SubNotFound for every sub name.
   */
  @Override
  public Object callSub(String sub, Object sender, Object[] args) throws Exception {
ba.sharedProcessBA.sender = sender;
return BA.SubDelegator.SubNotFound;
}
}
