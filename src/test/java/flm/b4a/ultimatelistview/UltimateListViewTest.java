/*
 * Tests UltimateListViewWrapper in a Robolectric activity: item order, sections, children,
 * selection, swipes, drags and visibility. rows() reads the order back as item IDs by position.
 * setUp registers this class's static subs with a BA, so the list's row builder and filler and its
 * ItemClick, Swipe and Dropped events land below and append to the shared events list. Each test
 * first builds its state through the wrapper, then calls show() to attach and lay out the list
 * before touch() replays gestures on it. Row and Hdr share one builder and filler; Hdr's final
 * argument is false, and the selection test shows header rows are then never selected.
 */
package flm.b4a.ultimatelistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.objects.ConcreteViewWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.collections.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

/** The list's bookkeeping of items, sections, children and selection, its swipes and drags, through the wrapper. */
@RunWith(RobolectricTestRunner.class)
public class UltimateListViewTest {
	/**
	 * Static because the callbacks are static and need the BA's context to create views.
	 */
	static BA ba;
	static final ArrayList<String> events = new ArrayList<>();
	BALayout layout;
	UltimateListViewWrapper ulv;

	@Before
	public void setUp() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new BALayout(activity);
		activity.setContentView(layout);
		ba = new BA(activity, layout, null, "com.talnorix.cloudpipes", UltimateListViewTest.class.getName());
		ba.loadHtSubs(UltimateListViewTest.class);
		ba.setActivityPaused(false);
		// events is static and outlives each test, so it is emptied here.
		events.clear();
		ulv = new UltimateListViewWrapper();
		ulv.Initialize(ba, (byte) 0, 0, "", "ULV");
		ulv.AddLayout("Row", "Row_Layout", "Row_Content", 50, true);
		// Both layouts use the same subs; the builder receives layout names in upper case, as the
		// "layout HDR" and "layout ROW" events show.
		ulv.AddLayout("Hdr", "Row_Layout", "Row_Content", 30, false);
	}

	public static void _row_layout(PanelWrapper Panel, String LayoutName) {
		events.add("layout " + LayoutName);
		Panel.AddView(new TextView(ba.context), 0, 0, 200, 30);
	}

	/**
	 * Shows "ID@position", so after show() the rows read 7@0, 2@1 and so on.
	 */
	public static void _row_content(long ItemID, String LayoutName, PanelWrapper Panel, int Position) {
		((TextView) Panel.GetView(0).getObject()).setText(ItemID + "@" + Position);
	}

	public static void _ulv_itemclick(int Position, long ItemID) {
		events.add("click " + Position + " " + ItemID);
	}

	/**
	 * Returns true, after which the swipe test sees Swiped and SwipeEnd follow.
	 */
	public static boolean _ulv_swipebegin(int Position, PanelWrapper Panel, int X, int RawX) {
		events.add("begin " + Position);
		return true;
	}

	public static void _ulv_swiped(int Position, PanelWrapper Panel, int X, int RawX, int DeltaX) {
		events.add("swiped " + DeltaX);
	}

	public static void _ulv_swipeend(int Position, PanelWrapper Panel, int X, int RawX, float Velocity) {
		events.add("end " + Position);
	}

	public static void _ulv_dropped(ConcreteViewWrapper DropZone, int From, int To) {
		events.add("dropped " + From + " " + To);
	}

	// A finger's moves through the list: x, y pairs, down at the first and up at the last.
	static void touch(ListView lv, int... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			lv.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, xy[i], xy[i + 1], 0));
		}
		// Lets a second of delayed handlers run, so tap and drop handling finish before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	String rows() {
		StringBuilder sb = new StringBuilder();
		for (int p = 0; p < ulv.NumberOfItems(); p++)
			sb.append(p == 0 ? "" : " ").append(ulv.GetItemID(p));
		return sb.toString();
	}

	/**
	 * Places the list at 300x600 and lays it out, which is when the row builder and filler
	 * callbacks run.
	 */
	ListView show() {
		layout.addView(ulv.getObject(), new BALayout.LayoutParams(0, 0, 300, 600));
		shadowOf(Looper.getMainLooper()).idle();
		return ulv.getObject();
	}

	/**
	 * Builds the B4A List of child IDs that SetChildren takes.
	 */
	static List ids(long... ids) {
		List l = new List();
		l.Initialize();
		for (long id : ids)
			l.Add(id);
		return l;
	}

	@Test
	public void itemsAreAddedInsertedMovedAndRemovedWhereAsked() {
		// Layout names match regardless of case, while an unknown layout is refused with false.
		assertTrue(ulv.AddItem("row", 1));
		// Adds two Row items starting from ID 2, so the IDs are 2 and 3.
		ulv.BulkAddItems(2, "Row", 2);
		ulv.InsertItemAt("ROW", 9, 1);
		assertFalse(ulv.AddItem("Nope", 5));
		// 1, 2, 3 with 9 inserted at position 1 gives 1 9 2 3.
		assertEquals("1 9 2 3", rows());
		assertEquals("ROW", ulv.GetItemLayoutName(1));
		assertEquals(2, ulv.GetPositionForID(2, false));
		assertEquals(-1, ulv.GetPositionForID(5, false));
		// Removing position 1 (ID 9) leaves 1 2 3, and moving position 0 to 2 gives 2 3 1.
		ulv.RemoveItemAt(1);
		assertTrue(ulv.MoveItem(0, 2));
		assertEquals("2 3 1", rows());
		// Each row is built once by its layout's callback and filled for its item and position.
		ulv.InsertItemAt("Hdr", 7, 0);
		ListView lv = show();
		assertEquals(4, lv.getChildCount());
		assertEquals("[layout HDR, layout ROW, layout ROW, layout ROW]", events.toString());
		assertEquals("7@0 2@1 3@2 1@3", ((TextView) ((BALayout) lv.getChildAt(0)).getChildAt(0)).getText() + " "
				+ ((TextView) ((BALayout) lv.getChildAt(1)).getChildAt(0)).getText() + " "
				+ ((TextView) ((BALayout) lv.getChildAt(2)).getChildAt(0)).getText() + " "
				+ ((TextView) ((BALayout) lv.getChildAt(3)).getChildAt(0)).getText());
	}

	@Test
	public void sectionsKeepHeaderItemsAndFooterTogether() throws Exception {
		// S1 uses Hdr for both its header and footer, and S2 has neither.
		ulv.AddSection("S1", "Hdr", "Row", "Hdr");
		ulv.AddSection("S2", "", "Row", "");
		ulv.AddItem("Row", 1);
		ulv.AddItemToSection(10, "S1");
		ulv.SetSectionHeader(100, "S1");
		ulv.SetSectionFooter(101, "S1");
		ulv.AddItemToSection(20, "S2");
		ulv.AddItemToSection(11, "S1");
		ulv.InsertItemInSection(12, "S1", 0);
		ulv.AddItemToSection(21, "S2");
		// Item 1 comes first, outside any section. S1 stays together as header 100, 12 (inserted
		// at index 0), 10, 11 and footer 101, even though 20 was added before 11. S2's rows 20 and
		// 21 follow.
		assertEquals("1 100 12 10 11 101 20 21", rows());
		assertEquals("S1", ulv.GetItemSectionName(2));
		assertEquals("", ulv.GetItemSectionName(0));
		assertEquals(3, ulv.NumberOfItemsInSection("S1"));
		assertEquals(5, ulv.GetFooterPositionOfSection("S1"));
		// Each section maps to its first position: S1 to 1, its header, and S2 to 6.
		assertEquals("{S1=1, S2=6}", ulv.GetSectionsMap().getObject().toString());
		// A move stays inside the section, also to its last row; a move into another section is refused.
		assertTrue(ulv.MoveItem(2, 4));
		assertTrue(ulv.MoveItem(6, 7));
		assertFalse(ulv.MoveItem(2, 6));
		assertEquals("1 100 10 11 12 101 21 20", rows());
		assertEquals("S2", ulv.GetItemSectionName(7));
		assertEquals(6, ulv.GetFirstItemPositionOfSection("S2"));
		// An item inserted into an empty section goes after its header; an index past its items is refused.
		ulv.AddSection("S3", "Hdr", "Row", "");
		ulv.SetSectionHeader(300, "S3");
		// S3 has no items yet, so index 1 is past its items; index 0 places 30 right after header
		// 300.
		assertFalse(ulv.InsertItemInSection(30, "S3", 1));
		ulv.InsertItemInSection(30, "S3", 0);
		assertEquals("1 100 10 11 12 101 21 20 300 30", rows());
		// Position 1 is header 100, so S1 no longer has a header.
		ulv.RemoveItemAt(1);
		assertFalse(ulv.SectionHasHeader("S1"));
		assertFalse(ulv.RemoveSection("Nope"));
		// " S1 " with spaces is accepted, and removing the section also removes its rows 10 11 12
		// 101.
		assertTrue(ulv.RemoveSection(" S1 "));
		assertEquals("1 21 20 300 30", rows());
		assertEquals(2, ulv.NumberOfSections());
		// Cleared content leaves the sections empty, to be filled again.
		ulv.ClearContent(ba);
		ulv.SetSectionHeader(301, "S3");
		ulv.AddItemToSection(31, "S3");
		ulv.AddItemToSection(22, "S2");
		assertEquals("301 31 22", rows());
	}

	@Test
	public void aSavedStateLoadsBackItsSections() throws Exception {
		ulv.AddSection("S1", "Hdr", "Row", "");
		ulv.AddItem("Row", 1);
		ulv.SetSectionHeader(100, "S1");
		ulv.AddItemToSection(10, "S1");
		ulv.AddItemToSection(11, "S1");
		// Saves under the name "saved"; LoadState then brings back the rows and section map that
		// RemoveSection had dropped.
		assertTrue(ulv.SaveState(ba, "saved"));
		assertTrue(ulv.RemoveSection("S1"));
		assertTrue(ulv.LoadState("saved", true));
		assertEquals("1 100 10 11", rows());
		assertEquals("{S1=1}", ulv.GetSectionsMap().getObject().toString());
		assertEquals(2, ulv.NumberOfItemsInSection("S1"));
	}

	@Test
	public void childrenExpandBelowTheirParentAndCollapseWithTheirOwn() {
		ulv.AddItem("Row", 1);
		ulv.AddItem("Row", 2);
		// Children of 1 use the Row layout, matched regardless of case.
		ulv.SetChildren(1, ids(11, 12), "row");
		assertTrue(ulv.ExpandChildren(1));
		ulv.SetChildren(11, ids(111), "Row");
		ulv.ExpandChildren(11);
		// Expanding 1 again after it is already open adds no duplicate rows, and 111 stays under
		// 11.
		ulv.ExpandChildren(1);
		assertEquals("1 11 111 12 2", rows());
		assertEquals(11, ulv.GetParentID(111));
		assertTrue(ulv.IsExpanded(1));
		// Children with an unknown layout cannot be expanded.
		ulv.SetChildren(2, ids(21), "Nope");
		assertFalse(ulv.ExpandChildren(2));
		// Collapsing 1 also removes its grandchild 111, not only 11 and 12.
		ulv.CollapseChildren(1);
		assertEquals("1 2", rows());
		assertFalse(ulv.IsExpanded(1));
		ulv.ExpandChildren(1);
		// Removing an expanded parent also removes its child rows, leaving only 2.
		ulv.RemoveItemAt(0);
		assertEquals("2", rows());
	}

	@Test
	public void selectionFollowsModeLayoutAndClicks() {
		ulv.AddItem("Row", 1);
		ulv.AddItem("Row", 2);
		ulv.AddItem("Row", 3);
		ulv.AddItem("Hdr", 9);
		// With the default selection mode, SetSelected selects nothing.
		ulv.SetSelected(0, true);
		assertFalse(ulv.IsSelected(0));
		ulv.setSelectionMode(UltimateListViewWrapper.SELECTION_SINGLE);
		ulv.SetSelected(0, true);
		ulv.SetSelected(1, true);
		// Position 3 holds Hdr item 9, which is not selected; single mode keeps only the last
		// selected item, position 1, which is ID 2.
		ulv.SetSelected(3, true);
		assertEquals("[2]", ulv.GetSelectedIDs().getObject().toString());
		ulv.setSelectionMode(UltimateListViewWrapper.SELECTION_MULTIPLE);
		ulv.SetSelected(0, true);
		ulv.SetSelected(2, true);
		// Positions 0 and 2 add IDs 1 and 3, and unselecting position 1 drops ID 2, which was
		// carried over from single mode.
		ulv.SetSelected(1, false);
		assertEquals("[1, 3]", ulv.GetSelectedIDs().getObject().toString());
		// The selection belongs to the items, not to their positions.
		ulv.InsertItemAt("Row", 5, 0);
		assertTrue(ulv.IsSelected(1));
		assertFalse(ulv.IsSelected(0));
		// Switching back to single mode keeps one of the two selected items, ID 3.
		ulv.setSelectionMode(UltimateListViewWrapper.SELECTION_SINGLE);
		assertEquals("[3]", ulv.GetSelectedIDs().getObject().toString());
		// A tap selects the item (unselecting the other) and raises ItemClick; a second tap unselects it.
		ListView lv = show();
		// y = 120 falls on position 2, which holds ID 2 after the insert (5, 1, 2, 3, 9). The tap
		// selects it and unselects 3.
		touch(lv, 20, 120, 20, 120);
		assertEquals("[2]", ulv.GetSelectedIDs().getObject().toString());
		touch(lv, 20, 120, 20, 120);
		assertEquals("[]", ulv.GetSelectedIDs().getObject().toString());
		assertTrue(events.contains("click 2 2"));
	}

	@Test
	public void aSwipeOverARowRaisesTheSwipeEventsAndNoClick() {
		ulv.AddItem("Row", 1);
		ulv.AddItem("Row", 2);
		ulv.SetSwipeDirection(1, UltimateListViewWrapper.SWIPE_DIRECTION_BOTH);
		ListView lv = show();
		events.clear();
		// The finger moves along row 1 from x = 100. Each DeltaX is 16 less than the distance
		// travelled (80 gives 64, 160 gives 144), and the repeated last pair makes the UP event
		// add no extra Swiped.
		touch(lv, 100, 75, 180, 75, 260, 75, 260, 75);
		assertEquals("[begin 1, swiped 64, swiped 144, end 1]", events.toString());
	}

	@Test
	public void aRowDraggedFromItsPanelMovesWithinTheListAndIsDropped() {
		// Three Row items with IDs 1, 2 and 3.
		ulv.BulkAddItems(3, "Row", 1);
		ListView lv = show();
		PanelWrapper row = new PanelWrapper();
		// Row panel 1, holding ID 2, is the one dragged.
		row.setObject((ViewGroup) lv.getChildAt(1));
		ulv.StartDrag(row, true, null);
		// The drag view is added to the layout next to the list and starts at the dragged row's
		// top.
		assertEquals(row.getObject().getTop(), ((BALayout.LayoutParams) layout.getChildAt(1).getLayoutParams()).top);
		// Down at y 75 on row 1, up at y 140 on row 2: ID 2 moves to position 2 and Dropped
		// reports 1 to 2.
		touch(lv, 100, 75, 100, 75, 100, 140, 100, 140);
		assertEquals("1 3 2", rows());
		// The first three events are the layout builds for the three rows, so the drop is the only
		// event after them.
		assertEquals("[dropped 1 2]", events.subList(3, events.size()).toString());
		assertFalse(ulv.IsDragStarted());
		// A tall row that scrolls down in the bottom edge, then up in the top edge, leaves no scroll running once dropped.
		ulv.AddLayout("Tall", "Row_Layout", "Row_Content", 560, true);
		// Two 560-high rows, IDs 4 and 5, so position 3 (ID 4) nearly fills the 600-high list
		// after JumpTo.
		ulv.BulkAddItems(2, "Tall", 4);
		ulv.JumpTo(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		row.setObject((ViewGroup) lv.getChildAt(0));
		ulv.StartDrag(row, true, null);
		for (int y : new int[] {300, 310, 305})
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 305, 0));
		// After the drop no message with code 0 is left queued on BA.handler.
		assertFalse(BA.handler.hasMessages(0));
	}

	@Test
	public void theListKeepsTheVisibilityItsCallerSets() {
		ListView lv = show();
		assertEquals(View.VISIBLE, lv.getVisibility());
		// Hidden before the next item is added; adding the item must leave the list hidden.
		ulv.setVisible(false);
		ulv.AddItem("Row", 1);
		assertEquals(View.GONE, lv.getVisibility());
	}
}
