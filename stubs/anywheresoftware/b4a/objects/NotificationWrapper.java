// Stand-in for the B4A runtime class NotificationWrapper (anywheresoftware.b4a.objects), written from its callers in this project.
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import anywheresoftware.b4a.BA;

public class NotificationWrapper {
	private static final String CHANNEL = "notifications";
	private boolean autoCancel, insistent, light, sound, vibrate;
	private int icon;
	private String title, body;
	private PendingIntent intent;

	public void Initialize() {
		autoCancel = insistent = false;
		light = sound = vibrate = true;
	}

	public void setAutoCancel(boolean value) {
		autoCancel = value;
	}

	public void setInsistent(boolean value) {
		insistent = value;
	}

	public void setLight(boolean value) {
		light = value;
	}

	public void setSound(boolean value) {
		sound = value;
	}

	public void setVibrate(boolean value) {
		vibrate = value;
	}

	/** A drawable of the app's R, by name ("icon32"). */
	public void setIcon(String drawableName) throws Exception {
		icon = Class.forName(BA.packageName + ".R$drawable").getField(drawableName).getInt(null);
	}

	/** Title, text and the activity (module class or name) that a tap on the notification opens. */
	public void SetInfo(BA ba, String title, String body, Object activity) throws ClassNotFoundException {
		Class<?> cls = activity instanceof Class ? (Class<?>) activity
				: Class.forName(BA.packageName + "." + ((String) activity).toLowerCase(BA.cul));
		this.title = title;
		this.body = body;
		intent = PendingIntent.getActivity(ba.context, 0, new Intent(ba.context, cls),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public void Notify(int id) {
		Context ctx = BA.applicationContext;
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Notifications",
					sound ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW));
			b = new Notification.Builder(ctx, CHANNEL);
		} else
			b = new Notification.Builder(ctx);
		b.setSmallIcon(icon).setContentTitle(title).setContentText(body).setContentIntent(intent).setAutoCancel(autoCancel)
				.setDefaults((sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0)
						| (light ? Notification.DEFAULT_LIGHTS : 0));
		Notification n = b.build();
		if (insistent)
			n.flags |= Notification.FLAG_INSISTENT;
		nm.notify(id, n);
	}

	public void Cancel(int id) {
		((NotificationManager) BA.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}
}
