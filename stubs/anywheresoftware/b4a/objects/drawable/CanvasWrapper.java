// Stand-in for the B4A runtime class CanvasWrapper (anywheresoftware.b4a.objects.drawable) with BitmapWrapper and RectWrapper, written from its callers in this project.
package anywheresoftware.b4a.objects.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.streams.File;

/** Draws on a bitmap: a new one that becomes a view's background, or a given mutable one. */
public class CanvasWrapper {
	private Canvas canvas;
	private Bitmap bitmap;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

	/** Draws on a bitmap of the view's size (its layout params) that replaces the view's background; the old background is drawn into it first. */
	public void Initialize(View target) {
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		int w = lp != null && lp.width > 0 ? lp.width : target.getWidth();
		int h = lp != null && lp.height > 0 ? lp.height : target.getHeight();
		Initialize2(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
		Drawable old = target.getBackground();
		if (old != null)
			DrawDrawable(old, new Rect(0, 0, w, h));
		target.setBackground(new android.graphics.drawable.BitmapDrawable(target.getResources(), bitmap));
	}

	public void Initialize2(Bitmap bmp) {
		bitmap = bmp;
		canvas = new Canvas(bmp);
	}

	public BitmapWrapper getBitmap() {
		BitmapWrapper b = new BitmapWrapper();
		b.setObject(bitmap);
		return b;
	}

	public void DrawColor(int color) {
		canvas.drawColor(color);
	}

	/** src null draws the whole bitmap, scaled into dest. */
	public void DrawBitmap(Bitmap bmp, Rect src, Rect dest) {
		canvas.drawBitmap(bmp, src, dest, paint);
	}

	public void DrawDrawable(Drawable d, Rect dest) {
		Rect old = d.copyBounds();
		d.setBounds(dest);
		d.draw(canvas);
		d.setBounds(old);
	}

	public static class BitmapWrapper extends AbsObjectWrapper<Bitmap> {
		/** Loads the image file (DirAssets for the APK's assets). */
		public void Initialize(String dir, String fileName) throws IOException {
			InputStream in = File.OpenInput(dir, fileName).getObject();
			try {
				setObject(BitmapFactory.decodeStream(in));
			} finally {
				in.close();
			}
		}

		public void InitializeMutable(int width, int height) {
			setObject(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		}
	}

	public static class RectWrapper extends AbsObjectWrapper<Rect> {
		public void Initialize(int left, int top, int right, int bottom) {
			setObject(new Rect(left, top, right, bottom));
		}
	}
}
