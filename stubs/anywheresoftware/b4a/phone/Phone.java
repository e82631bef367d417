// Stand-in for the B4A runtime class Phone (anywheresoftware.b4a.phone) with Email and PhoneWakeState, written from its callers in this project.
package anywheresoftware.b4a.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.collections.List;
import java.util.ArrayList;

public class Phone {
	public void SendBroadcastIntent(Intent intent) {
		BA.applicationContext.sendBroadcast(intent);
	}

	public void HideKeyboard(ActivityWrapper activity) {
		View v = activity.getObject();
		((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/** An e-mail to send through the user's mail app. */
	public static class Email {
		public List To = new List(), Attachments = new List();
		public String Subject = "";

		public Email() {
			To.Initialize();
			Attachments.Initialize();
		}

		/** ACTION_SEND (ACTION_SEND_MULTIPLE for more than one attachment) with recipients, subject and file attachments. */
		public Object GetIntent() {
			Intent in = new Intent(Attachments.getSize() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
			in.setType("message/rfc822");
			String[] to = new String[To.getSize()];
			for (int i = 0; i < to.length; i++)
				to[i] = String.valueOf(To.Get(i));
			in.putExtra(Intent.EXTRA_EMAIL, to);
			in.putExtra(Intent.EXTRA_SUBJECT, Subject);
			ArrayList<Uri> files = new ArrayList<Uri>();
			for (int i = 0; i < Attachments.getSize(); i++)
				files.add(Uri.fromFile(new java.io.File(String.valueOf(Attachments.Get(i)))));
			if (files.size() == 1)
				in.putExtra(Intent.EXTRA_STREAM, files.get(0));
			else if (files.size() > 1)
				in.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
			return in;
		}
	}

	/** Keeps the CPU running while the app works (a partial wake lock). */
	public static class PhoneWakeState {
		private static PowerManager.WakeLock partial;

		public static void PartialLock(BA ba) {
			if (partial == null) {
				partial = ((PowerManager) ba.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "phone:partial");
				partial.setReferenceCounted(false);
			}
			partial.acquire();
		}

		public static void ReleasePartialLock() {
			if (partial != null && partial.isHeld())
				partial.release();
		}
	}
}
