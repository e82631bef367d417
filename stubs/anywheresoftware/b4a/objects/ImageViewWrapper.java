// Stand-in for the B4A runtime class ImageViewWrapper (anywheresoftware.b4a.objects), written from its callers in this project.
package anywheresoftware.b4a.objects;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.ImageView;

import anywheresoftware.b4a.BA;

/** An ImageView; Gravity places its bitmap (FILL stretches it). */
public class ImageViewWrapper extends ViewWrapper<ImageView> {
	private int gravity = Gravity.FILL;

	@Override
	public void innerInitialize(BA ba, String eventName, boolean keepOldObject) {
		if (!keepOldObject) {
			setObject(new ImageView(ba.context));
			getObject().setScaleType(ImageView.ScaleType.FIT_XY);
		}
		super.innerInitialize(ba, eventName, true);
	}

	public void setBitmap(Bitmap b) {
		getObject().setImageBitmap(b);
	}

	/** Applies to the bitmap and to a bitmap background. */
	public void setGravity(int gravity) {
		this.gravity = gravity;
		ImageView v = getObject();
		v.setScaleType(gravity == Gravity.FILL ? ImageView.ScaleType.FIT_XY
				: gravity == Gravity.CENTER ? ImageView.ScaleType.CENTER : ImageView.ScaleType.FIT_START);
		if (v.getBackground() instanceof BitmapDrawable)
			((BitmapDrawable) v.getBackground()).setGravity(gravity);
	}

	/** Shows b as the background, placed by the current gravity. */
	public void SetBackgroundImage(Bitmap b) {
		ImageView v = getObject();
		BitmapDrawable d = new BitmapDrawable(v.getResources(), b);
		d.setGravity(gravity);
		v.setBackground(d);
	}
}
