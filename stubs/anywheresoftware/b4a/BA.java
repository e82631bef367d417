// Stand-in for the B4A runtime class BA (anywheresoftware.b4a), written from its callers in this project.
package anywheresoftware.b4a;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;

public class BA {
	public static Context applicationContext;
	public static final Handler handler = new Handler(Looper.getMainLooper());
	public static String packageName;
	public static final Locale cul = Locale.US;
	public static boolean shellMode = false;

	public final Context context;
	public final Activity activity;
	public final BALayout vg;
	public final BA processBA;
	public Service service;
	public SharedProcessBA sharedProcessBA;
	public HashMap<String, Method> htSubs;
	public final String className;
	final Object eventTarget;
	private Exception lastException;

	/** State shared by the process BA of a module and its activity and class-module BAs. */
	public static class SharedProcessBA {
		public WeakReference<BA> activityBA;
		public Object sender;
		boolean paused = true;
	}

	public interface IterableList {
		Object Get(int index);
		int getSize();
	}

	public interface SubDelegator {
		Object SubNotFound = new Object();
		Object callSub(String sub, Object sender, Object[] args) throws Exception;
	}

	public @interface ShortName { String value(); }
	public @interface Version { float value(); }
	public @interface Author { String value(); }
	public @interface ActivityObject { }
	public @interface Hide { }

	public BA(Context context, BALayout layout, BA processBA, String packageName, String className) {
		this.context = context;
		this.activity = context instanceof Activity ? (Activity) context : null;
		this.vg = layout;
		this.processBA = processBA;
		this.className = className;
		this.eventTarget = null;
		if (processBA == null) {
			applicationContext = context.getApplicationContext();
			BA.packageName = packageName;
			sharedProcessBA = new SharedProcessBA();
			htSubs = new HashMap<String, Method>();
		} else {
			sharedProcessBA = processBA.sharedProcessBA;
			htSubs = processBA.htSubs;
		}
	}

	/** A class-module instance: events go to the instance methods of eventTarget. */
	public BA(BA parentBA, Object eventTarget, HashMap<String, Method> htSubs, String className) {
		this.context = parentBA.context;
		this.activity = parentBA.activity;
		this.vg = parentBA.vg;
		this.processBA = parentBA.processBA == null ? parentBA : parentBA.processBA;
		this.sharedProcessBA = parentBA.sharedProcessBA;
		this.htSubs = htSubs;
		this.className = className;
		this.eventTarget = eventTarget;
	}

	public void loadHtSubs(Class<?> cls) {
		htSubs = new HashMap<String, Method>();
		for (Method m : cls.getDeclaredMethods()) {
			if (m.getName().startsWith("_")) {
				m.setAccessible(true);
				htSubs.put(m.getName().substring(1).toLowerCase(cul), m);
			}
		}
	}

	public boolean subExists(String sub) {
		return htSubs != null && htSubs.containsKey(sub.toLowerCase(cul));
	}

