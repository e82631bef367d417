package flm.b4a.ultimatelistview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import anywheresoftware.b4a.BA;

/**
 * An ImageView that receives an image loaded asynchronously. Wrappers of the same ImageView are
 * equal, so a new wrapper finds the pending request of the view.
 */
@BA.Hide
public final class AsyncImageView extends AbstractViewWrapper<ImageView> {
	/** Shows the bitmap as background with the given gravity, replacing the loading placeholder; null clears it. */
	@SuppressWarnings("deprecation")
	public void setImage(Bitmap bmp, int gravity) {
		BitmapDrawable drawable = null;
		if (bmp != null) {
			drawable = new BitmapDrawable(getObject().getResources(), bmp);
			drawable.setGravity(gravity);
		}
		getObject().setBackgroundDrawable(drawable);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AsyncImageView && ((AsyncImageView) o).getObject() == getObject();
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(getObject());
	}
}
