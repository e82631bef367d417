/*
 * Runs a drag and drop of one list row. The constructor draws the row into a bitmap, places it in
 * an image over the row on the list's parent, cancels the list's own touch handling, sets up edge
 * zones and sets dragging. Each onTouchMove then moves the image. In grouped mode the move
 * reorders items, kept within the item's section when it has one, and scrolls near the edges.
 * Otherwise it tracks the drop target that the image overlaps most. dropItem or finishDrag end the
 * drag, both through cleanupDrag. A standalone helper loads a bitmap from a URL.
 */
package flm.b4a.ultimatelistview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.objects.ConcreteViewWrapper;
import anywheresoftware.b4a.objects.ImageViewWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

@BA.Hide
public final class DragController {
	private final UltimateListView listView;
	private final int startPosition;
	private int currentPosition;
	/**
	 * direction is 1 while moving down, -1 while moving up and 0 when unknown; only grouped moves
	 * set it. groupStart and groupEnd are adapter positions bounding the item's section, or -1
	 * when it has none.
	 */
	private int direction, groupStart, groupEnd;
	/**
	 * lastScrollDistance is the edge depth that started the running scroller; a different depth
	 * restarts it at a new speed.
	 */
	private int lastTargetIndex, lastScrollDistance;
	private final Rect dragRect = new Rect(), childRect = new Rect();
	private final UltimateListViewWrapper listWrapper;
	/**
	 * Null in grouped mode, so the drop zone code below never indexes it there.
	 */
	private final ConcreteViewWrapper dropTargets[];
	private final boolean grouped;
	/**
	 * topEdge and bottomEdge are in the parent's coordinates, the same space as the drag image.
	 */
	private int topEdge, bottomEdge, usableHeight, edgeSize;
	private int targetIndex; // index of the drop zone we are most overlapping
	protected int targetPosition; // drop position
	protected boolean dragging = false;
	private float lastX, lastY;
	private ImageViewWrapper dragImage;
	private ViewGroup overlay;
	private boolean scrollingDown, scrollingUp;
	/**
	 * Static and shared with AutoScroller; each constructor overwrites it.
	 */
	static float density;
	private Runnable autoScrollTask;
	private AutoScroller scroller;

