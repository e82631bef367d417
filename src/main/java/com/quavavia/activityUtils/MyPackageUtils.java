package com.quavavia.activityUtils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

@BA.Version(1f) @BA.Author("example_author") @BA.ShortName("MyPackageUtils")
public class MyPackageUtils {
	public static final int GET_PERMISSIONS = PackageManager.GET_PERMISSIONS;

	/**
	 * Names of the installed packages that request the permission; flags go to the package
	 * manager as they are.
	 */
	public List GetInstalledPackages(int flags, String permission) {
		List names = new List();
		names.Initialize();
		for (PackageInfo p : BA.applicationContext.getPackageManager().getInstalledPackages(flags)) {
			if (p.requestedPermissions == null)
				continue;
			for (String requested : p.requestedPermissions) {
				if (requested.equals(permission)) {
					names.Add(p.packageName);
					break;
				}
			}
		}
		return names;
	}
}
