// Stand-in for the B4A runtime class BitmapDrawable (anywheresoftware.b4a.objects.drawable), written from its callers in this project.
package anywheresoftware.b4a.objects.drawable;

import android.graphics.Bitmap;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

/** A drawable showing a bitmap. */
public class BitmapDrawable extends AbsObjectWrapper<android.graphics.drawable.BitmapDrawable> {
	public void Initialize(Bitmap bitmap) {
		setObject(new android.graphics.drawable.BitmapDrawable(BA.applicationContext.getResources(), bitmap));
	}

	public Bitmap getBitmap() {
		return getObject().getBitmap();
	}

	public void setGravity(int gravity) {
		getObject().setGravity(gravity);
	}
}
