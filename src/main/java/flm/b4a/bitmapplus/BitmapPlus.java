/*
 * Exposes Android bitmap operations as independent methods with no shared state:
 * GetImageDimensions reads only an image file's header, and the other methods pass their arguments
 * straight to Bitmap or BitmapFactory calls, most of them returning a new bitmap.
 */
package flm.b4a.bitmapplus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;

@BA.Author("Alex Sample") 
@BA.ShortName("BitmapPlus")
@BA.Version(1.11f)
public class BitmapPlus {
	
	public BitmapPlus() {
	}
	
	public Map GetImageDimensions(String Location){
		Map mp=new Map();
		mp.Initialize();
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without allocating any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(Location, options);
		// If the file cannot be decoded, both sizes stay non-positive, so the map comes back
		// empty.
		if (options.outHeight>0||options.outWidth>0){
			mp.Put("Height", options.outHeight);
			mp.Put("Width", options.outWidth);
		}
		return mp;
	}
	
	public void getPixels(Bitmap src, int[] pixels, int offset, int stride, int x, int y, int width, int height) throws IllegalArgumentException, ArrayIndexOutOfBoundsException {

		src.getPixels(pixels, offset, stride, x, y, width, height);
		
	}
	
	public Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, boolean filter) {

		return Bitmap.createScaledBitmap(src, dstWidth, dstHeight, filter);
		
	}
	
	public Bitmap Crop(Bitmap src,int x,int y,int width, int height) {

		return Bitmap.createBitmap(src,x,y,width,height);
		
	}
	
	public Bitmap Rotate(Bitmap src,int width,int height,int degrees,boolean filter) {

		Matrix mtx = new Matrix();
		// The pivot is the integer centre, so a width of 101 gives 50.
		mtx.setRotate(degrees, width / 2, height / 2);
		return Bitmap.createBitmap(src, 0, 0, width, height, mtx, filter);
		
	}
	
	public Bitmap ReduceColors(Bitmap src) {

		// Copies into a new mutable bitmap with two bytes per pixel, leaving src as it was.
		return src.copy(Bitmap.Config.RGB_565, true);
		
	}
	
	public boolean IsRecycled(Bitmap bmp){
		return bmp.isRecycled();
	}
	
	public void Recycle(Bitmap bmp){
		bmp.recycle();
	}
	
}