	protected DragController(BA ba, UltimateListViewWrapper listWrapper, PanelWrapper itemWrapper, boolean grouped,
			ConcreteViewWrapper[] dropTargets) {
		this.listWrapper = listWrapper;
		this.listView = listWrapper.getObject();
		this.grouped = grouped;
		if (this.grouped)
			this.dropTargets = null;
		else
			this.dropTargets = dropTargets;
		targetIndex = -1;
		lastTargetIndex = -1;

		// Find top-level child (from listView) of item panel
		ViewGroup top = itemWrapper.getObject();
		// Walks up to the row, the ancestor whose parent is the list. The item panel must have such
		// an ancestor.
		while (top.getParent() != listView)
			top = (ViewGroup) top.getParent();
		// On an invalid position the constructor returns early, leaving dragging false and no drag
		// image.
		startPosition = listView.getPositionOfView(top);
		if (startPosition == ListView.INVALID_POSITION) {
			BA.Log("Drag & drop: Item panel not found");
			return;
		}
		currentPosition = startPosition;
		targetPosition = startPosition;

		direction = 0;
		lastX = -1;
		lastY = -1;
		groupStart = -1;
		groupEnd = -1;

		if (this.grouped) { // check group boundaries
			ItemAdapter.ItemInfo item = listView.adapter.items.get(startPosition);
			if (item.sectionID >= 0) {
				ItemAdapter.SectionInfo section = listView.adapter.getSection(item.sectionID);
				int count = section.itemIDs.size();
				if (count > 0) {
					groupStart = listWrapper.sectionFirstItemPosition(section);
					// A section of 4 items whose first item is at position 10 gives groupStart 10
					// and groupEnd 13.
					groupEnd = groupStart + count - 1;
				}
			}
		}

		// The snapshot has the row's current size, so a row with zero width or height cannot be
		// drawn here.
		Bitmap bmp = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
		top.draw(new Canvas(bmp));

		dragImage = new ImageViewWrapper();
		dragImage.Initialize(ba, "");
		dragImage.getObject().setImageBitmap(bmp);
		// The image is positioned at the row's offset plus the list's own left and top, so it
		// first covers the row exactly.
		overlay = (ViewGroup) listView.getParent();
		overlay.addView(
				dragImage.getObject(),
				new BALayout.LayoutParams(top.getLeft() + listWrapper.getLeft(), top.getTop() + listWrapper.getTop(),
						bmp.getWidth(), bmp.getHeight()));
		// cancel touch event
		listView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_CANCEL, 0, 0, 0));
		// Edge zones are 6 percent of the usable height. With 1000 px usable, edgeSize is 60, and
		// topEdge is the list top plus top padding plus 60.
		listWrapper.RefreshContent();

		// Scroll area without padding and the edge zones that trigger auto scrolling
		usableHeight = listWrapper.getHeight() - listView.getPaddingTop() - listView.getPaddingBottom();
		edgeSize = (int) (usableHeight * .06f);
		topEdge = listWrapper.getTop() + listView.getPaddingTop() + edgeSize;
		bottomEdge = (listWrapper.getTop() + listView.getPaddingTop() + usableHeight) - edgeSize;
		scrollingUp = false;
		scrollingDown = false;

		// Static, so AutoScroller sees the BA of the latest drag.
		AutoScroller.ba = ba;
		try {
			density = ba.context.getResources().getDisplayMetrics().density;
		} catch (Exception e) {
			density = 1;
		}

		// Posted after every scroll step, so the target follows rows moving under a still image.
		autoScrollTask = new Runnable() {// used when grouped is true
			@Override
			public void run() {
				updateTargetPosition();
			}
		};

		dragging = true;
	}

	/**
	 * Reads the whole response into memory before decoding. RGB_565 drops alpha and uses two bytes
	 * per pixel. BitmapFactory returns null when the bytes cannot be decoded.
	 */
	static Bitmap loadBitmap(String sUrl, boolean closeWhenDone) throws IOException {
		URL url = new URL(sUrl);
		InputStream in = (InputStream) url.getContent();
		@SuppressWarnings("resource")
		BufferedInputStream bufIn = new BufferedInputStream(in, 8 * 1024);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int read;
		byte[] buffer = new byte[1024];
		try {
			while ((read = bufIn.read(buffer)) != -1)
				out.write(buffer, 0, read);
		} finally {
			bufIn.close();
		}
		out.close();
		byte[] data = out.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Visible child i is at adapter position first visible plus i. Only rows past currentPosition
	 * in the drag direction can become the target, and a later intersecting row overwrites an
	 * earlier one. A change moves the item at once, so currentPosition tracks where it now lives.
	 */
	private void updateTargetPosition() {
		// go through all the list items and see if the drag item is over any of
		// them
		int itemPosition = listWrapper.GetFirstVisiblePosition();
		for (int i = 0; i < listView.getChildCount(); i++) {
			View child = listView.getChildAt(i);
			// Two thirds of the row height. For example, a 90 px row gives 60.
			int twoThirds = (int) (child.getHeight() / 1.5f);
			child.getDrawingRect(childRect);
			overlay.offsetDescendantRectToMyCoords(child, childRect);
			if (!Rect.intersects(dragRect, childRect))
				continue;
			// Moving down from position 5 over row 6 at top 300 with height 90: twoThirds is 60,
			// so row 6 becomes the target once the image bottom passes 330 or its top reaches 300.
			if (direction == 1 && i + itemPosition > currentPosition)
				if (dragRect.bottom > childRect.bottom - twoThirds || dragRect.top >= childRect.top)
					targetPosition = i + itemPosition;
			if (direction == -1 && i + itemPosition < currentPosition)
				if (dragRect.top < childRect.top + twoThirds || dragRect.bottom <= childRect.bottom)
					targetPosition = i + itemPosition;
		}
		if (currentPosition != targetPosition) {
			listWrapper.MoveItem(currentPosition, targetPosition);
			currentPosition = targetPosition;
		}
		listView.layoutChildren();
	}

	/**
	 * The first call only records x and y, since -1 marks no previous point. Later calls move the
	 * image by the delta, horizontally only when not grouped. In grouped mode direction changes
	 * only when y moves more than density pixels.
	 */
	protected final void onTouchMove(float x, float y) {
		int left = dragImage.getLeft();
		if (lastX != -1 && !grouped) {
			left = (int) (left + x - lastX);
			dragImage.setLeft(left);
		}
		lastX = x;

		int top = dragImage.getTop();
		if (lastY != -1) {
			top = (int) (top + y - lastY);
			// limit to list scroll area
			if (grouped) {
				// Keeps the whole image within the padded list area.
				if (top < listWrapper.getTop() + listView.getPaddingTop()) {
					top = listWrapper.getTop() + listView.getPaddingTop();
				} else {
					int max = listWrapper.getTop() + listWrapper.getHeight() - listView.getPaddingBottom();
					if (top > max - dragImage.getHeight())
						top = max - dragImage.getHeight();
				}
				// limit to group boundaries
				if (groupStart >= 0) {
					int first = listWrapper.GetFirstVisiblePosition();
					// Only when the section's first row is on screen and not the first visible:
					// the image top cannot go above that row's top.
					if (first < groupStart && groupStart < first + listView.getChildCount()) {
						int l = listWrapper.GetVisibleTop(groupStart - first) + listWrapper.getTop();
						if (top < l)
							top = l;
					}
					int last = listWrapper.GetLastVisiblePosition();
					// When rows past the section are visible, the image top cannot go below the
					// top of the section's last row.
					if (last > groupEnd && groupEnd >= first) {
						int l = listWrapper.GetVisibleTop(groupEnd - first) + listWrapper.getTop();
						if (top > l)
							top = l;
					}
				}
				// decide scroll direction
				if (y > lastY + density)
					direction = 1;
				else if (y < lastY - density)
					direction = -1;
			}

			if (top != dragImage.getTop())
				dragImage.setTop(top);
		}
		lastY = y;

		// Held for updateTargetPosition and the drop zone search.
		dragRect.set(left, top, left + dragImage.getWidth(), top + dragImage.getHeight());

		if (grouped) {
			updateTargetPosition();
			int edgePosition;
			// Scrolls up only when moving up with the image top inside the top zone and more to
			// show: rows above the section start, or above position 0 when ungrouped, or a first
			// row clipped by the padding.
			boolean scrollUp = direction == -1 && top < topEdge;
			if (scrollUp) {
				edgePosition = listWrapper.GetFirstVisiblePosition();
				View child = listView.getChildAt(0);
				scrollUp = groupStart >= 0 ? edgePosition > groupStart || child.getTop() < listView.getPaddingTop() : edgePosition > 0
						|| child.getTop() < listView.getPaddingTop();
				// Starts a scroller on entering the zone. Inside it, a changed depth replaces the
				// scroller so speed follows how far the image sits past the edge.
				if (scrollUp)
					if (!scrollingUp) {
						scrollingUp = true;
						autoScrollUp(topEdge - top);
					} else if ((topEdge - top) != lastScrollDistance) {
						BA.handler.removeCallbacks(scroller);
						BA.handler.removeCallbacks(autoScrollTask);
						autoScrollUp(topEdge - top);
					}
			}

			// From here top is the image bottom, tested against bottomEdge.
			top += dragImage.getHeight();
			boolean scrollDown = direction == 1 && top > bottomEdge;
			if (scrollDown) {
				edgePosition = listWrapper.GetLastVisiblePosition();
				// The last visible row's child index is last minus first visible.
				View child = listView.getChildAt(edgePosition - listWrapper.GetFirstVisiblePosition());
				scrollDown = groupEnd >= 0 ? edgePosition < groupEnd || child.getTop() > listWrapper.getHeight()
						- listView.getPaddingBottom() - child.getHeight() : edgePosition < listWrapper.NumberOfItems() - 1
						|| child.getTop() > listWrapper.getHeight() - listView.getPaddingBottom()
								- child.getHeight();
				if (scrollDown)
					if (!scrollingDown) {
						scrollingDown = true;
						autoScrollDown(top - bottomEdge);
					} else if ((top - bottomEdge) != lastScrollDistance) {
						BA.handler.removeCallbacks(scroller);
						BA.handler.removeCallbacks(autoScrollTask);
						autoScrollDown(top - bottomEdge);
					}
			}

			// Scrolling stops only when neither direction still applies.
			if (!scrollUp && scrollingUp) {
				scrollingUp = false;
				if (!scrollingDown)
					stopAutoScroll();
			}
			if (!scrollDown && scrollingDown) {
				scrollingDown = false;
				if (!scrollingUp)
					stopAutoScroll();
			}
		} else if (dropTargets != null) {

			// go through drop targets, find the one that is intersected
			// most (if any)
			long area = 0;
			int overlap, width;
			targetIndex = -1;
			// Per axis the overlap is the drag size if inside the target, the target size if
			// covering it, otherwise the crossing part. A 100 px wide image at left 50 over a
			// target spanning 0 to 120 gives width 70.
			for (int i = 0; i < dropTargets.length; i++) {
				View target = dropTargets[i].getObject();
				target.getDrawingRect(childRect);// using drawing rect
													// as we want from view
													// starting at 0,0
				overlay.offsetDescendantRectToMyCoords(target, childRect);
				if (Rect.intersects(dragRect, childRect)) {
					// check the amount of the intersection
					if (dragRect.left >= childRect.left)
						if (dragRect.right <= childRect.right)
							width = dragImage.getWidth();
						else
							width = childRect.right - dragRect.left;
					else if (dragRect.right >= childRect.right)
						width = target.getWidth();
					else
						width = dragRect.right - childRect.left;
					if (dragRect.top >= childRect.top)
						if (dragRect.bottom <= childRect.bottom)
							overlap = dragImage.getHeight();
						else
							overlap = childRect.bottom - dragRect.top;
					else if (dragRect.bottom >= childRect.bottom)
						overlap = target.getHeight();
					else
						overlap = dragRect.bottom - childRect.top;
					// Largest area wins and ties keep the earlier target; zero overlap never
					// selects one.
					overlap = overlap * width;
					if (overlap > area) {
						targetIndex = i;
						area = overlap;
					}
				}
			}

			// Leave fires for the old zone when the target changed or is gone. Enter fires on
			// every move while over a zone, not just on change.
			if ((targetIndex != lastTargetIndex || targetIndex == -1) && lastTargetIndex != -1)
				listWrapper.leaveDropZone(dropTargets[lastTargetIndex]);
			if (targetIndex != -1)
				listWrapper.enterDropZone(dropTargets[targetIndex]);

			lastTargetIndex = targetIndex;
		}
	}

	/**
	 * If scrolling was active, a target at the first or last visible slot is re-anchored so it
	 * shows fully at the top or bottom. The drag image reference is cleared afterwards.
	 */
	private void cleanupDrag() {
		// stop scrolling
		if (scrollingDown || scrollingUp) {
			scrollingDown = false;
			scrollingUp = false;
			stopAutoScroll();

			// need to position the list in case what was visible and target position has changed
			if (targetPosition == listView.getFirstVisiblePosition()) {
				listView.setSelectionFromTop(targetPosition, 0);
			} else if (targetPosition == listView.getLastVisiblePosition() && dragImage.IsInitialized()) {
				listView.setSelectionFromTop(targetPosition, usableHeight - dragImage.getHeight());
			}
		}

		// remove drag image
		if (dragImage.IsInitialized()) {
			dragImage.RemoveView();
			dragImage = null;
		}

		// In grouped mode lastTargetIndex stays -1, so the null array is never read.
		if (lastTargetIndex != -1)
			listWrapper.leaveDropZone(dropTargets[lastTargetIndex]);
	}

	/**
	 * Reports a cancel with the current target position.
	 */
	protected final void finishDrag() {
		cleanupDrag();
		listWrapper.dragCancelled(startPosition, targetPosition);
	}

	/**
	 * Grouped drops report a cancel only when the item ended where it started. Otherwise a drop
	 * needs a drop zone under the image.
	 */
	protected final void dropItem() {
		cleanupDrag();
		if (grouped) {
			if (startPosition == targetPosition)
				listWrapper.dragCancelled(startPosition, targetPosition);
			else
				listWrapper.dropped(null, startPosition, targetPosition);
		} else {
			if (targetIndex == -1)
				listWrapper.dragCancelled(startPosition, targetPosition);
			else
				listWrapper.dropped(dropTargets[targetIndex], startPosition, targetPosition);
		}
	}

	/**
	 * Negative velocity tells AutoScroller to advance toward later rows. A depth of 30 with
	 * edgeSize 60 gives -0.5.
	 */
	private void autoScrollDown(int distance) {
		lastScrollDistance = distance;
		// A scroller still running the other way is removed before it is replaced.
		BA.handler.removeCallbacks(scroller);
		scroller = new AutoScroller(listView, -distance / (float) edgeSize, groupStart, groupEnd, autoScrollTask);
		listWrapper.onScrollStateChanged(listView, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		BA.handler.post(scroller);
	}

	private void autoScrollUp(int distance) {
		lastScrollDistance = distance;
		// A scroller still running the other way is removed before it is replaced.
		BA.handler.removeCallbacks(scroller);
		scroller = new AutoScroller(listView, distance / (float) edgeSize, groupStart, groupEnd, autoScrollTask);
		listWrapper.onScrollStateChanged(listView, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		BA.handler.post(scroller);
	}

	/**
	 * Also resets direction, so the next move must show a new direction before scrolling restarts.
	 */
	private void stopAutoScroll() {
		BA.handler.removeCallbacks(scroller);
		BA.handler.removeCallbacks(autoScrollTask);
		scroller = null;
		direction = 0;
		listWrapper.onScrollStateChanged(listView, OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Scrolls the list one step per run and reposts itself until removed from BA.handler. After
	 * each step it posts onFinish.
	 */
	static final class AutoScroller implements Runnable {
		private float velocity;
		private UltimateListView listView;
		private Runnable onFinish;
		private int minPosition, maxPosition;
		private static BA ba;

		public AutoScroller(UltimateListView listView, float velocity, int min, int max, Runnable onFinish) {
			this.listView = listView;
			// Converts the fraction to pixels per step. With density 2, fraction 0.5 and
			// dragScrollSpeed 10, the result is 20 px.
			this.velocity = DragController.density * velocity * 2 * listView.dragScrollSpeed;
			this.minPosition = min;
			this.maxPosition = max;
			this.onFinish = onFinish;
		}

		@Override
		public void run() {
			// While the activity is paused it neither scrolls nor reposts, so the loop ends.
			if (!ba.isActivityPaused()) {
				final int firstPosition = listView.getFirstVisiblePosition();

				// Positive velocity reveals earlier rows; it is zeroed once the first visible row
				// is before the section start. Negative is zeroed once rows past the section end
				// show. A zeroed scroller keeps reposting without moving.
				if (minPosition >= 0 && velocity > 0 && firstPosition < minPosition) {
					velocity = 0;
				} else if (maxPosition >= 0 && velocity < 0 && listView.getLastVisiblePosition() > maxPosition) {
					velocity = 0;
				}

				if (velocity != 0) {
					int amount;
					View child;
					int position;

					if (velocity > 0) {
						// One step never moves more than the list height.
						amount = Math.min(listView.getHeight(), Math.round(velocity));
						child = listView.getChildAt(0);
						position = firstPosition;
					} else {
						amount = Math.max(-listView.getHeight(), Math.round(velocity));
						position = listView.getLastVisiblePosition();
						child = listView.getChildAt(position - firstPosition);
					}

					int listTop = listView.getPaddingTop();

					// With child top 10, amount 20 and padding 0, the row is reanchored at 30,
					// shifting content by 20 px.
					int offset = child.getTop() + amount - listTop;
					// At position 0 the first row is not pulled below the padding.
					if (position == 0 && offset < 0)
						offset = 0;

					listView.setSelectionFromTop(position, offset);

					BA.handler.post(onFinish);
				}
				// Reposted even when velocity is zero; only removeCallbacks or a paused activity
				// stops it.
				BA.handler.post(this);
			}
		}
	}

}
