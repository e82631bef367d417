// Stand-in for the B4A runtime class Msgbox (anywheresoftware.b4a), written from its callers in this project.
package anywheresoftware.b4a;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.lang.reflect.Method;
import java.util.ArrayList;

import anywheresoftware.b4a.keywords.constants.DialogResponse;

/** The modal loop of the blocking dialogs, and their dismissal when an activity pauses. */
public class Msgbox {
	public static boolean isDismissing;
	private static final ArrayList<Dialog> open = new ArrayList<Dialog>();
	private static Method next, recycle;

	/** Shows d and runs the main thread's messages until d is dismissed. */
	public static void waitFor(Dialog d) {
		if (!d.isShowing())
			d.show();
		open.add(d);
		try {
			MessageQueue q = Looper.myQueue();
			while (d.isShowing())
				dispatch(q);
		} finally {
			open.remove(d);
		}
	}

	/**
	 * Adds the buttons (positive, cancel, negative; "" leaves one out), waits for the dialog and returns
	 * the DialogResponse of the button (CANCEL when it is closed otherwise); onButton runs first.
	 */
	public static int waitForButtons(AlertDialog.Builder b, String positive, String cancel, String negative, final Runnable onButton) {
		final int[] result = {DialogResponse.CANCEL};
		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				result[0] = which;
				if (onButton != null)
					onButton.run();
			}
		};
		if (positive.length() > 0)
			b.setPositiveButton(positive, l);
		if (cancel.length() > 0)
			b.setNeutralButton(cancel, l);
		if (negative.length() > 0)
			b.setNegativeButton(negative, l);
		waitFor(b.create());
		return result[0];
	}

	/** Takes the next message of the queue (blocking until one is due) and dispatches it. */
	public static void dispatch(MessageQueue q) {
		try {
			if (next == null) {
				next = MessageQueue.class.getDeclaredMethod("next");
				next.setAccessible(true);
				recycle = Message.class.getDeclaredMethod("recycleUnchecked");
				recycle.setAccessible(true);
			}
			Message msg = (Message) next.invoke(q);
			if (msg == null)
				throw new IllegalStateException("message queue quit");
			msg.getTarget().dispatchMessage(msg);
			recycle.invoke(msg);
		} catch (java.lang.reflect.InvocationTargetException e) {
			Throwable t = e.getCause();
			throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Dismisses the open modal dialogs (onPause). */
	public static void dismiss(boolean onlyDialogs) {
		isDismissing = true;
		for (Dialog d : new ArrayList<Dialog>(open))
			d.dismiss();
	}
}
