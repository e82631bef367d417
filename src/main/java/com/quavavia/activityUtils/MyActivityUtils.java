package com.quavavia.activityUtils;

import anywheresoftware.b4a.BA;

@BA.ActivityObject @BA.Version(1f) @BA.Author("example_author") @BA.ShortName("MyActivityUtils")
public class MyActivityUtils {

	/**
	 * Package of the app that started the current activity for a result. Throws when Android does
	 * not tell it.
	 */
	public String getCallingPack(BA ba) throws Exception {
		String pack = ba.activity.getCallingPackage();
		if (pack == null)
			throw new Exception("Calling package is unknown.");
		return pack;
	}
}
