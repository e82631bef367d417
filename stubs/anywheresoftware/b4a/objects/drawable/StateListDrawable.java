// Stand-in for the B4A runtime class StateListDrawable (anywheresoftware.b4a.objects.drawable), written from its callers in this project.
package anywheresoftware.b4a.objects.drawable;

import android.graphics.drawable.Drawable;

import anywheresoftware.b4a.AbsObjectWrapper;

/** A drawable per view state; the first state added that matches is drawn. */
public class StateListDrawable extends AbsObjectWrapper<android.graphics.drawable.StateListDrawable> {
	public static final int State_Enabled = android.R.attr.state_enabled, State_Pressed = android.R.attr.state_pressed,
			State_Selected = android.R.attr.state_selected;

	public void Initialize() {
		setObject(new android.graphics.drawable.StateListDrawable());
	}

	public void AddState(int state, Drawable d) {
		getObject().addState(new int[] {state}, d);
	}

	/** Used in every state not matched before. */
	public void AddCatchAllState(Drawable d) {
		getObject().addState(new int[0], d);
	}
}
