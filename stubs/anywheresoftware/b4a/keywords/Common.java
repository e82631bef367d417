// Stand-in for the B4A runtime class Common (anywheresoftware.b4a.keywords), written from its callers in this project.
package anywheresoftware.b4a.keywords;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.DialogResponse;
import anywheresoftware.b4a.keywords.constants.Gravity;
import anywheresoftware.b4a.keywords.constants.TypefaceWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

/** The keywords of the generated code. */
public class Common {
	public static boolean True = true;
	public static boolean False = false;
	public static Object Null = null;
	public static final String CRLF = "\n";
	/**
	 * Always 1 in this stub, unlike B4A, where it holds the device's display density.
	 */
	public static float Density = 1f;
	public static final anywheresoftware.b4a.objects.streams.File File = new anywheresoftware.b4a.objects.streams.File();
	public static final DateTime DateTime = new DateTime();
	public static final Colors Colors = new Colors();
	public static final Gravity Gravity = new Gravity();
	public static final Bit Bit = new Bit();
	public static final DialogResponse DialogResponse = new DialogResponse();
	public static final TypefaceWrapper Typeface = new TypefaceWrapper();
	private static ProgressDialog progressDialog;
	private static Field queueHead, messageNext;

	public static class Bit {
		public static int Or(int a, int b) {
			return a | b;
		}
	}

	public static void Log(String message) {
		BA.Log(message);
	}

	public static Object Sender(BA ba) {
		return ba.sharedProcessBA.sender;
	}

	public static Exception LastException(BA ba) {
		return (ba.processBA == null ? ba : ba.processBA).getLastException();
	}

	public static boolean Not(boolean value) {
		return !value;
	}

	public static char Chr(double code) {
		return (char) code;
	}

