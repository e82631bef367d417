/*
 * Runs one short demonstration per bundled library and prints the results: UltimateListView, then
 * Cache, BitmapPlus, MimeType and DropboxWrapper, in that order, against a Robolectric activity.
 * run builds a BA bound to this class and loads its subs, so the public static methods whose names
 * start with an underscore are the subs the libraries call. These include the list's row builders
 * and fillers, its click event and the cache's completion events. Those callbacks read the static
 * ba, ulv and imagePath fields, and the events they raise go into the shared events list. waitFor
 * keeps the main looper running so results from background loaders are delivered.
 */
package flm.b4a;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper;

import com.quavavia.dropboxwrapper.DropboxWrapper;
import com.quavavia.mimetype.MimeType;

import flm.b4a.bitmapplus.BitmapPlus;
import flm.b4a.cache.Cache;
import flm.b4a.ultimatelistview.UltimateListViewWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * One short example per bundled library (README: mvn test -Dtest=LibraryExample), printing what each
 * computed. This class is also the module whose subs receive the libraries' events.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryExample {
	/**
	 * Static because the library callbacks are static and receive no BA of their own; run sets it
	 * before any demo.
	 */
	static BA ba;
	/**
	 * The list whose LoadImageAsync _item_content calls for item 2.
	 */
	static UltimateListViewWrapper ulv;
	static File dir;
	/**
	 * Events in arrival order across demos: the list's click is entry 0, so the cache demo waits
	 * for sizes 2, 3 and 4 and prints entries 1 to 3.
	 */
	static final ArrayList<String> events = new ArrayList<>();

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BALayout layout = new BALayout(activity);
		activity.setContentView(layout);
		// The class name given here, together with loadHtSubs below, makes this class's static
		// subs the targets of the libraries' events.
		ba = new BA(activity, layout, null, "com.talnorix.cloudpipes", LibraryExample.class.getName());
		ba.loadHtSubs(LibraryExample.class);
		ba.setActivityPaused(false);
		dir = activity.getFilesDir();
		// The order matters: cache() counts its events after the ItemClick that ultimateListView
		// leaves in events.
		ultimateListView(layout);
		cache();
		bitmapPlus();
		mimeType();
		dropboxWrapper();
	}

	// Two layouts, a section with a header, an expanded item, a selection and an image loaded through Cache.
	void ultimateListView(BALayout layout) throws Exception {
		System.out.println("== UltimateListView ==");
		File red = writePng(new File(dir, "red.png"), 64, 64, Color.RED, Color.RED);
		ulv = new UltimateListViewWrapper();
		// The event prefix ULV is what _ulv_itemclick answers to.
		ulv.Initialize(ba, (byte) 10, 2, "", "ULV");
		layout.addView(ulv.getObject(), new BALayout.LayoutParams(0, 0, 480, 800));
		// Each layout names its builder and filler subs, which resolve to
		// _item_layout/_item_content and _hdr_layout/_hdr_content below.
		ulv.AddLayout("Item", "Item_Layout", "Item_Content", 60, true);
		ulv.AddLayout("Hdr", "Hdr_Layout", "Hdr_Content", 40, false);
		// Section Fruits takes Hdr for its header and Item for its rows, with no footer; header
		// 100 and items 1 and 2 go into it.
		ulv.AddSection("Fruits", "Hdr", "Item", "");
		ulv.SetSectionHeader(100, "Fruits");
		ulv.AddItemToSection(1, "Fruits");
		ulv.AddItemToSection(2, "Fruits");
		// Item 3 lies outside the section, after its rows; ExpandChildren then inserts children 31
		// and 32 below it, giving six rows: 100, 1, 2, 3, 31, 32.
		ulv.AddItem("Item", 3);
		List ch = new List();
		ch.Initialize();
		ch.Add(31L);
		ch.Add(32L);
		ulv.SetChildren(3, ch, "Item");
		ulv.ExpandChildren(3);
		// SetSelected takes a position: 0 is header 100 and 1 is item 1, so position 2 selects
		// item 2.
		ulv.setSelectionMode(UltimateListViewWrapper.SELECTION_SINGLE);
		ulv.SetSelected(2, true);
		// Must be set before the looper lays out the rows inside waitFor, because that is when
		// _item_content reads it.
		imagePath = red.getPath();
		ListView lv = ulv.getObject();
		// Waits until every row has a view and the asynchronous load has set the background of row
		// 2's ImageView, which is child 1 of the panel built by _item_layout.
		waitFor(() -> lv.getChildCount() == ulv.NumberOfItems()
				&& ((ImageView) ((BALayout) lv.getChildAt(2)).getChildAt(1)).getBackground() instanceof BitmapDrawable);
		for (int p = 0; p < ulv.NumberOfItems(); p++)
			System.out.println("row " + p + ": ID " + ulv.GetItemID(p) + ", layout " + ulv.GetItemLayoutName(p)
					+ ", section '" + ulv.GetItemSectionName(p) + "', parent " + ulv.GetParentID(ulv.GetItemID(p))
					+ ", selected " + ulv.IsSelected(p) + ", shows '" + ((TextView) ((BALayout) lv.getChildAt(p)).getChildAt(0)).getText() + "'");
		System.out.println("item 3 expanded: " + ulv.IsExpanded(3) + ", children " + ulv.GetChildrenIDs(3));
		Bitmap shown = ((BitmapDrawable) ((ImageView) ((BALayout) lv.getChildAt(2)).getChildAt(1)).getBackground()).getBitmap();
		System.out.println("image img2 loaded asynchronously: " + shown.getWidth() + "x" + shown.getHeight()
				+ ", pixel " + hex(shown.getPixel(10, 10)) + ", in cache (1 memory, 2 disk, 3 both): " + ulv.IsInCache("img2"));
		// The click at position 1 raises _ulv_itemclick with position 1 and ID 1, and in single
		// mode the selection moves from item 2 to item 1.
		lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
		// Runs the click handling that was posted to the main looper, so events and the selection
		// are up to date before printing.
		idle();
		System.out.println("after clicking row 1: " + events + ", selected IDs " + ulv.GetSelectedIDs());
		File png = new File(buildDir(), "ulv-example.png");
		// Draws the list into a bitmap of its own size and writes it losslessly as a PNG into the
		// build directory.
		Bitmap b = Bitmap.createBitmap(lv.getWidth(), lv.getHeight(), Bitmap.Config.ARGB_8888);
		lv.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png);
	}

	/**
	 * The image file for item 2. It is static because the filler's parameters have no place for
	 * it.
	 */
	static String imagePath;

	/**
	 * Builds each Item row once: view 0 is a white label and view 1 an empty ImageView, the
	 * indexes that _item_content and the waits rely on.
	 */
	public static String _item_layout(PanelWrapper Panel, String LayoutName) {
		LabelWrapper l = new LabelWrapper();
		l.Initialize(ba, "");
		l.setTextColor(Color.WHITE);
		Panel.AddView(l.getObject(), 10, 10, 300, 40);
		Panel.AddView(new ImageView(ba.context), 400, 5, 50, 50);
		return "";
	}

	/**
	 * Fills a row by ID: IDs below 10 index names (1 Apple, 2 Banana, 3 Cherry), and larger IDs
	 * are children, so 31 shows "Cherry child 31". Only item 2 starts an image load, under the
	 * cache key img2.
	 */
	public static String _item_content(long ItemID, String LayoutName, PanelWrapper Panel, int Position) throws Exception {
		String[] names = { "", "Apple", "Banana", "Cherry" };
		((TextView) Panel.GetView(0).getObject()).setText(ItemID < 10 ? names[(int) ItemID] : "Cherry child " + ItemID);
		if (ItemID == 2)
			ulv.LoadImageAsync(ba, Panel.GetView(1).getObject(), imagePath, "img2", Gravity.FILL);
		return "";
	}

	/**
	 * Header rows get a light grey panel with a single black label, so they have no view 1.
	 */
	public static String _hdr_layout(PanelWrapper Panel, String LayoutName) {
		Panel.getObject().setBackgroundColor(Color.LTGRAY);
		LabelWrapper l = new LabelWrapper();
		l.Initialize(ba, "");
		l.setTextColor(Color.BLACK);
		Panel.AddView(l.getObject(), 10, 5, 300, 30);
		return "";
	}

	/**
	 * Called with the header's ID, so header 100 shows "Fruits (header 100)".
	 */
	public static String _hdr_content(long ItemID, String LayoutName, PanelWrapper Panel, int Position) {
		((TextView) Panel.GetView(0).getObject()).setText("Fruits (header " + ItemID + ")");
		return "";
	}

	public static void _ulv_itemclick(int Position, long ItemID) {
		events.add("ItemClick(" + Position + ", " + ItemID + ")");
	}

	// A bitmap and a text in memory and on disk, the asynchronous events, clearing.
	void cache() throws Exception {
		System.out.println("== Cache ==");
		Cache c = new Cache();
		// 1 << 20 is the disk cache's byte limit, 1,048,576 bytes, and the cache keeps its files
		// in a cache folder under the activity's files directory.
		c.Initialize(ba, (byte) 5, 1 << 20, new File(dir, "cache").getPath());
		BitmapWrapper bmp = new BitmapWrapper();
		// The bitmap is 30x20, green in columns 0 to 14 and blue in 15 to 29, read back from the
		// PNG written by writePng.
		bmp.setObject(BitmapFactory.decodeFile(writePng(new File(dir, "two.png"), 30, 20, Color.GREEN, Color.BLUE).getPath()));
		System.out.println("put in memory: " + c.PutBitmapInMemory("green", bmp) + ", memory used " + c.MemoryUsed()
				+ " bytes, from memory " + size(c.GetBitmapFromMemory("green")) + ", memory keys " + c.MemoryList().getObject().keySet());
		c.PutBitmapOnDisk("green", bmp, "PNG", 100);
		// The last argument is false here; the final print of this demo passes true to get the
		// entry with fewer colours.
		Bitmap fromDisk = c.GetBitmapFromDisk(ba, "green", false);
		// Pixel (0,0) lies in the green half and (29,0) in the blue half.
		System.out.println("from disk: " + size(fromDisk) + ", pixels " + hex(fromDisk.getPixel(0, 0)) + " " + hex(fromDisk.getPixel(29, 0)));
		c.PutStringOnDisk("note", "pipes run at 8:00");
		System.out.println("text from disk: '" + c.GetStringFromDisk("note") + "', on disk: " + c.IsOnDisk("note")
				+ ", missing key gives '" + c.GetStringFromDisk("none") + "', disk used " + c.DiskUsed() + " bytes");
		// Each asynchronous call names the prefix Cache, so its completion arrives at
		// _cache_putdone, _cache_getdone or _cache_copydone, one event each, which the waits
		// count.
		c.PutBitmapOnDisk_Async(ba, "copy", bmp, "JPEG", 80, "Cache");
		waitFor(() -> events.size() > 1);
		c.GetBitmapFromDisk_Async(ba, "copy", false, "Cache");
		waitFor(() -> events.size() > 2);
		// Copies the two.png file written earlier from dir into the disk cache under the key file.
		c.CopyFileToDisk_Async(ba, "file", dir.getPath(), "two.png", "Cache");
		waitFor(() -> events.size() > 3);
		System.out.println("events: " + events.subList(1, 4) + "; the JPEG entry with fewer colours: " + c.GetBitmapFromDisk(ba, "copy", true).getConfig());
		c.RemoveBitmapFromMemory("green");
		c.RemoveFromDisk("note");
		System.out.println("removed: green in memory " + c.IsInMemory("green") + ", note on disk " + c.IsOnDisk("note"));
		c.PutBitmapInMemory("green", bmp);
		// Both clears run after the re-put, so memory used, disk used and the copied file are all
		// printed after emptying.
		c.ClearMemoryCache(ba);
		c.ClearDiskCache();
		System.out.println("cleared: memory used " + c.MemoryUsed() + ", disk used " + c.DiskUsed() + ", file on disk " + c.IsOnDisk("file"));
	}

	public static void _cache_putdone(String Key, boolean Error) {
		events.add("PutDone(" + Key + ", error " + Error + ")");
	}

	public static void _cache_getdone(String Key, Object Result) {
		// GetDone delivers the read result as an Object; it is printed as the bitmap's size, or
		// "null".
		events.add("GetDone(" + Key + ", " + size((Bitmap) Result) + ")");
	}

	public static void _cache_copydone(String Key, boolean Error) {
		events.add("CopyDone(" + Key + ", error " + Error + ")");
	}

	// An image file the example writes, its dimensions, crop, rotate, scale, fewer colours, pixels.
	void bitmapPlus() throws Exception {
		System.out.println("== BitmapPlus ==");
		// The image is 40x20, red for x below 20 and blue from x = 20.
		File f = writePng(new File(dir, "halves.png"), 40, 20, Color.RED, Color.BLUE);
		BitmapPlus bp = new BitmapPlus();
		// GetImageDimensions returns a Map with Width and Height entries; for a missing file only
		// its entry count is printed.
		Map dims = bp.GetImageDimensions(f.getPath());
		System.out.println("dimensions of " + f.getName() + ": " + dims.Get("Width") + "x" + dims.Get("Height")
				+ ", of a missing file: " + bp.GetImageDimensions(new File(dir, "none.png").getPath()).getSize() + " entries");
		Bitmap src = BitmapFactory.decodeFile(f.getPath());
		// Takes the 20x20 square from x = 20, which is the blue half, so the printed pixel is
		// blue.
		Bitmap crop = bp.Crop(src, 20, 0, 20, 20);
		System.out.println("crop of the right half: " + size(crop) + ", pixel " + hex(crop.getPixel(0, 0)));
		// A quarter turn of the 40x20 source is printed as 20 wide and 40 high; the two pixels
		// from column 0 show which colour ended up at the top and which at the bottom.
		Bitmap rot = bp.Rotate(src, 40, 20, 90, false);
		System.out.println("rotated 90: " + size(rot) + ", top-left pixel " + hex(rot.getPixel(0, 0)) + ", bottom-left " + hex(rot.getPixel(0, 39)));
		// Doubles both sides, 40x20 to 80x40.
		System.out.println("scaled: " + size(bp.createScaledBitmap(src, 80, 40, false)));
		Bitmap less = bp.ReduceColors(src);
		System.out.println("fewer colours: " + src.getConfig() + " " + src.getByteCount() + " bytes -> " + less.getConfig() + " " + less.getByteCount() + " bytes");
		int[] px = new int[40];
		// Reads a single row: offset 0, stride 40, starting at x 0 and y 10, 40 wide and 1 high,
		// into the 40-entry array. x = 19 is the last red pixel and x = 20 the first blue one.
		bp.getPixels(src, px, 0, 40, 0, 10, 40, 1);
		System.out.println("pixels of row 10: x=0 " + hex(px[0]) + ", x=19 " + hex(px[19]) + ", x=20 " + hex(px[20]));
		// Only crop is recycled, so src still reports false.
		bp.Recycle(crop);
		System.out.println("crop recycled: " + bp.IsRecycled(crop) + ", source recycled: " + bp.IsRecycled(src));
	}

	// MIME type from extension and back, extension from a URL, presence checks.
	void mimeType() {
		System.out.println("== MimeType ==");
		System.out.println("pdf -> " + MimeType.getMimeTypeFromExt("pdf") + ", jpg -> " + MimeType.getMimeTypeFromExt("jpg")
				+ ", image/png -> " + MimeType.getExtFromMimeType("image/png") + ", text/plain -> " + MimeType.getExtFromMimeType("text/plain"));
		String url = "https://example.com/Photos/holiday.jpeg";
		// Takes the extension from the URL's last path part and maps it back to a MIME type.
		String ext = MimeType.getFileExtensionFromUrl(url);
		System.out.println(url + " -> extension " + ext + " -> " + MimeType.getMimeTypeFromExt(ext));
		System.out.println("hasExtension mp3 " + MimeType.hasExtension("mp3") + ", qqq " + MimeType.hasExtension("qqq")
				+ "; hasMimeType text/html " + MimeType.hasMimeType("text/html") + ", foo/bar " + MimeType.hasMimeType("foo/bar"));
	}

	// The session with the plain sign-in: app key, authentication, token pair, log out.
	void dropboxWrapper() {
		System.out.println("== DropboxWrapper ==");
		DropboxWrapper dw = new DropboxWrapper();
		dw.setAppKey("k7cloudpipes", "s3cret");
		dw.setAccessLevel(DropboxWrapper.AccessTypeDropbox);
		// createSession needs the app key and access level set just before it, and the
		// authentication calls below act on this session.
		dw.createSession(ba);
		System.out.println("session created, authenticated: " + dw.isAuthenticated());
		dw.startAuthentication(ba);
		// Start then resume completes the sign-in in this order; the token pair is only printed
		// after it.
		dw.resumeAuthentication(ba);
		System.out.println("after sign-in: authenticated " + dw.isAuthenticated() + ", token key " + dw.getAccessTokenKey()
				+ ", secret " + dw.getAccessTokenSecret());
		dw.logOut();
		System.out.println("after log out: authenticated " + dw.isAuthenticated());
	}

	/**
	 * Fills columns x < w / 2 with left and the rest with right: for w = 40, columns 0 to 19 get
	 * left and 20 to 39 get right. It writes a lossless PNG and returns the same file.
	 */
	static File writePng(File f, int w, int h, int left, int right) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				b.setPixel(x, y, x < w / 2 ? left : right);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	static String size(Bitmap b) {
		// Null-safe, so a failed read prints "null" instead of throwing.
		return b == null ? "null" : b.getWidth() + "x" + b.getHeight();
	}

	static String hex(int color) {
		// Eight upper-case hex digits in ARGB order; Color.RED prints as #FFFF0000.
		return String.format("#%08X", color);
	}

	static void idle() {
		// Runs every task queued on Robolectric's main looper up to now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Runs the main thread while the loader threads work.
	static void waitFor(BooleanSupplier done) throws Exception {
		// Up to 500 rounds of 20 ms, about 10 seconds, each running the main looper so results
		// posted from loader threads are delivered. The condition is checked once more after the
		// loop, so a condition met in the last round still passes.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		if (!done.getAsBoolean())
			throw new AssertionError("timed out");
	}

	// The build directory (target/ unless -Dbuild.dir is given): where test-classes lies.
	static File buildDir() throws Exception {
		// Starts from a resource stored at com/android/tools inside test-classes and climbs five
		// parents: tools, android, com, test-classes, then the build directory.
		return new File(LibraryExample.class.getResource("/com/android/tools/test_config.properties").toURI()).getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
	}
}
