// Stand-in for the B4A library class PreferenceManager (anywheresoftware.b4a.objects.preferenceactivity), written from its callers in this project.
package anywheresoftware.b4a.objects.preferenceactivity;

import android.content.SharedPreferences;
import anywheresoftware.b4a.BA;

/** The app's default SharedPreferences; writes are committed at once. */
public class PreferenceManager {
	private static SharedPreferences prefs() {
		return android.preference.PreferenceManager.getDefaultSharedPreferences(BA.applicationContext);
	}

	public boolean GetBoolean(String key) {
		return prefs().getBoolean(key, false);
	}

	/** "" for a missing key. */
	public String GetString(String key) {
		return prefs().getString(key, "");
	}

	public void SetBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public void SetString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}
}
