/*
 * Checks Cache on a Robolectric activity. The memory store must stay within its size by dropping
 * the least recently used bitmap. The disk store must respect its byte limit, keep entries when a
 * new Cache opens the same directory, store nothing when a write or copy fails, and accept entries
 * again after clearing. setUp builds a BA whose subs are this class, so the asynchronous copy
 * reports to _cache_copydone, which records its outcome in the static copied field the disk test
 * polls.
 */
package flm.b4a.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.NotSerializableException;

/** Cache's memory and disk lookups and their least-recently-used eviction. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CacheTest {
	BA ba;
	File dir;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ba = new BA(activity, null, null, "com.talnorix.cloudpipes", CacheTest.class.getName());
		dir = new File(activity.getCacheDir(), "test");
		ba.loadHtSubs(CacheTest.class);
		ba.setActivityPaused(false);
	}

	/**
	 * Null until the copy event arrives.
	 */
	static String copied;

	public static void _cache_copydone(String Key, boolean Error) {
		copied = Key + " error " + Error;
	}

	/**
	 * A mutable bitmap of one solid colour; BitmapSize of it is what the memory assertions compare
	 * against.
	 */
	static BitmapWrapper bitmap(int width, int height, int color) {
		BitmapWrapper b = new BitmapWrapper();
		b.InitializeMutable(width, height);
		b.getObject().eraseColor(color);
		return b;
	}

	/**
	 * A string of length x characters, so text(40) costs 40 bytes on disk, as DiskUsed confirms.
	 */
	static String text(int length) {
		return new String(new char[length]).replace('\0', 'x');
	}

	@Test
	public void memoryKeepsTheRecentlyUsedBitmapsWithinItsSize() throws Exception {
		Cache c = new Cache();
		// This test uses only the memory store; MemoryFree on the empty cache gives its full size.
		c.Initialize(ba, (byte) 1, 0, "");
		int max = c.MemoryFree();
		// Each bitmap is 1000 wide and h high at 4 bytes per pixel, so about 2/5 of max. If max
		// were 10,000,000, h would be 1000 and each bitmap 4,000,000 bytes: two use 8,000,000 and
		// a third would overflow.
		int h = max * 2 / 5 / 4000; // three such bitmaps do not fit, two do
		BitmapWrapper a = bitmap(1000, h, Color.RED), b = bitmap(1000, h, Color.GREEN), d = bitmap(1000, h, Color.BLUE);
		assertTrue(c.PutBitmapInMemory("a", a));
		c.PutBitmapInMemory("b", b);
		// Putting a again makes it the most recent and does not count it twice, so used stays at
		// two bitmaps.
		c.PutBitmapInMemory("a", a);
		assertEquals(2 * c.BitmapSize(a), c.MemoryUsed());
		assertEquals(a.getObject(), c.GetBitmapFromMemory("a"));
		// d does not fit alongside a and b, and b is the least recently used after a was put again
		// and read, so b is evicted.
		c.PutBitmapInMemory("d", d);
		assertFalse(c.IsInMemory("b"));
		assertTrue(c.IsInMemory("a") && c.IsInMemory("d"));
		assertNull(c.GetBitmapFromMemory("b"));
		// One row more than max / 4000 exceeds the whole memory size, so the put is refused and
		// returns false.
		assertFalse(c.PutBitmapInMemory("big", bitmap(1000, max / 4000 + 1, Color.BLACK)));
		c.RemoveBitmapFromMemory("a");
		assertEquals(c.BitmapSize(d), c.MemoryUsed());
		c.ClearMemoryCache(ba);
		// A second clear on an empty cache changes nothing and still leaves MemoryFree back at
		// max.
		c.ClearMemoryCache(ba);
		assertFalse(c.IsInMemory("d"));
		assertEquals(0, c.MemoryUsed());
		assertEquals(max, c.MemoryFree());
	}

	@Test
	public void diskKeepsTextsAndBitmapsAcrossReopeningAndEvictsTheLeastRecentlyUsed() throws Exception {
		Cache c = new Cache();
		// The disk limit is 100 bytes, so two 40-byte texts fit and a third does not.
		c.Initialize(ba, (byte) 1, 100, dir.getPath());
		c.PutStringOnDisk("a", text(40));
		c.PutStringOnDisk("b", text(40));
		assertEquals(text(40), c.GetStringFromDisk("a"));
		// a and b use 80 bytes, and c would make 120, over 100. a was just read, so b is the least
		// recently used and is evicted; a and c remain at 80.
		c.PutStringOnDisk("c", text(40));
		assertEquals("", c.GetStringFromDisk("b"));
		assertFalse(c.IsOnDisk("b"));
		assertEquals(text(40), c.GetStringFromDisk("a"));
		assertEquals(80, c.DiskUsed());
		c.RemoveFromDisk("c");
		assertFalse(c.IsOnDisk("c"));
		// A key is found by its own name, capitals and dots too.
		c.PutStringOnDisk("Backup.Log", "ok");
		assertTrue(c.IsOnDisk("Backup.Log"));
		// The disk list's keys are file paths in the cache directory, named after the key with a
		// .0 suffix.
		assertTrue(c.DiskList().ContainsKey(new File(dir, "Backup.Log.0").getPath()));
		c.CloseDiskCache();

		Cache again = new Cache();
		// A new Cache on the same directory, with a larger limit, still finds what the first one
		// wrote, and c, which was removed, stays absent.
		again.Initialize(ba, (byte) 1, 1 << 20, dir.getPath());
		assertEquals(text(40), again.GetStringFromDisk("a"));
		assertEquals("ok", again.GetStringFromDisk("Backup.Log"));
		assertEquals("", again.GetStringFromDisk("c"));
		// A copy of a missing file stores nothing and reports the error.
		again.CopyFileToDisk_Async(ba, "gone", dir.getPath(), "none.png", "Cache");
		// Polls for up to 250 rounds of 20 ms, running the main looper so the copy event can be
		// delivered.
		for (int i = 0; i < 250 && copied == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("gone error true", copied);
		assertFalse(again.IsOnDisk("gone"));
		BitmapWrapper pic = bitmap(30, 20, Color.BLUE);
		// A bitmap in a format Android lacks, or an object that cannot be serialized, stores nothing.
		assertThrows(IllegalArgumentException.class, () -> again.PutBitmapOnDisk("pic", pic, "GIF", 100));
		assertThrows(NotSerializableException.class, () -> again.PutObjectOnDisk("obj", new Object()));
		assertFalse(again.IsOnDisk("pic") || again.IsOnDisk("obj"));
		again.PutBitmapOnDisk("pic", pic, "PNG", 100);
		assertFalse(again.IsInMemory("pic"));
		// pic was stored on disk only; GetBitmap finds it there, and afterwards it is also in
		// memory.
		Bitmap read = again.GetBitmap(ba, "pic", true);
		assertEquals(30, read.getWidth());
		// (29,19) is the bottom-right pixel of the 30x20 bitmap.
		assertEquals(Color.BLUE, read.getPixel(29, 19));
		assertTrue(again.IsInMemory("pic"));
		assertNull(again.GetBitmapFromDisk(ba, "none", false));
		again.ClearDiskCache();
		assertEquals("", again.GetStringFromDisk("a"));
		// Clearing empties the disk store but leaves it usable for new entries.
		again.PutStringOnDisk("after", "kept");
		assertEquals("kept", again.GetStringFromDisk("after"));
	}
}
