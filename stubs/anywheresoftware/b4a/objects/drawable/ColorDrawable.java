// Stand-in for the B4A runtime class ColorDrawable (anywheresoftware.b4a.objects.drawable), written from its callers in this project.
package anywheresoftware.b4a.objects.drawable;

import android.graphics.drawable.Drawable;

import anywheresoftware.b4a.AbsObjectWrapper;

/** A solid color with rounded corners. */
public class ColorDrawable extends AbsObjectWrapper<Drawable> {
	public void Initialize(int color, int cornerRadius) {
		GradientDrawableWithCorners d = new GradientDrawableWithCorners();
		d.setColor(color);
		d.setCornerRadius(cornerRadius);
		d.cornerRadius = cornerRadius;
		setObject(d);
	}

	/** A GradientDrawable that remembers its corner radius. */
	public static class GradientDrawableWithCorners extends android.graphics.drawable.GradientDrawable {
		public float cornerRadius;
	}
}
