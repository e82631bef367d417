// Stand-in for the B4A runtime class ScrollViewWrapper (anywheresoftware.b4a.objects), written from its callers in this project.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

/** A vertical ScrollView holding one panel whose Width and Height set the scrolled area. */
public class ScrollViewWrapper extends ViewWrapper<ScrollView> {
	public void Initialize(BA ba, int innerHeight) {
		Initialize2(ba, innerHeight, "");
	}

	public void Initialize2(BA ba, int innerHeight, String eventName) {
		setObject(new PanelScrollView(ba.context));
		getObject().addView(new BALayout(ba.context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, innerHeight));
		innerInitialize(ba, eventName.toLowerCase(BA.cul), true);
	}

	/** The inner panel. */
	public PanelWrapper getPanel() {
		PanelWrapper p = new PanelWrapper();
		p.setObject((ViewGroup) getObject().getChildAt(0));
		return p;
	}

	/** Measures the panel at the size of its layout params (the full width when that is MATCH_PARENT). */
	private static class PanelScrollView extends ScrollView {
		PanelScrollView(Context c) {
			super(c);
		}

		@Override
		protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int w = lp.width >= 0 ? lp.width : MeasureSpec.getSize(widthSpec);
			child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(lp.height, 0), MeasureSpec.EXACTLY));
		}
	}
}
