// Stand-in for the SimpleActionBar library class ActionBarWrapper (de.amberhome.SimpleActionBar), written from its callers in this project.
package de.amberhome.SimpleActionBar;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ViewWrapper;

/** A plain action bar: the home action at the left, then the title; a click on an action raises "<eventName>_itemclicked(id)". */
public class ActionBarWrapper extends ViewWrapper<LinearLayout> {
	private TextView title;
	private int actionWidth;

	@Override
	public void innerInitialize(BA ba, String eventName, boolean keepOldObject) {
		if (!keepOldObject) {
			LinearLayout bar = new LinearLayout(ba.context);
			bar.setOrientation(LinearLayout.HORIZONTAL);
			bar.setGravity(Gravity.CENTER_VERTICAL);
			title = new TextView(ba.context);
			title.setTextColor(Color.WHITE);
			title.setTextSize(18);
			title.setTypeface(Typeface.DEFAULT_BOLD);
			title.setSingleLine(true);
			title.setPadding(Common.DipToCurrent(8), 0, 0, 0);
			bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			title.setGravity(Gravity.CENTER_VERTICAL);
			setObject(bar);
			actionWidth = Common.DipToCurrent(48);
		}
		super.innerInitialize(ba, eventName, true);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	/** The width of the action buttons. */
	public void setActionWidth(int width) {
		actionWidth = width;
		for (int i = 0; i < getObject().getChildCount(); i++) {
			View v = getObject().getChildAt(i);
			if (v != title) {
				v.getLayoutParams().width = width;
				v.requestLayout();
			}
		}
	}

	/** Puts the home action (an icon) at the left of the bar. */
	public void AddHomeAction(final int id, Drawable icon) {
		ImageView iv = new ImageView(getObject().getContext());
		iv.setImageDrawable(icon);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ba.raiseEvent(v, eventName + "_itemclicked", id);
			}
		});
		getObject().addView(iv, 0, new LinearLayout.LayoutParams(actionWidth, LinearLayout.LayoutParams.MATCH_PARENT));
	}
}
