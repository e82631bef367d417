/*
 * A ListView that turns touch input into swipe, drag, overscroll and touch events raised through
 * the adapter's BA object. It also holds settings and pending async image and text requests for
 * the rest of the package. dispatchTouchEvent runs first: during a drag it feeds moves to the
 * DragController and rewrites moves and ups as cancels. onInterceptTouchEvent and onTouchEvent
 * then detect swipes via handleSwipe, and once isSwiping is set, onTouchEvent reports moves and
 * the ending with velocity. Fast-scroller state is read by reflection so swipes are ignored while
 * its thumb is dragged, and drawing failures from memory shortage become an event instead of a
 * crash.
 */
package flm.b4a.ultimatelistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.PanelWrapper;

import flm.b4a.cache.Cache;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import static flm.b4a.ultimatelistview.UltimateListViewWrapper.*;

@BA.Hide
public class UltimateListView extends ListView {
	protected String eventName;
	protected String eventPrefix;
	protected byte layoutMode;
	protected boolean ready;
	protected int scrollState;
	protected int dragScrollSpeed, maxFlingDistance;
	protected boolean flingEnabled, hasOverscrolledEvent;
	/**
	 * isSwiping becomes true only when the swipebegin handler returns true and is cleared on up or
	 * cancel; touchEnded is true only while super.onTouchEvent handles an up or cancel.
	 */
	protected boolean swipeEnabled, isSwiping, touchEnded, hasTouchEvent;
	protected int minVelocity, maxFlingVelocity, overscrollMaximum, minSwipeDistance;
	protected byte swipeMode;
	protected ExecutorService loaderExecutor;
	protected Cache cache;
	protected Handler loaderHandler;
	protected Animator animator;
	protected boolean animationCleaner;
	protected DragController dragController;
	protected String preLoadCallback, customLoadCallback, textLoadCallback, postLoadCallback, loadingErrorCallback;
	/**
	 * Concurrent maps keyed by the target view, so a view has at most one pending request and
	 * entries can be touched from more than one thread.
	 */
	protected ConcurrentHashMap<AsyncImageView, ImageInfo> pendingImages;
	protected ConcurrentHashMap<TextView, TextInfo> pendingTexts;
	protected ItemAdapter adapter;
	protected byte memoryCacheSize;
	protected int diskCacheSize, numberOfAsyncLoaders;
	protected String diskCacheLocation;
	protected boolean highQualityCache, isOverscrolled, hasCleanerEvent;
	private VelocityTracker velocityTracker;
	/**
	 * Item position where the current gesture went down, or INVALID_POSITION once a swipe is
	 * refused or the finger leaves that item.
	 */
	private int swipePosition;
	/**
	 * touchDownX is the swipe anchor and is moved by minSwipeDistance when a swipe starts;
	 * overscrollStartY of -1 means no overscroll anchor yet.
	 */
	private float touchDownX, swipeStartRawX, overscrollStartY;
	private Field fastScrollerField;
	private View touchedChild;

	/**
	 * Request record for an image load; bitmap stays null until it is filled in.
	 */
	public static final class ImageInfo {
		String imageId;
		long timestamp;
		String location;
		int gravity;
		Bitmap bitmap;
		protected ImageInfo() {}
	}
	public static final class TextInfo {
		String textId;
		boolean storeInCache;
		long timestamp;
		String text;
		protected TextInfo() {}
	}
	
	/**
	 * Stamps the request with the current time so requests for the same view can be ordered.
	 */
	protected static ImageInfo newImageInfo(String imageId, String location, int gravity) {
		ImageInfo info = new ImageInfo();
		info.imageId = imageId;
		info.location = location;
		info.gravity = gravity;
		info.timestamp = DateTime.getNow();
		info.bitmap = null;
		return info;
	}
	protected static TextInfo newTextInfo(String textId, boolean storeInCache) {
		TextInfo info = new TextInfo();
		info.textId = textId;
		info.storeInCache = storeInCache;
		info.timestamp = DateTime.getNow();
		info.text = null;
		return info;
	}
	

