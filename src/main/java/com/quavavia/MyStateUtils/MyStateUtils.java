/*
 * Two device-state checks, each made through the context of the BA passed in, with no state kept
 * between calls. One reads the plugged flag from the sticky battery broadcast; the other asks the
 * connectivity service about the WiFi network.
 */
package com.quavavia.MyStateUtils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import anywheresoftware.b4a.BA;

@BA.Version(1f) @BA.Author("example_author") @BA.ShortName("MyStateUtils")
public class MyStateUtils {

	/**
	 * True while the device is on external power, read from the sticky battery broadcast.
	 */
	public boolean PowerStatePluggedIn(BA ba) {
		// Registering a null receiver subscribes nothing and just returns the current sticky
		// battery intent, or null if there is none.
		Intent battery = ba.context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
	}

	public boolean WiFiStateConnected(BA ba) {
		ConnectivityManager cm = (ConnectivityManager) ba.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A device without WiFi gives null here, which counts as not connected.
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}
}
