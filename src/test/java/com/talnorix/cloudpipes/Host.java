package com.talnorix.cloudpipes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import anywheresoftware.b4a.BA;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Plays the system's part for AppStart and the tests: a new process, the activity stack, starting and
 * stopping services, firing alarms, delivering broadcasts, and a user answering dialogs. All app
 * behaviour stays in the app's classes.
 */
public final class Host {
	static final String PKG = "com.talnorix.cloudpipes.";
	static final String[] MODULES = {"main", "dpservice", "db", "httputils", "httputilsservice", "activitypipe",
			"activitybrowser", "filehelper", "activitylogin", "actsettings", "actabout", "metadataservice", "synchelper",
			"activityintenthandler", "permissionhelper", "activityplugins", "activityshortcuthandler", "statemanager",
			"modtransferlist", "serviceintenthandler"};
	public static final String EMAIL = "user@example.com", PASSWORD = "salt&pepper 9";
	static final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();
	static final LinkedHashMap<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	/** Intents for other apps (no component of this app): the mail app, a chooser, a callback. */
	public static final ArrayList<Intent> external = new ArrayList<>();
	public static standin.dropbox.DropboxServer dropbox;
	public static File dropboxRoot;

	/** A new process: the modules' static state as at process start, storage mounted. */
	public static void freshProcess() throws Exception {
		stack.clear();
		services.clear();
		external.clear();
		for (String m : MODULES) {
			Class<?> c = Class.forName(PKG + m);
			set(c, "processBA", null);
			set(c, "isFirst", true);
			set(c, "afterFirstLayout", false);
			set(c, "previousOne", null);
			set(c, "processGlobalsRun", false);
			if (Activity.class.isAssignableFrom(c) || Service.class.isAssignableFrom(c))
				set(c, "mostCurrent", null);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		anywheresoftware.b4a.keywords.DateTime.setTimeFormat("HH:mm:ss");
		android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field f;
		try {
			f = c.getDeclaredField(name);
		} catch (NoSuchFieldException e) {
			return;
		}
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Starts the Dropbox stand-in on a new folder and points the app at it (before the app starts). */
	public static File startDropbox() throws Exception {
		if (dropbox != null)
			dropbox.stop();
		dropboxRoot = Files.createTempDirectory("dropbox").toFile();
		dropbox = new standin.dropbox.DropboxServer().start(dropboxRoot, EMAIL, PASSWORD);
		System.setProperty("cloudpipes.dropbox", dropbox.getBaseUrl());
		return dropboxRoot;
	}

	/** A token the stand-in issued, saved where the login screen saves it (token, then secret). */
	public static void savedLogin() throws Exception {
		URL u = new URL(dropbox.getBaseUrl() + "/1/token?email=" + java.net.URLEncoder.encode(EMAIL, "UTF-8")
				+ "&password=" + java.net.URLEncoder.encode(PASSWORD, "UTF-8"));
		String json;
		try (InputStream in = u.openStream()) {
			json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		org.json.JSONObject o = new org.json.JSONObject(json);
		write(app().getFilesDir(), "token.txt", o.getString("token") + "\n" + o.getString("secret") + "\n");
	}

	public static File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return f;
	}

	public static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Where the app's PreferenceManager keeps the settings. */
	public static SharedPreferences prefs() {
		return android.preference.PreferenceManager.getDefaultSharedPreferences(app());
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The launcher starts main. */
	public static main launch() {
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), main.class);
		start(i);
		return main.mostCurrent;
	}

	/** Another app (or the launcher) starts one of ours. */
	public static Activity start(Intent intent) {
		startActivity(intent, null);
		settle();
		return top();
	}

	/** The user presses Back. */
	public static void back() {
		top().onBackPressed();
		settle();
	}

	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Starts an activity; callingPackage is what the system tells it when it was started for a result. */
	@SuppressWarnings("unchecked")
	static Activity startActivity(Intent intent, String callingPackage) {
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		if (!stack.isEmpty())
			stack.get(stack.size() - 1).pause().stop();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		shadowOf(c.get()).setCallingPackage(callingPackage);
		stack.add(c.setup());
		return c.get();
	}

	/** Runs the main thread and the system's part until nothing more happens for a moment. */
	public static void settle() {
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 300) {
			if (step())
				quietSince = System.currentTimeMillis();
			else
				sleep(10);
		}
	}

