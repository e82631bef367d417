// Stand-in for the B4A runtime class PackageManagerWrapper (anywheresoftware.b4a.phone), written from its callers in this project.
package anywheresoftware.b4a.phone;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import anywheresoftware.b4a.BA;

public class PackageManagerWrapper {
	private static PackageManager pm() {
		return BA.applicationContext.getPackageManager();
	}

	public String GetVersionName(String pkg) throws PackageManager.NameNotFoundException {
		return pm().getPackageInfo(pkg, 0).versionName;
	}

	public String GetApplicationLabel(String pkg) throws PackageManager.NameNotFoundException {
		return pm().getApplicationLabel(pm().getApplicationInfo(pkg, 0)).toString();
	}

	public Drawable GetApplicationIcon(String pkg) throws PackageManager.NameNotFoundException {
		return pm().getApplicationInfo(pkg, 0).loadIcon(pm());
	}
}
