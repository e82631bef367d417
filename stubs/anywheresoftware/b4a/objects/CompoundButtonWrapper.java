// Stand-in for the B4A runtime class CompoundButtonWrapper (anywheresoftware.b4a.objects) with CheckBoxWrapper and RadioButtonWrapper, written from its callers in this project.
package anywheresoftware.b4a.objects;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import anywheresoftware.b4a.BA;

/** Check boxes and radio buttons; a change raises "<eventName>_checkedchange(checked)". */
public class CompoundButtonWrapper<T extends CompoundButton> extends TextViewWrapper<T> {
	public boolean getChecked() {
		return getObject().isChecked();
	}

	public void setChecked(boolean checked) {
		getObject().setChecked(checked);
	}

	static void raiseChecked(BA ba, String eventName, CompoundButton b, boolean checked) {
		if (ba.subExists(eventName + "_checkedchange"))
			ba.raiseEvent(b, eventName + "_checkedchange", checked);
	}

	public static class CheckBoxWrapper extends CompoundButtonWrapper<CheckBox> {
		@Override
		public void innerInitialize(final BA ba, final String eventName, boolean keepOldObject) {
			if (!keepOldObject)
				setObject(new CheckBox(ba.context));
			super.innerInitialize(ba, eventName, true);
			getObject().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton b, boolean checked) {
					raiseChecked(ba, eventName, b, checked);
				}
			});
		}
	}

	/** Checking a radio button unchecks the other radio buttons of the same parent. */
	public static class RadioButtonWrapper extends CompoundButtonWrapper<RadioButton> {
		@Override
		public void innerInitialize(final BA ba, final String eventName, boolean keepOldObject) {
			if (!keepOldObject)
				setObject(new RadioButton(ba.context));
			super.innerInitialize(ba, eventName, true);
			getObject().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton b, boolean checked) {
					if (checked && b.getParent() instanceof ViewGroup) {
						ViewGroup parent = (ViewGroup) b.getParent();
						for (int i = 0; i < parent.getChildCount(); i++) {
							View v = parent.getChildAt(i);
							if (v != b && v instanceof RadioButton)
								((RadioButton) v).setChecked(false);
						}
					}
					raiseChecked(ba, eventName, b, checked);
				}
			});
		}
	}
}