	public Object raiseEvent(Object sender, String event, Object... params) {
		return raiseEvent2(sender, false, event, false, params);
	}

	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
		if (!allowDuringPause && isActivityPaused()) {
			LogInfo("ignoring event (paused): " + event);
			return null;
		}
		event = event.toLowerCase(cul);
		Object oldSender = sharedProcessBA.sender;
		sharedProcessBA.sender = sender;
		try {
			if (eventTarget instanceof SubDelegator) {
				Object r = ((SubDelegator) eventTarget).callSub(event, sender, params);
				if (r != SubDelegator.SubNotFound)
					return r;
			}
			Method m = htSubs == null ? null : htSubs.get(event);
			if (m == null) {
				if (throwErrorIfMissingSub)
					throw new RuntimeException("Sub " + event + " was not found.");
				return null;
			}
			Class<?>[] pt = m.getParameterTypes();
			Object[] args = new Object[pt.length];
			for (int i = 0; i < pt.length; i++)
				args[i] = convert(params != null && i < params.length ? params[i] : null, pt[i]);
			return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : eventTarget, args);
		} catch (InvocationTargetException e) {
			throw rethrow(e.getCause());
		} catch (Exception e) {
			throw rethrow(e);
		} finally {
			sharedProcessBA.sender = oldSender;
		}
	}

	private static RuntimeException rethrow(Throwable t) {
		if (t instanceof Error)
			throw (Error) t;
		return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
	}

	/** Converts an event argument to the sub's parameter type (boxed int -> int, Double -> int ...). */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static Object convert(Object a, Class<?> p) throws Exception {
		if (p.isPrimitive()) {
			if (p == boolean.class)
				return a != null && ObjectToBoolean(a);
			if (p == char.class)
				return a == null ? '\0' : ObjectToChar(a);
			if (p == long.class)
				return a == null ? 0L : ObjectToLongNumber(a);
			double d = a == null ? 0 : ObjectToNumber(a);
			if (p == int.class) return (int) d;
			if (p == double.class) return d;
			if (p == float.class) return (float) d;
			if (p == short.class) return (short) d;
			return (byte) d;
		}
		if (a == null || p.isInstance(a))
			return a;
		if (p == String.class)
			return ObjectToString(a);
		if (AbsObjectWrapper.class.isAssignableFrom(p)) {
			AbsObjectWrapper w = (AbsObjectWrapper) p.getDeclaredConstructor().newInstance();
			w.setObject(a instanceof AbsObjectWrapper ? ((AbsObjectWrapper) a).getObject() : a);
			return w;
		}
		return a;
	}

	public void raiseEventFromDifferentThread(final Object sender, Object container, int taskId, final String event,
			final boolean throwErrorIfMissingSub, final Object[] params) {
		handler.post(new Runnable() {
			public void run() {
				raiseEvent2(sender, false, event, throwErrorIfMissingSub, params);
			}
		});
	}

	public void raiseEventFromUI(final Object sender, final String event, final Object... params) {
		handler.post(new Runnable() {
			public void run() {
				raiseEvent(sender, event, params);
			}
		});
	}

	/** Runs r on a new background thread, which does not keep the JVM alive. */
	public static void submitRunnable(Runnable r, Object container, int taskId) {
		// Each call starts its own daemon thread, and container and taskId are ignored, unlike the
		// B4A runtime, which runs these tasks on its shared thread pool.
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	public boolean isActivityPaused() {
		return sharedProcessBA.paused;
	}

	public void setActivityPaused(boolean paused) {
		sharedProcessBA.paused = paused;
	}

	public void setLastException(Exception e) {
		lastException = e;
	}

	/** The exception stored by setLastException (read by Common.LastException). */
	public Exception getLastException() {
		return lastException;
	}

	/** Nothing in the runtime starts an activity for a result, so no result has a listener here. */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	public static void Log(String msg) {
		android.util.Log.i("B4A", String.valueOf(msg));
	}

	public static void LogInfo(String msg) {
		android.util.Log.i("B4A", String.valueOf(msg));
	}

	public static String ObjectToString(Object o) {
		return String.valueOf(o);
	}

	public static double ObjectToNumber(Object o) {
		if (o instanceof Number)
			return ((Number) o).doubleValue();
		if (o instanceof Character)
			return (Character) o;
		return Double.parseDouble(String.valueOf(o).trim());
	}

	public static long ObjectToLongNumber(Object o) {
		if (o instanceof Long || o instanceof Integer || o instanceof Short || o instanceof Byte)
			return ((Number) o).longValue();
		if (o instanceof Number)
			return (long) ((Number) o).doubleValue();
		String s = String.valueOf(o).trim();
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return (long) Double.parseDouble(s);
		}
	}

	public static boolean ObjectToBoolean(Object o) {
		if (o instanceof Boolean)
			return (Boolean) o;
		String s = String.valueOf(o).trim();
		if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))
			return s.equalsIgnoreCase("true");
		// filehelper reads the older pipe file layout when this message names "cannot parse"
		throw new RuntimeException("Cannot parse: " + s + " as boolean");
	}

	public static char ObjectToChar(Object o) {
		if (o instanceof Character)
			return (Character) o;
		return String.valueOf(o).charAt(0);
	}

	public static String NumberToString(int value) {
		return String.valueOf(value);
	}

	public static String NumberToString(long value) {
		return String.valueOf(value);
	}

	/** "[Field1=value1, Field2=value2]" of the public instance fields of a Type object. */
	public static String TypeToString(Object o, boolean isClass) {
		StringBuilder sb = new StringBuilder("[");
		for (Field f : o.getClass().getDeclaredFields()) {
			if (!Modifier.isPublic(f.getModifiers()) || Modifier.isStatic(f.getModifiers()))
				continue;
			if (sb.length() > 1)
				sb.append(", ");
			try {
				sb.append(f.getName()).append('=').append(f.get(o));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return sb.append(']').toString();
	}

	public static int switchObjectToInt(Object test, Object... values) {
		for (int i = 0; i < values.length; i++) {
			Object v = values[i];
			if (test instanceof Number && v instanceof Number ? ((Number) test).doubleValue() == ((Number) v).doubleValue()
					: test != null && test.equals(v))
				return i;
		}
		return -1;
	}

	public static <T extends Enum<T>> T getEnumFromString(Class<T> cls, String name) {
		return Enum.valueOf(cls, name);
	}
}
