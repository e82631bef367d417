// Stand-in for the B4A runtime class PanelWrapper (anywheresoftware.b4a.objects), written from its callers in this project.
package anywheresoftware.b4a.objects;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

/** A panel: a BALayout holding views at absolute positions. */
public class PanelWrapper extends ViewWrapper<ViewGroup> {
	@Override
	public void innerInitialize(BA ba, String eventName, boolean keepOldObject) {
		if (!keepOldObject)
			setObject(new BALayout(ba.context));
		super.innerInitialize(ba, eventName, true);
	}

	public void AddView(View view, int left, int top, int width, int height) {
		getObject().addView(view, new BALayout.LayoutParams(left, top, width, height));
	}

	public int getNumberOfViews() {
		return getObject().getChildCount();
	}

	public ConcreteViewWrapper GetView(int index) {
		ConcreteViewWrapper v = new ConcreteViewWrapper();
		v.setObject(getObject().getChildAt(index));
		return v;
	}

	public void RemoveViewAt(int index) {
		getObject().removeViewAt(index);
	}

	public void RemoveAllViews() {
		getObject().removeAllViews();
	}

	/**
	 * Inflates res/layout/<name lower-cased>.xml and adds its views to this panel at the positions and
	 * sizes the layout gives them (laid out at the root's width, else the panel's, else the screen's);
	 * view groups become panels. Each view with an id is bound to the activity field
	 * "_<id name lower-cased>" (its wrapper gets the view) and raises its events to the subs
	 * "<id name lower-cased>_<event>".
	 */
	public void LoadLayout(String layoutFile, BA ba) throws Exception {
		Resources res = ba.context.getResources();
		View root = LayoutInflater.from(ba.context)
				.inflate(res.getIdentifier(layoutFile.toLowerCase(BA.cul), "layout", BA.packageName), getObject(), false);
		ViewGroup.LayoutParams lp = root.getLayoutParams();
		FrameLayout holder = new FrameLayout(ba.context);
		holder.addView(root);
		int width = lp.width >= 0 ? lp.width : getWidth() > 0 ? getWidth() : res.getDisplayMetrics().widthPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), lp.height >= 0
				? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		moveViews(holder, getObject(), ba);
	}

	private static void moveViews(ViewGroup from, ViewGroup to, BA ba) throws Exception {
		while (from.getChildCount() > 0) {
			View v = from.getChildAt(0);
			BALayout.LayoutParams lp = new BALayout.LayoutParams(v.getLeft(), v.getTop(), v.getWidth(), v.getHeight());
			from.removeViewAt(0);
			if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
				BALayout panel = new BALayout(ba.context);
				panel.setId(v.getId());
				panel.setBackground(v.getBackground());
				panel.setVisibility(v.getVisibility());
				panel.setTag(v.getTag());
				moveViews((ViewGroup) v, panel, ba);
				v = panel;
			}
			to.addView(v, lp);
			if (v.getId() != View.NO_ID)
				bind(v, ba);
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void bind(View v, BA ba) throws Exception {
		String name = v.getResources().getResourceEntryName(v.getId()).toLowerCase(BA.cul);
		Field f;
		try {
			f = ba.activity.getClass().getField("_" + name);
		} catch (NoSuchFieldException e) {
			return;
		}
		Object w = f.get(ba.activity);
		if (w instanceof ViewWrapper) {
			((ViewWrapper) w).setObject(v);
			((ViewWrapper) w).innerInitialize(ba, name, true);
		}
	}
}