	/** Runs as settle does until cond holds (at most 30 s). */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 30000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			if (!step())
				sleep(10);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** One round: due messages (the clock moves 60 ms), then started, finished and stopped components. */
	static boolean step() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		boolean busy = !looper.isIdle();
		looper.idleFor(Duration.ofMillis(60));
		Application app = app();
		ArrayList<Intent> forResult = new ArrayList<>();
		for (ActivityController<? extends Activity> ac : stack)
			for (org.robolectric.shadows.ShadowActivity.IntentForResult r; (r = shadowOf(ac.get()).getNextStartedActivityForResult()) != null;)
				forResult.add(r.intent);
		Intent i;
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			busy = true;
			if (i.getComponent() == null || !i.getComponent().getPackageName().equals(app.getPackageName()))
				external.add(i);
			else {
				boolean byUs = false;
				for (Intent r : forResult)
					byUs |= r.filterEquals(i);
				startActivity(i, byUs ? app.getPackageName() : null);
			}
		}
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			busy = true;
			startService(i);
		}
		while ((i = shadowOf(app).getNextStoppedService()) != null) {
			busy = true;
			ServiceController<? extends Service> sc = services.remove(i.getComponent().getClassName());
			if (sc != null)
				sc.destroy();
		}
		for (String name : new ArrayList<>(services.keySet())) {
			if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
				busy = true;
				services.remove(name).destroy();
			}
		}
		for (int k = stack.size() - 1; k >= 0; k--) {
			ActivityController<? extends Activity> ac = stack.get(k);
			if (ac.get().isFinishing()) {
				busy = true;
				boolean wasTop = k == stack.size() - 1;
				stack.remove(k);
				ac.pause().stop().destroy();
				if (wasTop && !stack.isEmpty())
					stack.get(stack.size() - 1).restart().resume();
			}
		}
		return busy;
	}

	@SuppressWarnings("unchecked")
	private static void startService(Intent i) {
		String name = i.getComponent().getClassName();
		ServiceController<? extends Service> sc = services.get(name);
		if (sc == null) {
			try {
				sc = Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create();
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			services.put(name, sc);
		} else
			sc.withIntent(i);
		sc.startCommand(0, 1);
	}

	public static boolean running(Class<? extends Service> cls) {
		return services.containsKey(cls.getName());
	}

	/** Moves the clock to the next alarm and delivers its broadcast to the receiver it names. */
	public static void fireNextAlarm() throws Exception {
		ShadowAlarmManager am = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = am.getNextScheduledAlarm();
		if (alarm == null)
			throw new AssertionError("no alarm set");
		long wait = alarm.triggerAtTime - anywheresoftware.b4a.keywords.DateTime.getNow();
		if (wait > 0)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
		deliver(shadowOf(alarm.operation).getSavedIntent());
		settle();
	}

	/** Delivers a broadcast to the receiver class its component names. */
	public static void deliver(Intent intent) throws Exception {
		BroadcastReceiver r = (BroadcastReceiver) Class.forName(intent.getComponent().getClassName())
				.getDeclaredConstructor().newInstance();
		r.onReceive(app(), intent);
	}

	/**
	 * A user answering the next dialogs in turn (progress dialogs are not answered): a helper thread waits for
	 * each to show, then does what the user does, on the main thread.
	 */
	@SafeVarargs
	public static void answer(Consumer<Dialog>... users) {
		final Dialog before = ShadowDialog.getLatestDialog();
		Thread t = new Thread(() -> {
			Dialog last = before;
			long end = System.currentTimeMillis() + 30000;
			for (Consumer<Dialog> user : users) {
				Dialog d;
				while ((d = ShadowDialog.getLatestDialog()) == null || d == last || !d.isShowing() || d instanceof ProgressDialog) {
					if (System.currentTimeMillis() > end)
						return;
					sleep(10);
				}
				final Dialog shown = d;
				BA.handler.post(() -> user.accept(shown));
				last = d;
			}
		});
		t.setDaemon(true);
		t.start();
	}

	public static Consumer<Dialog> button(int which) {
		return d -> ((AlertDialog) d).getButton(which).performClick();
	}

	/** Picks an item of a list dialog, by its text. */
	public static Consumer<Dialog> item(String text) {
		return d -> {
			android.widget.ListView lv = ((AlertDialog) d).getListView();
			for (int k = 0; k < lv.getAdapter().getCount(); k++)
				if (String.valueOf(lv.getAdapter().getItem(k)).equals(text)) {
					shadowOf((AlertDialog) d).clickOnItem(k);
					return;
				}
			throw new AssertionError("no item " + text);
		};
	}

	public static void answerButton(int which) {
		answer(button(which));
	}

	public static void answerYes() {
		answerButton(DialogInterface.BUTTON_POSITIVE);
	}

	public static void answerItem(String text) {
		answer(item(text));
	}

	/** Types into the dialog's text field and presses the positive button. */
	public static void answerText(String text) {
		answer(d -> {
			find(d.getWindow().getDecorView(), EditText.class).get(0).setText(text);
			((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		});
	}

	/** The last dialog's message text. */
	public static String lastDialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null ? "" : String.join("|", texts(d.getWindow().getDecorView()));
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> List<T> find(View root, Class<T> cls) {
		ArrayList<T> out = new ArrayList<>();
		if (cls.isInstance(root))
			out.add((T) root);
		if (root instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++)
				out.addAll(find(((ViewGroup) root).getChildAt(k), cls));
		return out;
	}

	/** The texts of the visible views, in view order. */
	public static List<String> texts(View root) {
		ArrayList<String> out = new ArrayList<>();
		for (TextView tv : find(root, TextView.class))
			if (tv.isShown() && tv.getText().length() > 0)
				out.add(tv instanceof CompoundButton ? tv.getText() + (((CompoundButton) tv).isChecked() ? " [x]" : " [ ]")
						: tv.getText().toString());
		return out;
	}

	public static String screen() {
		return String.join("\n", texts(top().getWindow().getDecorView()));
	}

	/** Clicks the visible view that shows this text (or its nearest clickable parent). */
	public static void click(String text) {
		for (TextView tv : find(top().getWindow().getDecorView(), TextView.class))
			if (tv.isShown() && tv.getText().toString().equals(text)) {
				View v = tv;
				while (!v.isClickable() && v.getParent() instanceof View)
					v = (View) v.getParent();
				v.performClick();
				settle();
				return;
			}
		throw new AssertionError("no view shows \"" + text + "\" on:\n" + screen());
	}

	/** The user opens the top activity's options menu and picks an item, by its title. */
	public static void menu(String title) {
		Activity a = top();
		a.openOptionsMenu();
		settle();
		android.view.Menu m = shadowOf(a).getOptionsMenu();
		for (int k = 0; k < m.size(); k++)
			if (m.getItem(k).getTitle().toString().equals(title)) {
				((com.android.internal.view.menu.MenuBuilder) m).performItemAction(m.getItem(k), 0);
				settle();
				return;
			}
		throw new AssertionError("no menu item " + title);
	}

	/** Draws the top activity's window into a PNG (needs the native graphics mode). */
	public static void screenshot(File png) throws Exception {
		View v = top().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new android.graphics.Canvas(b));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