	/**
	 * Installs one ItemAdapter for the life of the view, with a transparent selector so items draw
	 * no highlight.
	 */
	protected UltimateListView(Context context) {
		super(context);
		pendingImages = new ConcurrentHashMap<AsyncImageView, ImageInfo>();
		pendingTexts = new ConcurrentHashMap<TextView, TextInfo>();
		setDrawSelectorOnTop(false);
		setSelector(android.R.color.transparent);
		setSmoothScrollbarEnabled(false);
		setScrollingCacheEnabled(true);
		adapter = new ItemAdapter();
		setAdapter(adapter);
		
		// Hidden field of AbsListView, read by reflection to know the fast scroller state
		try {
			fastScrollerField = AbsListView.class.getDeclaredField("mFastScroller");
			fastScrollerField.setAccessible(true);
		} catch (Exception e) {
			Common.Log(e.toString());
			// With the field null, getFastScrollState hits an exception and reports
			// FASTSCRL_STATE_ERROR, which never blocks swiping.
			fastScrollerField = null;
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
		
	/**
	 * Walks up from the view until the parent is this list, so a touch on a nested view maps to
	 * its row. If the view is not inside this list, the walk ends in an exception and
	 * INVALID_POSITION is returned. The child index is made absolute: the third child (index 2)
	 * with first visible position 10 gives 12.
	 */
	@SuppressWarnings("deprecation")
	protected final int getPositionOfView(View view) {
		if (view == null)
			return ListView.INVALID_POSITION;
		touchedChild = null;
		View parent = view;
		try {
			while (true) {
				View v = (View)parent.getParent();
				if (v.equals(UltimateListView.this)) {
					touchedChild = parent;
					break;
				}
				parent = v;
			}
		} catch (Exception e) {
			return  ListView.INVALID_POSITION;
		}
		if (touchedChild.equals(null))
			return  ListView.INVALID_POSITION;			
		int position = indexOfChild(touchedChild);
		return (position == ListView.INVALID_POSITION) ? ListView.INVALID_POSITION : position + getFirstVisiblePosition();
	}

	/**
	 * Only valid after a swipe began, because the tracker is obtained in handleSwipe.
	 */
	private void recycleVelocityTracker() {
		velocityTracker.recycle();
		velocityTracker = null;
	}
	/**
	 * Maps the absolute swipe position back to a child index, for example 15 with first visible 12
	 * gives child 3. Returns null in list-wide modes or when that row is off screen.
	 */
	private PanelWrapper getPanel() {
		if (swipeMode == SWIPE_MODE_ITEM) {
			PanelWrapper p = new PanelWrapper();
			try {
				p.setObject((ViewGroup)getChildAt(swipePosition - getFirstVisiblePosition()));
			} catch (Exception e) {
				Common.Log("Error GetPanel: " + e.getMessage());
				return null;
			}
			return p;
		} else
			return null;
	}
	/**
	 * Keeps scrolling parents from taking over a gesture this list has claimed.
	 */
	private void disallowParentIntercept() {
		ViewParent parent = getParent();
		if (parent != null)
			parent.requestDisallowInterceptTouchEvent(true);
	}
	
	// Returns 0 when the fast scroller is idle, 2 when it is being dragged, 1 otherwise, -1 if unknown
	protected final int getFastScrollState() {
		int state;
		// Reads the scroller's mState and its STATE_DRAGGING constant by reflection and compares
		// them.
		try {
			Object fastScroller = fastScrollerField.get(this);
			if (fastScroller != null) {
				Field stateField = fastScroller.getClass().getDeclaredField("mState");
				stateField.setAccessible(true);
				int value = stateField.getInt(fastScroller);
				Field stateDraggingField = fastScroller.getClass().getDeclaredField("STATE_DRAGGING");
				stateDraggingField.setAccessible(true);
				int stateDragging = stateDraggingField.getInt(fastScroller);
				state = ((value == 0) ? FASTSCRL_STATE_INVISIBLE : ((value == stateDragging) ? FASTSCRL_STATE_DRAGGING : FASTSCRL_STATE_VISIBLE));
			} else
				state = FASTSCRL_STATE_ERROR;
		} catch (Exception e) {
			Common.Log(e.toString());
			state = FASTSCRL_STATE_ERROR;
		}
		return state;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Swipe detection runs here too, so moves are seen even while a child is receiving them.
		// Returning true once isSwiping is set takes the rest of the gesture away from the
		// children.
		if (!isEnabled())
			return false;
		if (swipeEnabled && !isSwiping && (getFastScrollState() != FASTSCRL_STATE_DRAGGING))
			handleSwipe(ev);
		// Clearing the anchor here means each gesture measures overscroll from its own first move.
		overscrollStartY = -1;
		return super.onInterceptTouchEvent(ev) || isSwiping;
	}
	@SuppressWarnings("deprecation") @Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (isEnabled()) {
			// overTop means the first row sits at the top padding; an empty list counts as being
			// at both ends.
			if (hasOverscrolledEvent) {
				boolean overTop = false, 
						overBottom = false;
				if (getFirstVisiblePosition() == 0) {
					View firstChild = getChildAt(0);
					if (firstChild != null) {
						if ((firstChild.getTop() == getPaddingTop()))
							overTop = true;
					} else
						overTop = true;
				}
				// overBottom means the last row ends at or above the bottom padding.
				if (getLastVisiblePosition() == (adapter.getCount() - 1)) {
					View lastChild = getChildAt(getChildCount() - 1);
					if (lastChild != null) { 
						if ((lastChild.getTop() + lastChild.getHeight() <= (getHeight() - getPaddingBottom())))
							overBottom = true;
					} else
						overBottom = true;
				}
				if (overTop || overBottom) {
					// The anchor is the oldest sample of the first move, so the movement batched
					// into that event still counts.
					if ((action == MotionEvent.ACTION_MOVE) && (overscrollStartY == -1))
						overscrollStartY = (ev.getHistorySize() > 0) ? ev.getHistoricalY(0) : ev.getY();
					if (overscrollStartY != -1) {
						float deltaY = overscrollStartY - ev.getY();
						// deltaY is clamped to plus or minus overscrollMaximum, and the anchor
						// slides with the finger so that reversing direction takes effect at once.
						// With limit 100, anchor 500 and finger at 650: deltaY is -150, clamped to
						// -100, and the anchor becomes 550.
						if (deltaY < -overscrollMaximum) {
							deltaY = -overscrollMaximum;
							overscrollStartY = ev.getY() - overscrollMaximum;
						} else if (deltaY > overscrollMaximum) {
							deltaY = overscrollMaximum;
							overscrollStartY = ev.getY() + overscrollMaximum;
						}
						// Only drags past an edge are reported: at the top only negative deltaY
						// (finger moving down), at the bottom only positive.
						if ((overTop && (deltaY <= -1)) || (overBottom && (deltaY >= 1))) 
							adapter.ba.raiseEvent(this, eventName + "_overscrolled", action, (int)deltaY);
						if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
							overscrollStartY = -1;
					}
				} else
					overscrollStartY = -1;
			}
			if (hasTouchEvent) {
				// A true result from the touch handler consumes the event, skipping swipe handling
				// and list scrolling.
				if ((Boolean)adapter.ba.raiseEvent(this, eventName + "_touch", ev.getAction(), (int)ev.getX(), (int)ev.getY(), ev)) {
					disallowParentIntercept();
					return true;
				}
			}
			if (swipeEnabled && (getFastScrollState() != FASTSCRL_STATE_DRAGGING)) {
				if (isSwiping) {				
					velocityTracker.addMovement(ev);
					// In item mode x is relative to the left padding, matching item coordinates.
					int x = (swipeMode == SWIPE_MODE_ITEM) ? (int)(ev.getX() - getPaddingLeft()) : (int)ev.getX();
					if (action == MotionEvent.ACTION_MOVE) {
						// Measured from the shifted anchor, so the first swiped delta starts near
						// zero rather than at minSwipeDistance.
						int deltaX = (int)(ev.getX() - touchDownX);				
						adapter.ba.raiseEvent(this, eventName + "_swiped", swipePosition, getPanel(), x, (int)ev.getRawX(), deltaX);
					} else if (action == MotionEvent.ACTION_UP) {
						isSwiping = false;
						// Units of 1 give pixels per millisecond, capped at maxFlingVelocity. velX is
						// negative when the finger ends right of where the swipe began.
						velocityTracker.computeCurrentVelocity(1, maxFlingVelocity);
						float velX = Math.abs(velocityTracker.getXVelocity()); 
						if (ev.getRawX() > swipeStartRawX)
							velX = -velX;
						adapter.ba.raiseEvent(this, eventName + "_swipeend", swipePosition, getPanel(), x, (int)ev.getRawX(), velX);
						recycleVelocityTracker();				
					} else if (action == MotionEvent.ACTION_CANCEL) {
						isSwiping = false;
						adapter.ba.raiseEventFromDifferentThread(this, null, 0, eventName + "_swipecancelled", false, new Object[] { swipePosition, getPanel(), x, (int)ev.getRawX() });
						recycleVelocityTracker();
					}
					// In every mode but LIST_DIR_ALL the swipe consumes the event so the list
					// cannot scroll; in LIST_DIR_ALL the list still scrolls and swipe detection
					// also runs here.
					if (swipeMode != SWIPE_MODE_LIST_DIR_ALL)
						return true;				
				} else if (swipeMode == SWIPE_MODE_LIST_DIR_ALL)
					handleSwipe(ev);
			}
		}
		touchEnded = (action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL);
		boolean rv = super.onTouchEvent(ev) || isSwiping;
		touchEnded = false;
		return rv;
	}
	private void handleSwipe(MotionEvent event) {
		// List-wide modes use position 0, so the same-item check below always passes for them.
		int position = (swipeMode == SWIPE_MODE_ITEM) ? pointToPosition((int)event.getX(), (int)event.getY()) : 0;
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
			swipePosition = position;
		} else if (action == MotionEvent.ACTION_MOVE) {
			// A move onto another row or off any row cancels detection until the next down.
			if ((position == swipePosition) && (position != ListView.INVALID_POSITION)) {
				float x = event.getX();
				byte type = 0;
				switch (swipeMode) {
					case SWIPE_MODE_LIST_DIR_LEFT: type = SWIPE_DIRECTION_LEFT; break;
					case SWIPE_MODE_LIST_DIR_RIGHT: type = SWIPE_DIRECTION_RIGHT; break;
					case SWIPE_MODE_LIST_DIR_BOTH: case SWIPE_MODE_LIST_DIR_ALL: type = SWIPE_DIRECTION_BOTH; break;
					case SWIPE_MODE_ITEM: type = adapter.items.get(position).swipeDirection; break;
					case SWIPE_MODE_NONE:
					default: type = SWIPE_DIRECTION_NONE; break;
				}
				// The swipe starts only past minSwipeDistance in an allowed direction. With
				// distance 20, down at 100 and a move to 125 in right mode, 25 exceeds 20; the
				// anchor becomes 120 and the first swiped delta is 5.
				if (((type == SWIPE_DIRECTION_BOTH) && (Math.abs(touchDownX - x) > minSwipeDistance)) ||
						((type == SWIPE_DIRECTION_LEFT) && ((touchDownX - x) > minSwipeDistance)) || 
						((type == SWIPE_DIRECTION_RIGHT) && ((x - touchDownX) > minSwipeDistance))) {	
					if (type == SWIPE_DIRECTION_BOTH)
						touchDownX = (x < touchDownX) ? touchDownX - minSwipeDistance : touchDownX + minSwipeDistance;							
					else if (type == SWIPE_DIRECTION_LEFT)
						touchDownX -= minSwipeDistance;					
					else if (type == SWIPE_DIRECTION_RIGHT)
						touchDownX += minSwipeDistance;								
					int swipeX = (swipeMode == SWIPE_MODE_ITEM) ? (int)(x - getPaddingLeft()) : (int)x;
					PanelWrapper p = getPanel();
					// The swipebegin handler decides: false marks the position invalid so the rest
					// of the gesture is ignored.
					isSwiping = (Boolean)adapter.ba.raiseEvent(this, eventName + "_swipebegin", position, p, swipeX, (int)event.getRawX());
					if (isSwiping) {
						disallowParentIntercept();					
						velocityTracker = VelocityTracker.obtain();
						velocityTracker.addMovement(event);
						swipeStartRawX = event.getRawX();
						int deltaX = (int)(x - touchDownX);				
						adapter.ba.raiseEvent(this, eventName + "_swiped", position, p, swipeX, (int)event.getRawX(), deltaX);
					} else
						swipePosition = ListView.INVALID_POSITION;
				}							
			}   else 
				swipePosition = ListView.INVALID_POSITION;    			
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean rv = false;
		// If the activity pauses mid-swipe, the event is turned into a cancel so onTouchEvent ends
		// the swipe and raises swipecancelled.
		if (isSwiping && adapter.ba.isActivityPaused()) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
			rv = super.dispatchTouchEvent(ev);
		} else {
			// While dragging, moves and ups go to the controller and are turned into cancels so
			// the list does not scroll or click underneath. The controller reference is dropped
			// once the drag ends.
			if ((dragController != null) && dragController.dragging) {
				if (adapter.ba.isActivityPaused()) {
					dragController.finishDrag();
					dragController = null;
					ev.setAction(MotionEvent.ACTION_CANCEL);
				} else {
					if (isEnabled()) {
						int action = ev.getAction() & MotionEvent.ACTION_MASK;
						if (action == MotionEvent.ACTION_MOVE) {
							dragController.onTouchMove(ev.getX(), ev.getY());
							ev.setAction(MotionEvent.ACTION_CANCEL);
						} else if (action == MotionEvent.ACTION_UP) {
							dragController.dropItem();
							dragController = null;
							ev.setAction(MotionEvent.ACTION_CANCEL);
						} else if (action == MotionEvent.ACTION_CANCEL) {
							dragController.finishDrag();
							dragController = null;
						}
					}
				}
			}
			rv = super.dispatchTouchEvent(ev);
		}
		return rv;
	}
	
	/**
	 * Clears animations on a row and its direct children only, not deeper descendants, and only
	 * when animationCleaner is set.
	 */
	protected final void recycleView(ViewGroup parent) {
		if (!animationCleaner)
			return;
		if (parent.getAnimation() != null)
			parent.clearAnimation();
		for (int i = 0, length = parent.getChildCount(); i < length; i++) {
			View child = parent.getChildAt(i);
			if (child.getAnimation() != null)
				child.clearAnimation();
		}
	}
	
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
	}	
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		// A NullPointerException during drawing is treated like running out of memory; both raise
		// the outofmemoryerror event with true instead of crashing.
		try {
			super.dispatchDraw(canvas);
		} catch (NullPointerException npe) {
			Common.Log("DispatchDraw failed: NPE (Out of Memory)");
			adapter.ba.raiseEvent2(this, false, eventName + "_outofmemoryerror", true);
		} catch (OutOfMemoryError oome) {
			Common.Log("DispatchDraw failed: Out of Memory");
			adapter.ba.raiseEvent2(this, false, eventName + "_outofmemoryerror", true);
		}
	}
}
