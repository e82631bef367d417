// Stand-in for the B4A library class Reflection (anywheresoftware.b4a.agraham.reflection), written from its callers in this project.
package anywheresoftware.b4a.agraham.reflection;

import android.view.MotionEvent;
import android.view.View;
import anywheresoftware.b4a.BA;
import java.lang.reflect.Field;

/** Calls methods and reads fields by name on Target or on a named class. */
public class Reflection {
	public Object Target;

	public Object GetContext(BA ba) {
		return ba.context;
	}

	public Object GetStaticField(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		return f.get(null);
	}

	public Object RunMethod(String method) throws Exception {
		return Target.getClass().getMethod(method).invoke(Target);
	}

	/** One argument given as text, converted to the named type ("java.lang.int", "java.lang.boolean", an enum or a String). */
	public Object RunMethod2(String method, String arg, String argType) throws Exception {
		return RunMethod4(method, new Object[] {fromString(arg, argType)}, new String[] {argType});
	}

	public Object RunMethod3(String method, String arg1, String argType1, String arg2, String argType2) throws Exception {
		return RunMethod4(method, new Object[] {fromString(arg1, argType1), fromString(arg2, argType2)}, new String[] {argType1, argType2});
	}

	public Object RunMethod4(String method, Object[] args, String[] argTypes) throws Exception {
		return Target.getClass().getMethod(method, classes(argTypes)).invoke(Target, args);
	}

	public Object RunStaticMethod(String className, String method, Object[] args, String[] argTypes) throws Exception {
		return Class.forName(className).getMethod(method, classes(argTypes)).invoke(null, args);
	}

	public Object CreateObject2(String className, Object[] args, String[] argTypes) throws Exception {
		return Class.forName(className).getConstructor(classes(argTypes)).newInstance(args);
	}

	/** Target (a View) calls sub(view, action, x, y, motionEvent) on each touch; the sub's boolean result means consumed. */
	public void SetOnTouchListener(final BA ba, String subName) {
		final String sub = subName.toLowerCase(BA.cul);
		((View) Target).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				Object r = ba.raiseEvent(v, sub, v, e.getAction(), e.getX(), e.getY(), e);
				return r != null && (Boolean) r;
			}
		});
	}

	/** Target (a View) calls sub(view) when clicked. */
	public void SetOnClickListener(final BA ba, String subName) {
		final String sub = subName.toLowerCase(BA.cul);
		((View) Target).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ba.raiseEvent(v, sub, v);
			}
		});
	}

	private static Class<?>[] classes(String[] names) throws ClassNotFoundException {
		Class<?>[] c = new Class<?>[names.length];
		for (int i = 0; i < names.length; i++)
			c[i] = type(names[i]);
		return c;
	}

	/** A class by name; primitives also as "java.lang.int". */
	private static Class<?> type(String name) throws ClassNotFoundException {
		switch (name.startsWith("java.lang.") ? name.substring(10) : name) {
			case "int": return int.class;
			case "boolean": return boolean.class;
			default: return Class.forName(name);
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object fromString(String s, String typeName) throws ClassNotFoundException {
		Class<?> t = type(typeName);
		if (t == int.class) return Integer.parseInt(s);
		if (t == boolean.class) return Boolean.parseBoolean(s);
		if (t.isEnum()) return Enum.valueOf((Class) t, s);
		return s;
	}
}