	public static boolean IsNumber(String text) {
		try {
			Double.parseDouble(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static List ArrayToList(Object[] arr) {
		List l = new List();
		l.setObject(new ArrayList<Object>(Arrays.asList(arr)));
		return l;
	}

	/**
	 * With Density fixed at 1, this returns length unchanged. B4A scales it by the real density,
	 * so 10 dip would become 20 pixels on a density-2 screen.
	 */
	public static int DipToCurrent(int length) {
		return (int) (length * Density);
	}

	public static int PerXToCurrent(float p, BA ba) {
		BALayout l = layoutOf(ba);
		int w = l != null && l.getWidth() > 0 ? l.getWidth() : ba.context.getResources().getDisplayMetrics().widthPixels;
		return (int) (p / 100 * w);
	}

	public static int PerYToCurrent(float p, BA ba) {
		BALayout l = layoutOf(ba);
		int h = l != null && l.getHeight() > 0 ? l.getHeight() : ba.context.getResources().getDisplayMetrics().heightPixels;
		return (int) (p / 100 * h);
	}

	private static BA activityBA(BA ba) {
		if (ba.activity != null)
			return ba;
		return ba.sharedProcessBA.activityBA == null ? null : ba.sharedProcessBA.activityBA.get();
	}

	private static BALayout layoutOf(BA ba) {
		BA a = activityBA(ba);
		return a == null ? null : a.vg;
	}

	/** The activity to show UI on: the BA's own, else its module's current one, else the BA's context. */
	private static Context uiContext(BA ba) {
		BA a = activityBA(ba);
		return a != null && a.activity != null ? a.activity : ba.context;
	}

	public static CanvasWrapper.BitmapWrapper LoadBitmap(String dir, String fileName) throws IOException {
		InputStream in = anywheresoftware.b4a.objects.streams.File.OpenInput(dir, fileName).getObject();
		try {
			Bitmap b = BitmapFactory.decodeStream(in);
			if (b == null)
				throw new IOException("Error loading bitmap: " + fileName);
			CanvasWrapper.BitmapWrapper bw = new CanvasWrapper.BitmapWrapper();
			bw.setObject(b);
			return bw;
		} finally {
			in.close();
		}
	}

	public static void ToastMessageShow(String message, boolean longDuration) {
		Toast.makeText(BA.applicationContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void ProgressDialogShow2(BA ba, String text, boolean cancelable) {
		ProgressDialogHide();
		progressDialog = new ProgressDialog(uiContext(ba));
		progressDialog.setMessage(text);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public static void ProgressDialogHide() {
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
	}

	public static void Msgbox(String message, String title, BA ba) {
		Msgbox2(message, title, "OK", "", "", null, ba);
	}

	/** Modal; buttons (positive, cancel, negative), "" hides one; returns the DialogResponse of the choice. */
	public static int Msgbox2(String message, String title, String positive, String cancel, String negative, Bitmap icon, BA ba) {
		Context ctx = uiContext(ba);
		AlertDialog.Builder b = new AlertDialog.Builder(ctx).setTitle(title).setMessage(message);
		if (icon != null)
			b.setIcon(new BitmapDrawable(ctx.getResources(), icon));
		return anywheresoftware.b4a.Msgbox.waitForButtons(b, positive, cancel, negative, null);
	}

	/** Runs the main thread's messages that are due now, without waiting for others. */
	public static void DoEvents() {
		MessageQueue q = Looper.myQueue();
		while (hasDueMessage(q))
			anywheresoftware.b4a.Msgbox.dispatch(q);
	}

	private static boolean hasDueMessage(MessageQueue q) {
		try {
			if (queueHead == null) {
				queueHead = MessageQueue.class.getDeclaredField("mMessages");
				queueHead.setAccessible(true);
				messageNext = Message.class.getDeclaredField("next");
				messageNext.setAccessible(true);
			}
			synchronized (q) {
				Message m = (Message) queueHead.get(q);
				if (m != null && m.getTarget() == null) {
					while (m != null && !m.isAsynchronous())
						m = (Message) messageNext.get(m);
				}
				return m != null && m.getWhen() <= SystemClock.uptimeMillis();
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	// ---- modules: a Class, a module name in any case, or "" for the calling module ----

	private static Class<?> moduleClass(BA ba, Object component) {
		if (component instanceof Class)
			return (Class<?>) component;
		String s = String.valueOf(component);
		try {
			return Class.forName(s.length() == 0 ? ba.className : BA.packageName + "." + s.toLowerCase(BA.cul));
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Module not found: " + s, e);
		}
	}

	private static BA moduleBA(BA ba, Object component) {
		try {
			return (BA) moduleClass(ba, component).getField("processBA").get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static Object callSub(BA ba, Object component, String sub, Object... args) {
		BA t = moduleBA(ba, component);
		if (t == null || t.isActivityPaused())
			return null;
		return t.raiseEvent2(null, true, sub.toLowerCase(BA.cul), false, args);
	}

	public static Object CallSubNew(BA ba, Object component, String sub) {
		return callSub(ba, component, sub);
	}

	public static Object CallSubNew2(BA ba, Object component, String sub, Object arg) {
		return callSub(ba, component, sub, arg);
	}

	public static Object CallSubNew3(BA ba, Object component, String sub, Object arg1, Object arg2) {
		return callSub(ba, component, sub, arg1, arg2);
	}

	/**
	 * Unlike B4A, whose CallSubDelayed starts a service or brings a paused activity to the front
	 * before calling the sub, this stub only posts the call. When it runs, callSub drops it if the
	 * module has no processBA or is paused.
	 */
	public static void CallSubDelayed(final BA ba, final Object component, final String sub) {
		BA.handler.post(new Runnable() {
			public void run() {
				callSub(ba, component, sub);
			}
		});
	}

	public static boolean SubExists(BA ba, Object component, String sub) {
		BA t = moduleBA(ba, component);
		return t != null && !t.isActivityPaused() && t.subExists(sub.toLowerCase(BA.cul));
	}

	public static boolean IsPaused(BA ba, Object component) {
		BA t = moduleBA(ba, component);
		return t == null || t.isActivityPaused();
	}

	/** An Intent (or a wrapper of one), else a component to start by class. */
	private static Intent intentOf(BA ba, Object o) {
		if (o instanceof AbsObjectWrapper)
			o = ((AbsObjectWrapper<?>) o).getObject();
		if (o instanceof Intent)
			return (Intent) o;
		return new Intent(ba.context, moduleClass(ba, o));
	}

	public static void StartActivity(BA ba, Object activity) {
		Context ctx = uiContext(ba);
		Intent in = intentOf(ba, activity);
		if (!(ctx instanceof Activity))
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(in);
	}

	public static void StartService(BA ba, Object service) {
		BA.applicationContext.startService(intentOf(ba, service));
	}

	public static void StopService(BA ba, Object service) {
		BA.applicationContext.stopService(intentOf(ba, service));
	}

	/** An alarm at the time (RTC_WAKEUP when duringSleep) broadcasting to the service's *_BR receiver. */
	public static void StartServiceAt(BA ba, Object service, long time, boolean duringSleep) {
		Class<?> c = moduleClass(ba, service);
		Intent in;
		try {
			in = new Intent(ba.context, Class.forName(c.getName() + "$" + c.getSimpleName() + "_BR"));
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		Context ctx = BA.applicationContext;
		PendingIntent pi = PendingIntent.getBroadcast(ctx, 1, in, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.set(duringSleep ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, time, pi);
	}
}
