// Stand-in for the B4A Dialogs library class InputDialog (anywheresoftware.b4a.agraham.dialogs) with CustomDialog2 and TimeDialog, written from its callers in this project.
package anywheresoftware.b4a.agraham.dialogs;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import java.util.Calendar;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.constants.DialogResponse;

/**
 * Modal dialogs. Show builds an AlertDialog with the buttons (positive, cancel, negative; "" leaves
 * one out), waits until it is closed and returns the DialogResponse of the button (CANCEL when it is
 * closed otherwise), which Response also gives.
 */
public class InputDialog {
	private String input = "";
	private int inputType = InputType.TYPE_CLASS_TEXT;
	private int response = DialogResponse.CANCEL;

	public String getInput() {
		return input;
	}

	public void setInput(String text) {
		input = text;
	}

	public void setInputType(int type) {
		inputType = type;
	}

	public int getResponse() {
		return response;
	}

	/** Asks for a text, shown with Input, typed as InputType; Input then holds what was entered. */
	public int Show(String message, String title, String positive, String cancel, String negative, BA ba, Bitmap icon) {
		final EditText et = new EditText(ba.context);
		et.setInputType(inputType);
		et.setText(input);
		response = Msgbox.waitForButtons(builder(ba, title, icon).setMessage(message).setView(et), positive, cancel, negative, new Runnable() {
			public void run() {
				input = et.getText().toString();
			}
		});
		return response;
	}

	static AlertDialog.Builder builder(BA ba, String title, Bitmap icon) {
		AlertDialog.Builder b = new AlertDialog.Builder(ba.context).setTitle(title);
		if (icon != null)
			b.setIcon(new BitmapDrawable(ba.context.getResources(), icon));
		return b;
	}

	/** A dialog around a view given with AddView. */
	public static class CustomDialog2 {
		private View view;
		private int response = DialogResponse.CANCEL;

		/** The view is shown at width x height. */
		public void AddView(View v, int width, int height) {
			v.setLayoutParams(new FrameLayout.LayoutParams(width, height));
			view = v;
		}

		public int getResponse() {
			return response;
		}

		public int Show(String title, String positive, String cancel, String negative, BA ba, Bitmap icon) {
			FrameLayout frame = new FrameLayout(ba.context);
			frame.addView(view);
			response = Msgbox.waitForButtons(builder(ba, title, icon).setView(frame), positive, cancel, negative, null);
			frame.removeView(view);
			return response;
		}
	}

	/** Asks for a time of day; Hour, Minute and TimeTicks then hold the choice. */
	public static class TimeDialog {
		private int hour, minute;
		private boolean is24;

		public void SetTime(int hour, int minute, boolean is24) {
			this.hour = hour;
			this.minute = minute;
			this.is24 = is24;
		}

		public int getHour() {
			return hour;
		}

		public int getMinute() {
			return minute;
		}

		/** Today at Hour:Minute (local time). */
		public long getTimeTicks() {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minute);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			return c.getTimeInMillis();
		}

		public int Show(String message, String title, String positive, String cancel, String negative, BA ba, Bitmap icon) {
			final TimePicker tp = new TimePicker(ba.context);
			tp.setIs24HourView(is24);
			tp.setHour(hour);
			tp.setMinute(minute);
			return Msgbox.waitForButtons(builder(ba, title, icon).setMessage(message).setView(tp), positive, cancel, negative, new Runnable() {
				public void run() {
					hour = tp.getHour();
					minute = tp.getMinute();
				}
			});
		}
	}
}
