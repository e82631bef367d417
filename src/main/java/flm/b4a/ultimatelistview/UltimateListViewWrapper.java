package flm.b4a.ultimatelistview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.objects.ConcreteViewWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper;
import anywheresoftware.b4a.objects.drawable.ColorDrawable;
import anywheresoftware.b4a.objects.streams.File;

import flm.b4a.cache.Cache;
import flm.b4a.ultimatelistview.ItemAdapter.ItemInfo;
import flm.b4a.ultimatelistview.ItemAdapter.LayoutDefinition;
import flm.b4a.ultimatelistview.ItemAdapter.SectionInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.NotSerializableException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * B4A wrapper of UltimateListView: layouts, sections, expandable items, swipe,
 * drag and drop, selection, asynchronous loading of images and texts with
 * a memory and disk cache, and saving of the list state.
 */
@BA.Author("Example Author")
@BA.ShortName("UltimateListView")
@BA.Version(4.00f)
@BA.ActivityObject
public class UltimateListViewWrapper 
extends AbstractViewWrapper<UltimateListView> 
implements AbsListView.OnScrollListener {
	/**
	 * Version of the class.
	 */
	public final static float VERSION = 4.0f;
	
	/**
	 * Initializes the list and its caches.
	 * DiskCacheSize is given in megabytes.
	 */
	public void Initialize (final BA ba, byte MemoryCacheSize, int DiskCacheSize, 
			String DiskCacheLocation, String EventPrefix) 
		throws IOException {
		// The prefix is lower-cased because every event sub is looked up under a lower-case name.
		innerInitialize(ba, EventPrefix.toLowerCase(BA.cul), false);
		
		getObject().setStackFromBottom(false);
		getObject().setTranscriptMode(TRANSCRIPT_DISABLED);
		getObject().setChoiceMode(SELECTION_NONE);
		
		SetStyle(ba, STYLE_DEFAULT);
		SetScrollbarStyle(SCROLLBAR_OUTSIDE_OVERLAY);
		FadingEdges(true);

		getObject().memoryCacheSize = MemoryCacheSize;
		getObject().diskCacheSize = (DiskCacheSize << 10) << 10;
		getObject().diskCacheLocation = DiskCacheLocation;
		getObject().cache = new Cache();
		getObject().cache.Initialize(ba,
				getObject().memoryCacheSize,
				getObject().diskCacheSize,
				getObject().diskCacheLocation);
		getObject().highQualityCache = false;
		getObject().numberOfAsyncLoaders = 2;
		getObject().preLoadCallback = "";
		getObject().customLoadCallback = "";
		getObject().textLoadCallback = "";
		getObject().postLoadCallback = "";
		getObject().loadingErrorCallback = "";
		getObject().swipeEnabled = false;
		getObject().isSwiping = false;
		getObject().swipeMode = SWIPE_MODE_ITEM;
		// The swipe threshold and fling limit default to the platform touch slop and maximum fling
		// velocity, already scaled for the screen.
		ViewConfiguration configuration = ViewConfiguration.get(ba.context); 
		getObject().minSwipeDistance = configuration.getScaledTouchSlop();
		getObject().maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		getObject().overscrollMaximum = Integer.MAX_VALUE;
		getObject().isOverscrolled = false;
		getObject().dragScrollSpeed = 6;
		getObject().animator = null;
		getObject().animationCleaner = false;
	}
	
	/** 
	 * Initializes the object.
	 */
	@Override
	@BA.Hide
	public void innerInitialize(final BA ba, final String eventName, final boolean keepOldObject) {
		// When a new view is created here, super receives true so it keeps that view instead of
		// replacing it.
		if (keepOldObject == false) {
			setObject(new UltimateListView(ba.context));
		}
	    super.innerInitialize(ba, eventName, true);
		
		getObject().eventName = eventName;
		
		getObject().adapter.ba = ba;
		getObject().adapter.listView = getObject();
		getObject().adapter.eventName = eventName;
		getObject().adapter.selectWithClick = true;
		// This wrapper is the scroll listener; its state changes start and stop the loaders.
		getObject().setOnScrollListener(this);
		getObject().hasOverscrolledEvent = ba.subExists(eventName + "_overscrolled");
		getObject().hasTouchEvent = ba.subExists(eventName + "_touch");

		// The handler below runs on the thread that called this method and is the only place where
		// loader results touch views. Message code 1234 carries an image result and 5678 a text
		// result. Their "TS" data entry holds the timestamp the request had when its loader task
		// was built.
		final UltimateListViewWrapper self = this;
		getObject().loaderHandler = new Handler() {
		    @Override
		    public final void handleMessage(Message msg) {
		    	// While the activity is paused, no result is applied. The loaders are stopped
		    	// instead, which also removes every queued 1234 and 5678 message.
		    	if (self.getAdapter().ba.isActivityPaused()) {
		    		if (getObject().loaderExecutor != null) {
		    			StopAsyncLoading();
		    		}
		    	}
		    	else {
			    	try {
				    	if (msg.what == 1234) {
					    	AsyncImageView imgView = (AsyncImageView) msg.obj;
					    	UltimateListView.ImageInfo info =
					    		getObject().pendingImages.get(imgView);
					    	
					    	// A missing entry means the view has no pending request, so the
					    	// message is dropped. A pending entry whose timestamp is newer than
					    	// the message's "TS", or a view whose tag now names another ID because
					    	// its row was recycled, belongs to a newer request. The entry is then
					    	// left pending for that request's own result.
					    	if (info == null) {
					    		getObject().pendingImages.remove(imgView);
					    	}
					    	else if (info.timestamp > msg.getData().getLong("TS") ||
					    			tagMatches(imgView.getTag(), info.imageId) == false) {
					    	}
					    	else {
					    		// A null bitmap means the load failed or a callback returned
					    		// nothing. The view is cleared first so it does not keep the image
					    		// of a recycled row. The error callback then receives the ID and
					    		// view size and may return a replacement.
					    		if (info.bitmap == null) {
			    					imgView.setImage(null, 0);
						    		if (hasEvent(getObject().loadingErrorCallback)) {
					    				BitmapWrapper btmWrapper = (BitmapWrapper) 
					    						raiseEventForResult(getObject().loadingErrorCallback, new Object[] {
					    							info.imageId, imgView.getWidth(), imgView.getHeight()
					    						});
						    			// The error callback can return an uninitialized wrapper
						    			// to leave the view empty.
						    			if (btmWrapper.IsInitialized()) {
						    				imgView.setImage(btmWrapper.getObject(), info.gravity);
						    			}
					    			}
					    		}
					    		else {
					    			imgView.setImage(info.bitmap, info.gravity);
					    		}
					    		
					    		getObject().pendingImages.remove(imgView);
					    	}
			    		}
				    	else if (msg.what == 5678) {
					    	TextView txtView = (TextView) msg.obj;
					    	UltimateListView.TextInfo info =
					    		getObject().pendingTexts.get(txtView);
					    	
					    	if (info == null) {
					    		getObject().pendingTexts.remove(txtView);
					    	}
					    	else if (info.timestamp > msg.getData().getLong("TS") ||
					    			tagMatches(txtView.getTag(), info.textId) == false) {
					    	}
					    	else {
					    		// A null text means the load failed; the view is emptied rather
					    		// than left with the text of a recycled row.
					    		if (info.text == null) {
					    			txtView.setText("");
					    		}
					    		else {
					    			txtView.setText(info.text);
					    		}
					    		
					    		getObject().pendingTexts.remove(txtView);
					    	}
			    		}
						}
			    	catch (OutOfMemoryError e) {
			    		// An OutOfMemoryError while applying a result is turned into the
			    		// EventPrefix_OutOfMemoryError event instead of escaping the handler.
			    		String eventName = getObject().eventName + "_outofmemoryerror";
			    		raiseEventForResult(eventName, new Object[] {});
			    	}
			    	catch (Exception e) {
			    		// Other failures are only logged, so one bad result does not keep later
			    		// messages from being handled.
			    		Common.Log("AsyncLoad failed: " + e.toString());
			    	}
		    	}
		    }
		};
		getObject().hasCleanerEvent = ba.subExists(eventName + "_cleaner");
		// Recycled rows go back to UltimateListView. When EventPrefix_Cleaner exists, the row is
		// also reported with the name of the layout whose id equals the row's tag, or "" when none
		// does.
		getObject().setRecyclerListener(new AbsListView.RecyclerListener ( ) {
	        @Override
			public final void onMovedToScrapHeap(View view) {
		        getObject().recycleView((ViewGroup) view); 
	        	
	        	if (getObject().hasCleanerEvent) {
	        		String layoutName = "";
	        		
	        		for (String key : self.getAdapter().layouts.keySet()) {
	        			LayoutDefinition layoutDef = 
	        					self.getAdapter().layouts.get(key);
	        			if (view.getTag().equals(layoutDef.id)) {
	        				layoutName = key;
	        				break;
	        			}
	        		}
	        		
	        		PanelWrapper panel = new PanelWrapper();
	        		panel.setObject((ViewGroup) view);
	        		self.getAdapter().ba.raiseEvent(
						this, eventName + "_cleaner",
	        			panel, layoutName
	        		);
	        	}
		    }
		});
	}
	
	private ItemAdapter getAdapter() {
		return getObject().adapter;
	}
	
	/**
	 * Returns false until the adapter has a BA, so no event is raised before initialization.
	 */
	private boolean hasEvent(String eventName) {
		if (getAdapter().ba == null)
			return false;
		else
			return getAdapter().ba.subExists(eventName);
	}
	
	/**
	 * UI-thread variant of fireEvent; both prefix the name with EventPrefix and do nothing when
	 * the sub is missing.
	 */
	private void fireEventFromUi(String eventName, Object[] params) {
		if (hasEvent(getObject().eventName + eventName) == true) {
			getAdapter().ba.raiseEventFromUI(
					getObject(),
					getObject().eventName + eventName, params
			);
		}
	}
	
	/**
	 * TRUE enables the container and changes the view for all visible items,
	 * FALSE disables the container and changes the view for all visible items.
	 */
	@Override
	public void setEnabled(boolean Enabled) {
		int firstIndex;
		View convertView;
		super.setEnabled(Enabled);
		
		firstIndex = GetFirstVisiblePosition();
		// Visible rows are rebound in place so they show the new state; child i is list position
		// firstIndex + i.
		for (int i=0; i<getObject().getChildCount(); i++) {
			convertView = getObject().getChildAt(i);
			getAdapter().getView(i+firstIndex, convertView, null);
		}
	}
	
	/**
	 * Associates the given name to a layout built by LayoutCallback
	 * and filled by ContentCallback. Does nothing if the name is already used.
	 */
	public void AddLayout (String Name, String LayoutCallback, String ContentCallback, 
			int Height, boolean IsSelectable) {
		// Layout names are stored upper-case, so every lookup is case-insensitive. An existing
		// name keeps its first definition; ReplaceLayout changes it.
		Name = Name.toUpperCase();
		if (getAdapter().layouts.containsKey(Name) == false) {
			// A plain layout is stored as a row of one cell with no cell widths.
			getAdapter().layouts.put(
					Name,
					getAdapter().newLayout(LayoutCallback, ContentCallback, Height,
							(byte) 1, null, 0, 0, IsSelectable));
		}
	}
	
	/**
	 * Associates the given name to a row layout made of cells.
	 * Does nothing if the name is already used.
	 */
	public void AddRowLayout (String Name, String LayoutCallback, String ContentCallback,
			int Height, byte NbOfCells, int[] CellWidths, int DividerWidth, 
			int BackgroundColor, boolean IsSelectable) {
		Name = Name.toUpperCase();
		if (getAdapter().layouts.containsKey(Name) == false) {
			getAdapter().layouts.put(
					Name,
					getAdapter().newLayout(LayoutCallback, ContentCallback, Height,
							NbOfCells, CellWidths, DividerWidth, 
							BackgroundColor, IsSelectable));
		}
	}
	
	/**
	 * Replaces the definition of the layout if it exists.
	 * 
	 * @return True if the layout existed, False if not (the layout was not replaced).
	 */
	public boolean ReplaceLayout (String Name, String LayoutCallback, String ContentCallback,
			int Height, boolean IsSelectable) {
		Name = Name.toUpperCase();
		boolean found;
		if (getAdapter().layouts.containsKey(Name) == false) {
			Common.Log("Layout not found: \"" + Name + "\"");
			found = false;
		}
		else {
			getAdapter().layouts.put(
					Name,
					getAdapter().newLayout(LayoutCallback, ContentCallback, Height,
							(byte) 1, null, 0, 0, IsSelectable));
			// Visible rows are rebuilt with the new definition.
			getAdapter().notifyDataSetChanged();
			found = true;
		}
		return found;
	}
	
	/**
	 * Replaces the definition of the row layout if it exists.
	 * 
	 * @return True if the layout existed, False if not (the layout was not replaced).
	 */
	public boolean ReplaceRowLayout (String Name, String LayoutCallback, String ContentCallback, 
			int Height, byte NbOfCells, int[] CellWidths, int DividerWidth, 
			int BackgroundColor, boolean IsSelectable) {
		Name = Name.toUpperCase();
		boolean found;
		if (getAdapter().layouts.containsKey(Name) == false) {
			Common.Log("Layout not found: \"" + Name + "\"");
			found = false;
		}
		else {
			getAdapter().layouts.put(
					Name,
					getAdapter().newLayout(LayoutCallback, ContentCallback, Height,
							NbOfCells, CellWidths, DividerWidth, 
							BackgroundColor, IsSelectable));
			getAdapter().notifyDataSetChanged();
			found = true;
		}
		return found;
	}
	
	/**
	 * Returns whether the given layout name has already been used.
	 */
	public boolean LayoutExists (String Name) {
		return getAdapter().layouts.containsKey(Name.toUpperCase());
	}
	
	/**
	 * Removes a layout. Returns TRUE if the layout is no more present.
	 */
	public boolean RemoveLayout (String Name) {
		Name = Name.toUpperCase();
		if (getAdapter().layouts.containsKey(Name)) {
			getAdapter().layouts.remove(Name);
			getAdapter().notifyDataSetChanged();
		}
		// Also true when the name was never defined.
		return getAdapter().layouts.containsKey(Name) == false;
	}
	
	/**
	 * Return the number of defined layouts.
	 */
	public int NumberOfLayouts () {
		return getAdapter().layouts.size();
	}
	
	/**
	 * Replaces the layout of the given item position.
	 */
	public boolean ReplaceItemLayoutAt (String NewLayoutName, int Position) {
		if (Position < 0 || Position >= NumberOfItems()) {
			Common.Log("Invalid position: " + Position);
			return false;
		}
		
		NewLayoutName = NewLayoutName.toUpperCase(BA.cul);
		if (getAdapter().layouts.containsKey(NewLayoutName) == false) {
			Common.Log("Layout not found: \"" + NewLayoutName + "\"");
			return false;
		}
		else {
			// The animator sees the target before the model changes and is told again after it.
			// Every add, insert, change and remove keeps this order: beforeChange, mutate items,
			// afterChange, notifyDataSetChanged.
			animateChangeAt(ANIMATION_CHANGE, Position);
			ItemInfo item = getAdapter().items.get(Position);
			item.layoutName = NewLayoutName;
			animateChange(ANIMATION_CHANGE);
			getAdapter().notifyDataSetChanged();
			return true;
		}
	}
	
	/**
	 * Returns the layout name associated to the item at the given position.
	 */
	public String GetItemLayoutName (int Position) {
		if (Position < 0 || Position >= NumberOfItems()) {
			Common.Log("Invalid position: " + Position);
			return "";	
		}
		
		ItemInfo item = getAdapter().items.get(Position);
		return item.layoutName;
	}
	
	/**
	 * Returns a Map of the layout properties (Height, NbOfCells, CellWidths, IsSelectable).
	 */
	@SuppressWarnings("boxing")
	public Map GetLayoutProperties (String Name) {
		Name = Name.toUpperCase();
		if (getAdapter().layouts.containsKey(Name) == false) {
			Common.Log("Layout not found: \"" + Name + "\"");
			return null;	
		}
		else {
			Map layoutProps = new Map();
			layoutProps.Initialize();
			
			final LayoutDefinition layoutDef =
					getAdapter().layouts.get(Name);
			layoutProps.Put("height", layoutDef.height);
			layoutProps.Put("nbofcells", layoutDef.nbOfCells);
			layoutProps.Put("cellwidths", layoutDef.cellWidths);
			layoutProps.Put("isselectable", layoutDef.isSelectable);
			return layoutProps;	
		}
	}
	
	/**
	 * Remove all layouts.
	 */
	public void ClearAllLayouts () {
		getAdapter().layouts.clear();
	}
	
	/**
	 * Adds a new item with the given layout and ID at the end of the list.
	 */
	public boolean AddItem (String LayoutName, long ID) {
		if (getAdapter().layouts.containsKey(LayoutName.toUpperCase(BA.cul)) == false) {
			Common.Log("Layout not found: \"" + LayoutName + "\"");
			return false;
		}
		
		// -1 as target: the item is appended, not placed at a chosen position.
		animateChangeAt(ANIMATION_ADD, -1);
		ItemInfo item = ItemAdapter.newItem(LayoutName, ID);
		getAdapter().items.add(item);
		animateChange(ANIMATION_ADD);
		getAdapter().notifyDataSetChanged();
		return true;
	}
	
	/**
	 * Adds a number of items to the list, with consecutive IDs
	 * starting at FirstID.
	 */
	@SuppressWarnings("boxing")
	public boolean BulkAddItems (int Qty, String LayoutName, int FirstID) {
		if (getAdapter().layouts.containsKey(LayoutName.toUpperCase(BA.cul)) == false) {
			Common.Log("Layout not found: \"" + LayoutName + "\"");
			return false;
		}
		
		animateChangeAt(ANIMATION_ADD, -1);
		for (int i=0; i<Qty; i++) {
			ItemInfo item = ItemAdapter.newItem(LayoutName, FirstID+i);
			getAdapter().items.add(item);
		}
		animateChange(ANIMATION_ADD);
		getAdapter().notifyDataSetChanged();
		return true;
	}
	
	/**
	 * Inserts a new item at the given position.
	 */
	public boolean InsertItemAt (String LayoutName, long ID, int Position) {
		if (getAdapter().layouts.containsKey(LayoutName.toUpperCase(BA.cul)) == false) {
			Common.Log("Layout not found: \"" + LayoutName + "\"");
			return false;
		}
		
		animateChangeAt(ANIMATION_INSERT, Position);
		ItemInfo item = ItemAdapter.newItem(LayoutName, ID);
		getAdapter().items.add(Position, item);
		animateChange(ANIMATION_INSERT);
		getAdapter().notifyDataSetChanged();
		return true;
	}
	
	/**
	 * Remove the item at the requested position.
	 */
	@SuppressWarnings("boxing")
	public boolean RemoveItemAt (int Position) {
		if (Position < 0 || Position >= NumberOfItems())
			return false;
		
		animateChangeAt(ANIMATION_REMOVE, Position);
		// Children are collapsed first; they sit below Position, so the item at Position is
		// unchanged afterwards.
		CollapseChildren(GetItemID(Position));
		ItemInfo item = getAdapter().items.get(Position);
		// A header or footer item clears its section's flag and sets that ID to -1; any other item
		// is dropped from itemIDs.
		if (item.sectionID >= 0) {
			SectionInfo section = getAdapter().getSection(item.sectionID);
			if (section.hasHeader == true && item.id == section.headerID) {
				// Remove header
				section.headerID = -1;
				section.hasHeader = false;
			}
			else if (section.hasFooter == true && item.id == section.footerID) {
				// Remove footer
				section.footerID = -1;
				section.hasFooter = false;
			}
			else {
				// item.id is a long, so this removes the ID by value, not by index.
				section.itemIDs.remove(item.id);
			}
		}
		getAdapter().items.remove(Position);
		animateChange(ANIMATION_REMOVE);
		getAdapter().notifyDataSetChanged();
		return true;
	}
	
	/**
	 * Moves an item's position.
	 * This method calls "RemoveItemAt" and "InsertItemAt" (or "InsertItemInSection").
	 */
	@SuppressWarnings("boxing")
	public boolean MoveItem (int StartPosition, int EndPosition) {
		if (StartPosition < 0 || StartPosition >= NumberOfItems()) {
			Common.Log("Invalid StartPosition: " + StartPosition);
			return false;
		}
		if (EndPosition < 0 || EndPosition >= NumberOfItems()) {
			Common.Log("Invalid EndPosition: " + EndPosition);
			return false;
		}
		
		ItemInfo oldItem = getAdapter().items.get(StartPosition);
		
		// An item in a section can only move inside that section; a target in another section, or
		// outside any section, refuses the move with -1.
		if (oldItem.sectionID >= 0) {
			ItemInfo endItem = getAdapter().items.get(EndPosition);
			if (endItem.sectionID != oldItem.sectionID) {
				// Outside of section
				EndPosition = -1;
			}
			else if (endItem.sectionID >= 0) {
				SectionInfo section = getAdapter().getSection(endItem.sectionID);
				boolean onHeader = false;
				// The section header cannot move, and dropping on it moves the target to the row
				// after it, capped at the last position. A drop on the footer moves the target to
				// the row before it. onHeader keeps the footer checks from undoing a header
				// adjustment.
				if (section.hasHeader == true) {
					if (section.headerID == oldItem.id) {
						// Can not drop on old section header
						EndPosition = -1;
						onHeader = true;
					}
					else if (section.headerID == endItem.id) {
						// Affect next item
						EndPosition = Math.min(EndPosition+1, NumberOfItems()-1);
						onHeader = true;
					}
				}
				if (section.hasFooter == true && onHeader == false) {
					if (section.footerID == oldItem.id) {
						// Can not drop on old section footer
						EndPosition = -1;
					}
					else if (section.footerID == endItem.id) {
						// Affect previous item
						EndPosition = Math.max(0, EndPosition-1);
					}
				}
			}
		}
		
		// A move to the same place reports success and a refused move reports failure. In both
		// cases the drag controller's target is reset to the start position.
		if (StartPosition == EndPosition || EndPosition == -1) {
			if (getObject().dragController != null) {
				getObject().dragController.targetPosition = StartPosition;
			}
			return EndPosition != -1;
		}
		else {
			final long ID = oldItem.id;
			final String layoutName = oldItem.layoutName;
			
			// A move is a removal followed by an insertion, so EndPosition is applied to the list
			// without the moved item. For example, moving 2 to 5 removes row 2, then inserts at 5,
			// so the item ends at row 5.
			final String sectionName = GetItemSectionName(StartPosition);
			boolean success = RemoveItemAt(StartPosition);
			if (success == false) return false;
			
			if (oldItem.sectionID >= 0) {
				// A section insert takes an index relative to the section's first item. The
				// section's position, plus one when a header occupies it, is subtracted. For
				// example, with the header at 10 and a target of 13, the relative index is 2.
				SectionInfo section = getAdapter().sections.get(sectionName);
				int sectionPos = sectionPosition(section);
				
				success = InsertItemInSection(ID, sectionName,
						Math.max(0,
								EndPosition - (section.hasHeader ? sectionPos+1 : sectionPos)));
			}
			else {
				success = InsertItemAt(layoutName, ID, EndPosition);
			}
			if (success == false) return false;

			if (getObject().dragController != null) {
				getObject().dragController.targetPosition = EndPosition;
			}
			// Copy item properties.
			ItemInfo newItem = getAdapter().items.get(EndPosition);
			// The insertion created a new item, so the hierarchy data is carried over; the child
			// list is shared, not copied. RemoveItemAt already collapsed oldItem, so expanded is
			// copied as false and its child rows are gone.
			newItem.childrenIDs = oldItem.childrenIDs;
			newItem.childrenLayoutName = oldItem.childrenLayoutName;
			newItem.expanded = oldItem.expanded;
			newItem.parentID = oldItem.parentID;
			newItem.swipeDirection = oldItem.swipeDirection;
			
			return true;
		}
	}
	
	/**
	 * Returns the number of items.
	 */
	public int NumberOfItems () {
		return getAdapter().items.size();
	}
	
	/**
	 * Returns the item ID at the requested position.
	 */
	public long GetItemID (int Position) {
		if (Position < 0 || Position >= NumberOfItems()) {
			Common.Log("Invalid position: " + Position);	
			return -1;
		}		
		return getAdapter().items.get(Position).id;
	}
	
	/**
	 * Returns the position of the item with the given ID.
	 * Returns -1 if the ID is not found.
	 * Visible items are searched first.
	 * 
	 * @param OnlyInVisibleItems If true, only the visible items are searched.
	 */
	@SuppressWarnings("boxing")
	public int GetPositionForID (long ID, boolean OnlyInVisibleItems) {
		int listPos;
		
		// With no items, GetFirstVisiblePosition returns -1 and the loop would read index -1.
		if (NumberOfItems() == 0) {
			return -1;
		}
		
		// The visible range is scanned first, then the positions before it, then those after it;
		// each position is checked once.
		listPos = GetFirstVisiblePosition();
		for (int p=listPos; p<=GetLastVisiblePosition(); p++) {
			if (getAdapter().items.get(p).id == ID) {
				return p;
			}
		}
		if (OnlyInVisibleItems == true) {
			return -1;
		}
		for (int p=0; p<GetFirstVisiblePosition(); p++) {
			if (getAdapter().items.get(p).id == ID) {
				return p;
			}
		}
		for (int p=GetLastVisiblePosition()+1; p<getAdapter().items.size(); p++) {
			if (getAdapter().items.get(p).id == ID) {
				return p;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the first visible position in the list.
	 */
	public int GetFirstVisiblePosition () {
		// Clamped to items.size()-1, so the result is -1 for an empty list.
		return Math.min(getAdapter().items.size()-1, getObject().getFirstVisiblePosition());
	}
	
	/**
	 * Returns the last visible position in the list.
	 */
	public int GetLastVisiblePosition () {
		return Math.min(getAdapter().items.size()-1, getObject().getLastVisiblePosition());
	}
	
	/**
	 * Returns the top y value relative to the parent for the specified child.
	 */
	@SuppressWarnings("boxing")
	public int GetVisibleTop (int Index) {
		// Index counts the child rows on screen, 0 being the first visible one, not list
		// positions.
		View v = getObject().getChildAt(Index);
		if (v == null) {
			throw new IndexOutOfBoundsException();
		}
		else {
			return v.getTop();
		}
	}
	
	/**
	 * Returns the ID of the visible item where the view belongs to.
	 */
	@SuppressWarnings("boxing")
	public long FindIDInVisibleItems (View Sender) {
		// A view outside the list has an invalid position; GetItemID then logs it and returns -1.
		return GetItemID(getObject().getPositionOfView(Sender));
	}
	
	/**
	 * Ensures that the specified position is visible, fully if possible,
	 * at the first position otherwise.
	 */
	public void EnsureVisibility (int Position) {
		if (Position < 0 || Position >= NumberOfItems()) {
			Common.Log("Invalid position: " + Position);	
			return;
		}		
		
		// Pending UI messages run first so the visible range read next is current.
		Common.DoEvents();
		
		int firstVisible = GetFirstVisiblePosition();
		int lastVisible = GetLastVisiblePosition();
		int innerHeight;
		
		// The first visible row is treated as possibly cut off and jumped to. The last visible row
		// is placed so its bottom meets the inner bottom edge: top equals inner height minus
		// layout height, at least 0. For example, an 800 px inner height and a 120 px layout give
		// 680.
		if (Position <= firstVisible || Position > lastVisible)
			// Requested position before or after indexes, 
			// jump to its position at first place
			JumpTo(Position, false);
		else {
			if (Position != lastVisible)
				// View is already completely visible
				return;
			
			ItemInfo item = getAdapter().items.get(Position);
			if (getAdapter().layouts.containsKey(item.layoutName) == false) {
				Common.Log("Layout not found: \"" + item.layoutName + "\"");
				return;
			}
			final LayoutDefinition layoutDef = getAdapter().layouts.get(item.layoutName);
			innerHeight = getHeight() - getObject().getPaddingTop() - getObject().getPaddingBottom();
			getObject().setSelectionFromTop(Position, Math.max(0, innerHeight - layoutDef.height));
		}
	}
	
	/**
	 * Updates the list by refreshing individual items.
	 */
	public void RefreshContent () {
		getAdapter().notifyDataSetChanged();
	}
	
	/**
	 * Clears the selection, the items and the memory cache, if enabled.
	 */
	public void ClearContent (BA ba) throws Exception {
		// The selection is cleared before the items so no selected ID outlives its row.
		getAdapter().clearSelection();
		getAdapter().items.clear();
		// The sections stay defined, emptied of their header, items and footer.
		for (SectionInfo section : getAdapter().sections.values()) {
			section.init();
			section.hasHeader = false;
			section.hasFooter = false;
		}
		if (hasMemoryCache()) {
			getObject().cache.ClearMemoryCache(ba);
		}
		getAdapter().notifyDataSetChanged();
	}
	
	/**
	 * Adds a section to the list. The header and footer layout names may be empty.
	 * Layouts must be defined already.
	 */
	public boolean AddSection (String SectionName, 
			String HeaderLayoutName, String ItemLayoutName, String FooterLayoutName) {
		// Section names are trimmed but keep their case, unlike layout names. Header and footer
		// layouts may be empty; the item layout is required. A name already in use is overwritten
		// in the map.
		SectionName = SectionName.trim();
		if (SectionName.equals("")) {
			Common.Log("Empty section name");
			return false;
		}
		
		HeaderLayoutName = HeaderLayoutName.trim().toUpperCase(BA.cul);
		if (HeaderLayoutName.equals("")) {
		}
		else if (getAdapter().layouts.containsKey(HeaderLayoutName) == false) {
			Common.Log("Header layout not found: \"" + HeaderLayoutName + "\"");
			return false;
		}
		
		ItemLayoutName = ItemLayoutName.trim().toUpperCase(BA.cul);
		if (ItemLayoutName.equals("")) {
			Common.Log("Empty layout name for items");
			return false;
		}
		else if (getAdapter().layouts.containsKey(ItemLayoutName) == false) {
			Common.Log("Item layout not found: \"" + ItemLayoutName + "\"");
			return false;
		}
		
		FooterLayoutName = FooterLayoutName.trim().toUpperCase(BA.cul);
		if (FooterLayoutName.equals("")) {
		}
		else if (getAdapter().layouts.containsKey(FooterLayoutName) == false) {
			Common.Log("Footer layout not found: \"" + FooterLayoutName + "\"");
			return false;
		}
		
		SectionInfo section = getAdapter().newSection(HeaderLayoutName, ItemLayoutName, FooterLayoutName);
		getAdapter().sections.put(SectionName, section);
		return true;
	}
	
	private int sectionHeaderPosition (SectionInfo section) {
		return section.hasHeader ? GetPositionForID(section.headerID, false) : -1;
	}
	
	@SuppressWarnings("boxing")
	protected final int sectionFirstItemPosition (SectionInfo section) {
		// The first element of itemIDs is taken as the section's first row. Inserts keep itemIDs
		// in the same order as the rows.
		return section.itemIDs.size() > 0 ? GetPositionForID(section.itemIDs.get(0), false) : -1;
	}
	
	private int sectionFooterPosition (SectionInfo section) {
		return section.hasFooter ? GetPositionForID(section.footerID, false) : -1;
	}
	
	// First position of the section: header, else first item, else footer, else -1.
	private int sectionPosition (SectionInfo section) {
		return section.hasHeader ? sectionHeaderPosition(section) :
					section.itemIDs.size() > 0 ? sectionFirstItemPosition(section) :
						section.hasFooter ? sectionFooterPosition(section) :
							-1;
	}
	
	/**
	 * Returns the header item position of the given section.
	 * 
	 * @return -1 if the section is not found or has no header
	 */
	@SuppressWarnings("boxing")
	public int GetHeaderPositionOfSection (String SectionName) {
		SectionName = SectionName.trim();
		if (getAdapter().sections.containsKey(SectionName) == false) {
			Common.Log("Section not found: \"" + SectionName + "\"");
			return -1;
		}
		
		SectionInfo section = getAdapter().sections.get(SectionName);
		return sectionHeaderPosition(section);
	}
	
	/**
	 * Returns the position of the first item of the given section.
	 * 
	 * @return -1 if the section is not found or no item is bound to it
	 */
	@SuppressWarnings("boxing")
	public int GetFirstItemPositionOfSection (String SectionName) {
		SectionName = SectionName.trim();
		if (getAdapter().sections.containsKey(SectionName) == false) {
			Common.Log("Section not found: \"" + SectionName + "\"");
			return -1;
		}
		
		SectionInfo section = getAdapter().sections.get(SectionName);
		return sectionFirstItemPosition(section);
	}
	
	/**
	 * Returns the footer item position of the given section.
	 * 
	 * @return -1 if the section is not found or has no footer
	 */
	@SuppressWarnings("boxing")
	public int GetFooterPositionOfSection (String SectionName) {
		SectionName = SectionName.trim();
		if (getAdapter().sections.containsKey(SectionName) == false) {
			Common.Log("Section not found: \"" + SectionName + "\"");
			return -1;
		}
		
		SectionInfo section = getAdapter().sections.get(SectionName);
		return sectionFooterPosition(section);
	}
	
	/**
	 * Inserts the given item ID at the given index, relatively 
	 * to the positions of items in the given section
	 * (0 is the first item after the header).
	 */
	public boolean InsertItemInSection (long ID, 
			String SectionName, int RelativeIndex) {
		if (RelativeIndex < 0) {
			Common.Log("Relative index cannot be < 0");
			return false;
		}
		SectionName = SectionName.trim();
		if (getAdapter().sections.containsKey(SectionName) == false) {
			Common.Log("Section not found: \"" + SectionName + "\"");
			return false;
		}
		
		SectionInfo section = getAdapter().sections.get(SectionName);
		if (RelativeIndex > section.itemIDs.size()) {
			Common.Log("Relative index cannot be > number of items in section");
			return false;
		}
		// An empty section takes it after its header, else before its footer, else at the end.
		int pos = section.hasHeader ? sectionHeaderPosition(section) + 1 : section.hasFooter ? sectionFooterPosition(section) : NumberOfItems();
		if (section.itemIDs.size() > 0) {
			// The row position and the index in itemIDs are offset by the same RelativeIndex,
			// which keeps both in the same order.
			pos = sectionFirstItemPosition(section) + RelativeIndex;
		}
		
		animateChangeAt(ANIMATION_INSERT, pos);
		ItemInfo item = ItemAdapter.newItem(section.itemLayout, ID);
		item.sectionID = section.id;
		section.itemIDs.add(RelativeIndex, ID);
		getAdapter().items.add(pos, item);
		animateChange(ANIMATION_INSERT);
		getAdapter().notifyDataSetChanged();
		return true;
	}
	
	/**
	 * Adds the given item ID to the end of the given section.
	 */
	@SuppressWarnings("boxing")
	public boolean AddItemToSection (long ID, String SectionName) {
		SectionName = SectionName.trim();
		if (getAdapter().sections.containsKey(SectionName) == false) {
			Common.Log("Section not found: \"" + SectionName + "\"");
			return false;
		}
		
		SectionInfo section = getAdapter().sections.get(SectionName);
		// The new row goes after the last item. With no items it goes right after the header. With
		// only a footer it goes at the footer's position so the footer stays last. A section with
		// nothing goes at the end of the list. For example, a first item at 4 and 3 items give 7.
		int pos = NumberOfItems();  // -> add at end
		if (section.itemIDs.size() > 0) {
			pos = sectionFirstItemPosition(section) + section.itemIDs.size();
		}
		else if (section.hasHeader == true) {
			pos = sectionHeaderPosition(section) + 1;
		}
		else if (section.hasFooter == true) {
			pos = sectionFooterPosition(section);
		}
		
		animateChangeAt(ANIMATION_ADD, pos);
		ItemInfo item = ItemAdapter.newItem(section.itemLayout, ID);
		item.sectionID = section.id;
		section.itemIDs.add(ID);
		getAdapter().items.add(pos, item);
		animateChange(ANIMATION_ADD);
		getAdapter().notifyDataSetChanged();
		return true;
	}
	
	/**
	 * Adds multiple items to the end of the given section.
	 */
	@SuppressWarnings("boxing")
	public boolean BulkAddItemsToSection (String SectionName,
			int Qty, long FirstID) {
		SectionName = SectionName.trim();
		if (getAdapter().sections.containsKey(SectionName) == false) {
			Common.Log("Section not found: \"" + SectionName + "\"");
			return false;
		}
		
		SectionInfo section = getAdapter().sections.get(SectionName);
		int pos = NumberOfItems();  // -> add at end
		if (section.itemIDs.size() > 0) {
			pos = sectionFirstItemPosition(section) + section.itemIDs.size();
		}
		else if (section.hasHeader == true) {
			pos = sectionHeaderPosition(section) + 1;
		}
		else if (section.hasFooter == true) {
			pos = sectionFooterPosition(section);
		}

		// -1 as target for a bulk add; the rows take consecutive positions pos, pos+1, and so on.
		animateChangeAt(ANIMATION_ADD, -1);
		for (int i=0; i<Qty; i++) {
			ItemInfo item = ItemAdapter.newItem(section.itemLayout, FirstID+i);
			item.sectionID = section.id;
			section.itemIDs.add(FirstID+i);
			getAdapter().items.add(pos+i, item);
		}
		animateChange(ANIMATION_ADD);
		getAdapter().notifyDataSetChanged();
		return true;
	}
	
	/**
	 * Returns the header item ID of the given section.
	 * 
	 * @return -1 if the section is not found or has no header
	 */
	public long GetSectionHeaderID (String SectionName) {
		SectionName = SectionName.trim();
		if (getAdapter().sections.containsKey(SectionName) == false) {
			Common.Log("Section not found: \"" + SectionName + "\"");
			return -1;
		}
		
		SectionInfo section = getAdapter().sections.get(SectionName);
		return section.headerID;
	}
	
	/**
	 * Adds a header item to the specified section.
	 * 
	 * If the section has a header already, its ID is replaced with
	 * the new provided one.
	 * 
	 * @return if false, the section is not found
	 */
	@SuppressWarnings("boxing")
	public boolean SetSectionHeader (long ID, String SectionName) {
		SectionName = SectionName.trim();
		if (getAdapter().sections.containsKey(SectionName) == false) {
			Common.Log("Section not found: \"" + SectionName + "\"");
			return false;
		}
		
		SectionInfo section = getAdapter().sections.get(SectionName);
		// An existing header keeps its row; only its ID changes, both in the section and in the
		// row.
		if (section.hasHeader) {
			ItemInfo list_item = getAdapter().items.get(
					GetHeaderPositionOfSection(SectionName)
				);
			section.headerID = ID;
			list_item.id = ID;
		}
		else {
			// A new header goes before the first item, or before the footer, else at the end of
			// the list.
			int pos = NumberOfItems();  // -> add at end
			if (section.itemIDs.size() > 0) {
				pos = sectionFirstItemPosition(section);
			}
			else if (section.hasFooter == true) {
				pos = sectionFooterPosition(section);
			}
			
			animateChangeAt(ANIMATION_ADD, pos);
			ItemInfo item = ItemAdapter.newItem(section.headerLayout, ID);
			item.sectionID = section.id;
			section.headerID = ID;
			section.hasHeader = true;
			getAdapter().items.add(pos, item);
			animateChange(ANIMATION_ADD);
		}
		getAdapter().notifyDataSetChanged();
		return true;
	}
	
	/**
	 * Returns the footer item ID of the given section.
	 * 
	 * @return -1 if the section is not found or has no footer
	 */
	public long GetSectionFooterID (String SectionName) {
		SectionName = SectionName.trim();
		if (getAdapter().sections.containsKey(SectionName) == false) {
			Common.Log("Section not found: \"" + SectionName + "\"");
			return -1;
		}
		
		SectionInfo section = getAdapter().sections.get(SectionName);
		return section.footerID;
	}
	
	/**
	 * Adds a footer item to the specified section.
	 * 
	 * If the section has a footer already, its ID is replaced with
	 * the new provided one.
	 * 
	 * @return if false, the section is not found
	 */
	@SuppressWarnings("boxing")
	public boolean SetSectionFooter (long ID, String SectionName) {
		SectionName = SectionName.trim();
		if (getAdapter().sections.containsKey(SectionName) == false) {
			Common.Log("Section not found: \"" + SectionName + "\"");
			return false;
		}
		
		SectionInfo section = getAdapter().sections.get(SectionName);
		if (section.hasFooter) {
			ItemInfo list_item = getAdapter().items.get(
					GetFooterPositionOfSection(SectionName)
				);
			section.footerID = ID;
			list_item.id = ID;
		}
		else {
			// A new footer goes after the last item, or right after the header, else at the end of
			// the list.
			int pos = NumberOfItems();  // -> add at end
			if (section.itemIDs.size() > 0) {
				pos = sectionFirstItemPosition(section) + section.itemIDs.size();
			}
			else if (section.hasHeader == true) {
				pos = sectionHeaderPosition(section) + 1;
			}
			
			animateChangeAt(ANIMATION_ADD, pos);
			ItemInfo item = ItemAdapter.newItem(section.footerLayout, ID);
			item.sectionID = section.id;
			section.footerID = ID;
			section.hasFooter = true;
			getAdapter().items.add(pos, item);
			animateChange(ANIMATION_ADD);
		}
		getAdapter().notifyDataSetChanged();
		return true;
	}
	
	/**
	 * Returns the number of items in the given section,
	 * header and footer excluded.
	 * 
	 * @return -1 if the section is not found
	 */
	@SuppressWarnings("boxing")
	public int NumberOfItemsInSection (String SectionName) {
		SectionName = SectionName.trim();
		if (getAdapter().sections.containsKey(SectionName) == false) {
			Common.Log("Section not found: \"" + SectionName + "\"");
			return -1;
		}
		
		SectionInfo section = getAdapter().sections.get(SectionName);
		return section.itemIDs.size();
	}
	
	/**
	 * Returns the number of defined sections.
	 */
	public int NumberOfSections () {
		return getAdapter().sections.size();
	}
	
	/**
	 * Tells whether the given section has a header.
	 * 
	 * @return False if the section is not found
	 */
	public boolean SectionHasHeader (String SectionName) {
		SectionName = SectionName.trim();
		if (getAdapter().sections.containsKey(SectionName) == false) {
			Common.Log("Section not found: \"" + SectionName + "\"");
			return false;
		}
		
		SectionInfo section = getAdapter().sections.get(SectionName);
		return section.hasHeader;
	}
	
	/**
	 * Tells whether the given section has a footer.
	 * 
	 * @return False if the section is not found
	 */
	public boolean SectionHasFooter (String SectionName) {
		SectionName = SectionName.trim();
		if (getAdapter().sections.containsKey(SectionName) == false) {
			Common.Log("Section not found: \"" + SectionName + "\"");
			return false;
		}
		
		SectionInfo section = getAdapter().sections.get(SectionName);
		return section.hasFooter;
	}
	
	/**
	 * Returns the section name where belongs the item at the given position.
	 * 
	 * @return "" (empty String) if the item is not in a section.
	 */
	@SuppressWarnings("boxing")
	public String GetItemSectionName (int Position) {
		if (Position < 0 || Position >= NumberOfItems()) {
			Common.Log("Invalid position: " + Position);
			return "";
		}
		
		ItemInfo item = getAdapter().items.get(Position);
		if (item.sectionID == -1) return "";
		
		Iterator<java.util.Map.Entry<String, SectionInfo>> it 
				= getAdapter().sections.entrySet().iterator();
		while (it.hasNext()) {
			java.util.Map.Entry<String, SectionInfo> pairs = it.next();
			if (pairs.getValue().id == item.sectionID) {
				return pairs.getKey();
			}
		}
		return "";
	}
	
	/**
	 * Returns a map with the name of each section as key and its first
	 * position in the list as value, ordered by position.
	 * The position is -1 if the section is empty.
	 */
	@SuppressWarnings("boxing")
	public Map GetSectionsMap () {
		Map result = new Map();
		result.Initialize();
		
		// Sections with a position are ordered through the TreeMap by ascending position. Empty
		// sections are put into the result first with -1.
		TreeMap<Integer, String> subresult = new TreeMap<Integer, String>();
		for (String key : getAdapter().sections.keySet()) {
			SectionInfo section = getAdapter().sections.get(key);
			int pos = sectionPosition(section);
			if (pos == -1) {
				result.Put(key, -1);
			}
			else {
				subresult.put(pos, key);
			}
		}
		
		Iterator<java.util.Map.Entry<Integer, String>> it 
				= subresult.entrySet().iterator();
		while (it.hasNext()) {
			java.util.Map.Entry<Integer, String> pairs = it.next();
			result.Put(pairs.getValue(), pairs.getKey());
		}
		
		return result;
	}
	
	/**
	 * Jumps to the first position of the section (header, else first item,
	 * else footer). Does nothing if the section is empty.
	 * 
	 * @param Smoothly Set to true to scroll smoothly during the jump.
	 */
	@SuppressWarnings("boxing")
	public void JumpToSection (String SectionName, boolean Smoothly) {
		SectionName = SectionName.trim();
		if (getAdapter().sections.containsKey(SectionName) == false) {
			Common.Log("Section not found: \"" + SectionName + "\"");
			return;
		}
		
		SectionInfo section = getAdapter().sections.get(SectionName);
		int pos = sectionPosition(section);
		if (pos != -1) {
			if (Smoothly) {
				getObject().smoothScrollToPosition(pos);
			}
			else {
				getObject().setSelection(pos);
			}
		}
	}
	
	/**
	 * Removes a section with its header, items and footer.
	 */
	@SuppressWarnings("boxing")
	public boolean RemoveSection (String SectionName) {
		SectionName = SectionName.trim();
		if (getAdapter().sections.containsKey(SectionName) == false) {
			Common.Log("Section not found: \"" + SectionName + "\"");
			return false;
		}
		
		SectionInfo section = getAdapter().sections.get(SectionName);
		// The header is removed first, then the items from last to first so the remaining
		// positions stay valid, and the footer last. The item position is read after the header
		// removal.
		if (section.hasHeader == true) {
			boolean removed = RemoveItemAt(
					GetPositionForID(section.headerID, false)
				);
			if (removed == false) return false;
		}
	    
		if (section.itemIDs.size() > 0) {
			int pos = GetFirstItemPositionOfSection(SectionName);
			for (int i=pos+section.itemIDs.size()-1; i>=pos; i--) {
				boolean removed = RemoveItemAt(i);
				if (removed == false) return false;
			}
		}
		
		if (section.hasFooter == true) {
			boolean removed = RemoveItemAt(
					GetPositionForID(section.footerID, false)
				);
			if (removed == false) return false;
		}

		getAdapter().sections.remove(SectionName);
		return true;
	}
	
	/**
	 * Returns the swipe direction of the item at the given position.
	 * Value is one of SWIPE_DIRECTION_* fields.
	 */
	public byte GetSwipeDirection (int Position) {
		if (Position < 0 || Position >= NumberOfItems()) {
			Common.Log("Invalid position: " + Position);
			return (byte) -1;
		}
		return getAdapter().items.get(Position).swipeDirection;
	}
	
	/**
	 * Sets the swipe direction of the item at the given position.
	 * Value is one of SWIPE_DIRECTION_* fields.
	 */
	@SuppressWarnings("boxing")
	public void SetSwipeDirection (int Position, byte Direction) {
		if (Position < 0 || Position >= NumberOfItems()) {
			Common.Log("Invalid position: " + Position);
			return;
		}
		// Direction must lie between 0 (NONE) and 3 (BOTH). Any direction other than NONE turns
		// swipe handling on for the list; it is not turned off here.
		if (Direction < SWIPE_DIRECTION_NONE || Direction > SWIPE_DIRECTION_BOTH) {
			Common.Log("Invalid direction: " + Direction);
			return;
		}
		getAdapter().items.get(Position).swipeDirection = Direction;
		if (Direction != SWIPE_DIRECTION_NONE) {
			getObject().swipeEnabled = true;
		}
	}

	/**
	 * Returns the minimum distance for a swipe to be detected.
	 */
	public int getMinimumDistanceForSwipe () {
		return getObject().minSwipeDistance;
	}
	
	/**
	 * Sets the minimum distance for a swipe to be detected.
	 */
	public void setMinimumDistanceForSwipe (int NewDistance) {
		getObject().minSwipeDistance = NewDistance;
	}
	
	/**
	 * Gets the swipe mode (one of SWIPE_MODE_* fields).
	 */
	public byte getSwipeMode () {
		return getObject().swipeMode;
	}
	
	/**
	 * Sets the swipe mode (one of SWIPE_MODE_* fields).
	 */
	public void setSwipeMode (byte Mode) {
		// Valid modes are 0 to 5: NONE, the list-wide modes 1 to 4, and ITEM (5).
		if (Mode < SWIPE_MODE_NONE || Mode > SWIPE_MODE_ITEM) {
			Common.Log("Invalid mode: " + Mode);
			return;
		}
		getObject().swipeMode = Mode;
		getObject().swipeEnabled = (Mode != SWIPE_MODE_NONE);
	}
	
	/**
	 * Cancels the current swipe.
	 */
	public void CancelSwipe() {
		// The cancel event goes through the normal touch path so the swipe ends as a cancelled
		// gesture.
		if (getObject().isSwiping) {
			// Cancel by sending a fake event.
			getObject().dispatchTouchEvent(
					MotionEvent.obtain(
						System.currentTimeMillis(),
						System.currentTimeMillis(),
						MotionEvent.ACTION_CANCEL, 0, 0, 0
			));
		}
	}
	
	/**
	 * Returns the list of children IDs of the item with the given ID.
	 */
	@SuppressWarnings("boxing")
	public List GetChildrenIDs (long ParentID) {
		int pos = GetPositionForID(ParentID, false);
		if (pos == -1) {
			Common.Log("ID " + ParentID + " not found");
			return null;
		}
		return getAdapter().items.get(pos).childrenIDs;
	}
	
	/**
	 * Returns the ID of the parent of the item with the given ID.
	 */
	@SuppressWarnings("boxing")
	public long GetParentID (long ChildID) {
		int pos = GetPositionForID(ChildID, false);
		if (pos == -1) {
			Common.Log("Child ID " + ChildID + " not found");
			return -1;
		}
		return getAdapter().items.get(pos).parentID;
	}

	/**
	 * Returns the layout name of the children of the item with the given ID.
	 */
	@SuppressWarnings("boxing")
	public final String GetChildrenLayoutName (long ParentID) {
		int pos = GetPositionForID(ParentID, false);
		if (pos == -1) {
			Common.Log("ID " + ParentID + " not found");
			return "";
		}
		return getAdapter().items.get(pos).childrenLayoutName;
	}
	
	/**
	 * Sets the children IDs and their layout for the item with the given ID.
	 */
	@SuppressWarnings("boxing")
	public final boolean SetChildren (long ParentID, List ChildrenIDs,
			String ChildrenLayoutName) {
		int pos = GetPositionForID(ParentID, false);
		if (pos == -1) {
			Common.Log("ID " + ParentID + " not found");
			return false;
		}

		getAdapter().setChildren(
				pos, ChildrenIDs, ChildrenLayoutName.toUpperCase(BA.cul)
			);
		return true;
	}
	
	/**
	 * Inserts the children set with SetChildren below the parent item.
	 */
	@SuppressWarnings("boxing")
	public final boolean ExpandChildren (long ParentID) {
		int pos = GetPositionForID(ParentID, false);
		if (pos == -1) {
			Common.Log("Parent ID not found: " + ParentID);
			return false;
		}
		
		if (IsExpanded(ParentID) == false) {
			final String childLayoutName = 
					getAdapter().items.get(pos).childrenLayoutName;
			// The stored children layout name was upper-cased by SetChildren, so it matches the
			// layout keys.
			if (getAdapter().layouts.containsKey(childLayoutName) == false) {
				Common.Log("Children layout not found: \"" + childLayoutName + "\"");
				return false;
			}
			
			// Add children items
			int newPos = pos + 1;
			// Children are inserted directly below the parent, in child-list order, each with
			// parentID set to the parent.
			for (int i=0; i<getAdapter().items.get(pos).childrenIDs.getSize(); i++) {
				ItemInfo item = ItemAdapter.newItem(
						childLayoutName,
						(long) getAdapter().items.get(pos).childrenIDs.Get(i)
					);
				item.parentID = ParentID;
				getAdapter().items.add(newPos++, item);
			}
			
			// Update mode in the parent item
			getAdapter().items.get(pos).expanded = true;
			getAdapter().notifyDataSetChanged();
		}
		return true;
	}
	
	/**
	 * Removes the children of the parent item (and their own children).
	 */
	@SuppressWarnings("boxing")
	public final boolean CollapseChildren (long ParentID) {
		int pos = GetPositionForID(ParentID, false);
		if (pos == -1) {
			Common.Log("Parent ID not found: " + ParentID);
			return false;
		}
		
		if (IsExpanded(ParentID) == true) {
			removeChildItems(pos);
			getAdapter().notifyDataSetChanged();
		}
		return true;
	}
	
	/**
	 * Removes the rows of the parent's children, found by ID anywhere after the parent. An
	 * expanded child is collapsed first so grandchildren go too. i is not advanced after a removal
	 * because the next row shifts into it. The scan stops once as many rows as there are children
	 * have been removed.
	 */
	@SuppressWarnings("boxing")
	private void removeChildItems (int pos) {
		List children = getAdapter().items.get(pos).childrenIDs;
		int nbOfChildren = children.getSize();
		int i = pos + 1;
		while (i < NumberOfItems()) {
			if (children.IndexOf(GetItemID(i)) == -1) {
				i++;
				continue;
			}
			
			if (getAdapter().items.get(i).expanded == true) {
				removeChildItems(i);
			}
			getAdapter().items.remove(i);
			nbOfChildren--;
			if (nbOfChildren == 0) break;
		}
		// Update mode in the parent item
		getAdapter().items.get(pos).expanded = false;
	}
	
	/**
	 * Returns TRUE if the item is expanded.
	 */
	@SuppressWarnings("boxing")
	public boolean IsExpanded (long ParentID) {
		int pos = GetPositionForID(ParentID, false);
		if (pos == -1) {
			Common.Log("Parent ID not found: " + ParentID);
			return false;
		}
		return getAdapter().items.get(pos).expanded;
	}
	
	/**
	 * Jumps to the given position, smoothly or not.
	 */
	public void JumpTo (int Position, boolean Smoothly) {
		if (Position < 0 || Position >= NumberOfItems()) {
			Common.Log("Invalid position: " + Position);
			return;
		}
		if (Smoothly) {
			getObject().smoothScrollToPosition(Position);
		}
		else {
			getObject().setSelection(Position);
		}
	}

	/**
	 * Places the item at the given position at Y pixels from the top
	 * of the list.
	 */
	public void PlaceItemFromTop (int Position, int Y) {
		getObject().setSelectionFromTop(Position, Y);
	}
	
	/**
	 * Called when the list is scrolled. Raises the Scrolled event,
	 * telling also whether the list is at its top or bottom.
	 */
	@Override
	@BA.Hide
	@SuppressWarnings("boxing")
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (getObject().animator != null
				&& getObject().animator.hasScrollAnimation) {
			getObject().animator.onScroll(firstVisibleItem, visibleItemCount);
		}
		
		// At top means position 0 is first and its top sits on the top padding; no child counts as
		// at top. At bottom means the last item is visible and its bottom is within the bottom
		// padding.
		boolean atTop = firstVisibleItem == 0 
				&& (getObject().getChildAt(0) == null ||
					getObject().getChildAt(0).getTop() == 
						getObject().getPaddingTop());
		boolean atBottom = firstVisibleItem + visibleItemCount == NumberOfItems()
				&& (getObject().getChildAt(getObject().getChildCount()-1) == null ||
				getObject().getChildAt(getObject().getChildCount()-1).getTop() +
					getObject().getChildAt(getObject().getChildCount()-1).getHeight() <=
					getObject().getHeight() - getObject().getPaddingBottom());
		
		fireEventFromUi("_scrolled", new Object[] { firstVisibleItem, visibleItemCount,
			totalItemCount, atTop, atBottom });
	}
	
	/**
	 * Called when the scrolling state changes. Pending asynchronous loads
	 * are started unless the list is flinging, in which case the loaders
	 * are stopped.
	 */
	@Override
	@BA.Hide
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		getObject().scrollState = scrollState;
		
		// Loading pauses during flings. Every running loader is shut down, but the pending maps
		// are kept. When the fling ends, each pending view is submitted again, and each new task
		// removes that view's stale result message.
		if (getObject().scrollState != SCROLLSTATE_FLING) {
			for (AsyncImageView asyncImageView : 
					getObject().pendingImages.keySet()) {
				startImageLoad(asyncImageView);
			}
			for (TextView asyncTextView : 
				getObject().pendingTexts.keySet()) {
				startTextLoad(asyncTextView);
			}
		}
		else {
			shutdownLoaders();
		}
		
		fireEventFromUi("_scrollstatechanged", new Object[] { scrollState });
	}
	
	/**
	 * Returns the state of the fast scroller (one of FASTSCRL_STATE_* fields).
	 */
	@SuppressWarnings("boxing")
	public int getFastScrollerState () {
		return getObject().getFastScrollState();
	}
	
	/**
	 * Enables or disables the fast scroller.
	 */
	public void FastScroller (boolean Enabled) {
		getObject().setFastScrollEnabled(Enabled);
	}
	
	/**
	 * Stops the list from scrolling.
	 */
	public void StopScrolling () {
		// Cancel by sending a fake event.
		getObject().dispatchTouchEvent(
				MotionEvent.obtain(
					System.currentTimeMillis(),
					System.currentTimeMillis(),
					MotionEvent.ACTION_CANCEL, 0, 0, 0
		));
	}
	
	/**
	 * Return the current maximum overscroll value of this view, in pixels.
	 * Default value is Integer.MAX_VALUE (unlimited).
	 */
	public int getOverscrollMaximum () {
		return getObject().overscrollMaximum;
	}
	
	/**
	 * Changes the maximum overscroll value of this view, in pixels.
	 */
	public void setOverscrollMaximum (int Value) {
		getObject().overscrollMaximum = Value;
	}
	
	/**
	 * Returns the current selection mode for this list.
	 * Possible values are SELECTION_MULTIPLE, SELECTION_SINGLE or SELECTION_NONE.
	 */
	@SuppressWarnings("boxing")
	public int getSelectionMode () {
		return getAdapter().getSelectionMode();
	}
	
	/**
	 * Sets the selection mode for this list.
	 * Possible values are SELECTION_MULTIPLE, SELECTION_SINGLE or SELECTION_NONE.
	 */
	public void setSelectionMode (int NewMode) {
		// Leaving multiple selection trims the selection: switching to single keeps one item,
		// switching to none clears them all.
		if (getAdapter().getSelectionMode() == SELECTION_MULTIPLE) {
			if (NewMode == SELECTION_SINGLE) {
				getAdapter().keepSingleSelection();
			}
			else if (NewMode == SELECTION_NONE) {
				getAdapter().clearSelection();
			}
		}
		getObject().setChoiceMode(NewMode);
		getAdapter().notifyDataSetChanged();
	}
	
	/**
	 * Get whether clicking on a list item selects the item.
	 */
	public boolean getSelectWithClick () {
		return getAdapter().selectWithClick;
	}
	
	/**
	 * Set whether clicking on a list item selects or not the item.
	 */
	public void setSelectWithClick (boolean Enabled) {
		getAdapter().selectWithClick =  Enabled;
	}
	
	/**
	 * Returns whether this item position is selected.
	 */
	public boolean IsSelected (int Position) {
		return getAdapter().isSelected(Position);
	}
	
	/**
	 * Sets whether this item must be selected or not.
	 */
	@SuppressWarnings("boxing")
	public void SetSelected (int Position, boolean Selected) {
		getAdapter().setSelected(
				getAdapter().getItemId(Position),
				Position, Selected
		);
	}
	
	/**
	 * Returns a List with the IDs of selected items.
	 */
	@SuppressWarnings("boxing")
	public List GetSelectedIDs () {
		// A copy is returned, so changes by the caller do not reach the adapter.
		List selectedIDs = new List();
		selectedIDs.Initialize();
		for (int i=0; i<getAdapter().selectedIDs.size(); i++) {
			selectedIDs.Add(getAdapter().selectedIDs.get(i));
		}
		return selectedIDs;
	}
	
	/**
	 * Loads an image asynchronously into the given ImageView.
	 * The memory and disk caches are checked first, with ImgID as key.
	 * Location may be a URL (http:, https:, ftp:), "custom:" followed by
	 * a value passed to the custom load callback, or a file path.
	 */
	@SuppressWarnings("boxing")
	public void LoadImageAsync (BA ba, Object ImgView, String Location, String ImgID, 
			int Gravity)
		throws Exception {
		if (ImgView == null) {
			Common.Log("ImgView is null");
			return;
		}

		AsyncImageView imgView;
		if ((ImgView instanceof ImageView) == false) {
			Common.Log("ImgView is not an instance of ImageView: " + ImgView.getClass().toString());
			return;
		}
		else {
			imgView = new AsyncImageView();
			imgView.setObject((ImageView) ImgView);
		}
		
		// The tag records which ID this view now expects. Every later step, and every loader
		// result, compares it with the request's ID to detect recycled rows.
		imgView.setTag(ImgID);
		
		try {
			BitmapWrapper btmWrapper = new BitmapWrapper();
			// A memory hit is shown at once with no background task. A disk hit is shown and also
			// copied into the memory cache.
			if (hasMemoryCache()) {
				btmWrapper.setObject(getObject().cache.GetBitmapFromMemory(ImgID));
				if (btmWrapper.IsInitialized()
						&& tagMatches(imgView.getTag(), ImgID)) {
					imgView.setImage(btmWrapper.getObject(), Gravity);
					return;
				}
			}
			if (hasDiskCache()) {
				// A disk read error is only logged; the request then continues as a normal load.
				try {
					btmWrapper.setObject(getObject().cache.GetBitmapFromDisk(ba, ImgID, true));
				}
				catch (Exception ex) {
					Common.Log("LoadImageAsync error: " + ex.getMessage());
				}
				if (btmWrapper.IsInitialized()
						&& tagMatches(imgView.getTag(), ImgID)) {
					imgView.setImage(btmWrapper.getObject(), Gravity);
					if (hasMemoryCache()) {
						getObject().cache.PutBitmapInMemory(ImgID, btmWrapper);
					}
					return;
				}
			}
			// The placeholder is set as the view background while loading. Without a PreLoad
			// callback it is a grey ColorDrawable with alpha 80 and corner radius 20.
			if (hasEvent(getObject().preLoadCallback)) {
				Drawable d = (Drawable) 
						ba.raiseEvent2(
								getObject(), false,
								getObject().preLoadCallback, true,
								imgView.getWidth(), imgView.getHeight()
						);
				if (d == null) {
					imgView.getObject().setBackgroundDrawable(d);		
				}
				else {
					if (d instanceof BitmapDrawable) {
						((BitmapDrawable) d).setGravity(Gravity);
					}
					imgView.getObject().setBackgroundDrawable(d);
				}
			}
			else {
				ColorDrawable bg = new ColorDrawable();
				bg.Initialize(Colors.ARGB(80,
						128, 128, 128), 20);
				imgView.setBackground(bg.getObject());
			}
		}
		catch (OutOfMemoryError e) {
			Common.Log("AsyncLoad failed: Out of Memory");
			ba.raiseEvent2(
					getObject(), false,
					getObject().eventName + "_outofmemoryerror", true
			);
			return;
		}
		
		getObject().pendingImages.put(
				imgView,
				UltimateListView.newImageInfo(ImgID, Location, Gravity)
				);
		// The request stays in pendingImages even when it is not started now. onScrollStateChanged
		// submits it when a fling ends.
		if (ba.isActivityPaused() == false &&
				getObject().scrollState != SCROLLSTATE_FLING) {
			startImageLoad(imgView);
		}
    }
	
	private void startImageLoad(AsyncImageView imgView) {
		// A paused activity stops all loaders instead of queuing work. The pool is created on
		// first use with getNumberOfAsyncLoaders threads. A changed thread count therefore applies
		// only after shutdownLoaders has reset the pool.
		if (getAdapter().ba.isActivityPaused()) {
    		if (getObject().loaderExecutor != null) {
    			StopAsyncLoading();
    		}
    		return;
    	}
		ImageLoadTask imgLoader = new ImageLoadTask(imgView,
				getObject().pendingImages.get(imgView));
		if (getObject().loaderExecutor == null) {
			getObject().loaderExecutor =
					Executors.newFixedThreadPool(getNumberOfAsyncLoaders());
		}
		getObject().loaderExecutor.execute(imgLoader);
	}
	
	/**
	 * Sets the callbacks used when loading images asynchronously:
	 * 
	 * - PreLoadCallback returns the Drawable displayed while loading,
	 * - CustomLoadCallback returns the Bitmap for "custom:" locations,
	 * - PostLoadCallback may transform the loaded Bitmap,
	 * - LoadingErrorCallback may return a Bitmap to display when loading failed.
	 */
	public void SetLoadImageCallbacks(String PreLoadCallback, String CustomLoadCallback,
			String PostLoadCallback, String LoadingErrorCallback) {
		getObject().preLoadCallback = PreLoadCallback.toLowerCase(BA.cul);
		getObject().customLoadCallback = CustomLoadCallback.toLowerCase(BA.cul);
		getObject().postLoadCallback = PostLoadCallback.toLowerCase(BA.cul);
		getObject().loadingErrorCallback = LoadingErrorCallback.toLowerCase(BA.cul);
	}
	
	/**
	 * Loads a text asynchronously into the given TextView.
	 * The disk cache is checked first, with TextID as key.
	 */
	@SuppressWarnings("boxing")
	public void LoadTextAsync (BA ba, ConcreteViewWrapper TextView, String TextID,
			boolean StoreInCache) 
		throws IOException {
		if (TextView == null || TextView.IsInitialized() == false) {
			Common.Log("TextView not initialized");
			return;
		}
		
		TextView.setTag(TextID);
	
		if (hasDiskCache()) {
	          String text = getObject().cache.GetStringFromDisk(TextID);
	          // An empty cached text is treated as a miss and goes to the text callback.
	          if (text.equals("") == false && tagMatches(TextView.getTag(), TextID) == true) {
	              ((android.widget.TextView) TextView.getObject()).setText(text);
	              return;
	          }
		}
		
		getObject().pendingTexts.put(
				(android.widget.TextView) TextView.getObject(),
				UltimateListView.newTextInfo(TextID, StoreInCache)
				);
		if (ba.isActivityPaused() == false &&
				getObject().scrollState != SCROLLSTATE_FLING) {
			startTextLoad((android.widget.TextView) TextView.getObject());
		}
    }
	
	private void startTextLoad(TextView txtView) {
		if (getAdapter().ba.isActivityPaused()) {
    		if (getObject().loaderExecutor != null) {
    			StopAsyncLoading();
    		}
    		return;
    	}
		TextLoadTask txtLoader = new TextLoadTask(txtView, 
				getObject().pendingTexts.get(txtView));
		if (getObject().loaderExecutor == null) {
			getObject().loaderExecutor = 
					Executors.newFixedThreadPool(getNumberOfAsyncLoaders());
		}
		getObject().loaderExecutor.execute(txtLoader);
	}
	
	/**
	 * Sets the callback that returns the text to load asynchronously.
	 */
	public void SetLoadTextCallback(String LoadCallback) {
		getObject().textLoadCallback = LoadCallback.toLowerCase(BA.cul);
	}
	
	/**
	 * Returns the number of threads used to load images and texts
	 * asynchronously.
	 */
	public int getNumberOfAsyncLoaders() {
		return getObject().numberOfAsyncLoaders;
	}
	
	/**
	 * Sets the number of threads used to load images and texts
	 * asynchronously.
	 */
	public void setNumberOfAsyncLoaders(int Number) {
		getObject().numberOfAsyncLoaders = Number;
	}
	
	/**
	 * Only a String tag equal to the ID matches. A null tag gives false, and a tag of another type
	 * fails the cast and also gives false.
	 */
	private static boolean tagMatches (Object tag, String value) {
		try {
			if (tag == null) {
				return false;
			} else {
				return ((String) tag).equals(value);
			}
		} catch (Exception e) {
			Common.Log("Exception SameID: " + e);
		}
		return false;
	}
	
	/**
	 * Raises the given event synchronously and returns the value
	 * returned by the callback.
	 */
	private synchronized Object raiseEventForResult(String eventName, Object[] params) {
		return getAdapter().ba.raiseEvent2(
				getObject(), false,
				eventName, true, params
			);
	}
	
	/**
	 * shutdownNow interrupts running tasks. Clearing the field makes the next start create a new
	 * pool.
	 */
	private void shutdownLoaders() {
		if (getObject().loaderExecutor != null) {
			getObject().loaderExecutor.shutdownNow();
			getObject().loaderExecutor = null;
		}
	}
	
	/**
	 * Stops the loader threads and discards their pending results.
	 */
	public void StopAsyncLoading () {
		// Besides stopping the threads, the results already posted to the handler are discarded.
		shutdownLoaders();
		getObject().loaderHandler.removeMessages(1234);
		getObject().loaderHandler.removeMessages(5678);
	}

    private boolean hasMemoryCache() {
    	return getObject().memoryCacheSize > 0;
    }
    
    private boolean hasDiskCache() {
    	return getObject().diskCacheSize > 0;
    }
    
	/**
	 * Quality for bitmap storage in the disk cache: if false (default),
	 * bitmaps without alpha are stored as JPEG, else as PNG.
	 */
	public boolean getQualityForCache () {
		return getObject().highQualityCache;
	}
	
	/**
	 * Quality for bitmap storage in the disk cache: if false (default),
	 * bitmaps without alpha are stored as JPEG, else as PNG.
	 */
	public void setQualityForCache (boolean HighQuality) {
		getObject().highQualityCache = HighQuality;
	}
	
	/**
	 * Sends a bitmap to the disk cache with the given ID.
	 */
	public void FeedDiskCacheWithBitmap(BA ba, BitmapWrapper Bmp, String ImgID, boolean Async)
			throws IOException {
		if (hasDiskCache() == false) return;
		
		String format;
		// Bitmaps with alpha are stored as PNG, which keeps transparency; the quality of 75 only
		// affects JPEG.
		if (getObject().highQualityCache || Bmp.getObject().hasAlpha()) {
			format = "PNG";
	    } else {
	        format = "JPEG";
	    }
		if (Async) {
			getObject().cache.PutBitmapOnDisk_Async(ba, ImgID, Bmp, format, 75, "");
		}
		else {
			getObject().cache.PutBitmapOnDisk(ImgID, Bmp, format, 75);
		}
	}
	
	/**
	 * Sends a bitmap to the memory cache with the given ID.
	 */
	public void FeedMemoryCacheWithBitmap(BitmapWrapper Bmp, String ImgID) {
		if (hasMemoryCache() == false) return;
		getObject().cache.PutBitmapInMemory(ImgID, Bmp);
	}
	
	/**
	 * Sends a Serializable object to the disk cache with the given ID.
	 */
	public void FeedDiskCacheWithData(BA ba, Object Data, String ID, boolean Async) 
			throws NotSerializableException, IOException {
		if (hasDiskCache() == false) return;
		
		if (Async) {
			getObject().cache.PutObjectOnDisk_Async(ba, ID, Data, "");
		}
		else {
			getObject().cache.PutObjectOnDisk(ID, Data);
		}
	}

	/**
	 * Copies the specified file into the disk cache with the given ID.
	 */
	public void FeedDiskCacheWithFile(String Dir, String FileName, String ID, boolean DeleteAfter) 
			throws IOException {
		if (hasDiskCache() == false) return;
		
		if (File.Exists(Dir, FileName)) {
			getObject().cache.CopyFileToDisk(ID, Dir, FileName);
			if (DeleteAfter) {
				File.Delete(Dir, FileName);
			}
		}
	}
	
	/**
	 * Returns a Bitmap object if a cache is enabled.
	 * Raises Exceptions.
	 */
	public Object RetrieveBitmapFromCache(String ID) 
		throws Exception {
        // Returns null when both caches are disabled.
        return hasMemoryCache() == false && hasDiskCache() == false ?
                null :
                getObject().cache.GetBitmap(getAdapter().ba, ID, false);
	}
	
	/**
	 * Returns an object from the disk cache, as it was stored with
	 * FeedDiskCacheWithData, or else the stored string.
	 */
	public Object RetrieveDataFromCache(String ID) 
			throws IOException {
		Object txt = null;
		if (hasDiskCache()) {
			try {
				// An entry that cannot be read back as an object, such as a text cached by
				// LoadTextAsync, is read as a string instead.
				txt = getObject().cache.GetObjectFromDisk(ID);
			}
			catch (Exception ex) {
				txt = getObject().cache.GetStringFromDisk(ID);
			}
		}
		return txt;
	}
	
	/**
	 * 0 -- Not stored in cache
	 * 1 -- Memory
	 * 2 -- Disk
	 * 3 -- Both 
	 */
	public int IsInCache(String ID) {
    	// Bit flags: memory adds 1 and disk adds 2, so 3 means both.
    	int result = 0;
    	if (hasMemoryCache() && getObject().cache.IsInMemory(ID)) {
    		result += 1;
    	}
    	if (hasDiskCache() && getObject().cache.IsOnDisk(ID)) {
    		result += 2;
    	}
    	return result;
    }
    
	/**
	 * Returns the current list of the disk cache.
	 */
	public Map GetDiskCacheList() {
    	if (hasDiskCache() == false) return null;
    	
	    return getObject().cache.DiskList();
    }
    
	/**
	 * Removes the bitmap with the given ID from both caches.
	 */
	public void RemoveBitmapFromCache(String ID) 
			throws IOException {
		if (hasMemoryCache()) {
	    	getObject().cache.RemoveBitmapFromMemory(ID);
		}
    	RemoveDataFromCache(ID);
    }
    
	/**
	 * Removes the entry with the given ID from the disk cache.
	 */
	public void RemoveDataFromCache(String ID) 
			throws IOException {
		// Skipped while the disk cache is closed by CloseCache.
		if (hasDiskCache() && getObject().cache.IsClosed() == false) {
			getObject().cache.RemoveFromDisk(ID);
		}
    }
    
	/**
	 * Clears memory cache.
	 */
	public void ClearMemoryCache(BA ba) throws Exception {
		if (hasMemoryCache()) {
	    	getObject().cache.ClearMemoryCache(ba);		
		}
    }
    
	/**
	 * Reopens the disk cache with the current parameters if it was closed.
	 */
	public void ReopenDiskCache(BA ba) throws IOException {
		if (hasDiskCache() == false) return;
		
		// Reopened with the values given to Initialize.
		if (getObject().cache.IsClosed()) {
	    	getObject().cache.Initialize(
    			ba,
    			getObject().memoryCacheSize, getObject().diskCacheSize,
    			getObject().diskCacheLocation
    		);
		}
    }
    
	/**
	 * Closes the disk cache, deleting its files if DeleteFiles is true.
	 */
	public void CloseCache(boolean DeleteFiles) throws IOException {
		if (hasDiskCache()) {
	    	if (DeleteFiles) {
	    		getObject().cache.CloseAndClearDiskCache();
	    	}
	    	else {
	    		getObject().cache.CloseDiskCache();
	    	}
		}
    }
    
	/**
	 * Logs the caches statistics.
	 */
	public void LogStatsCache() {
		if (hasMemoryCache()) {
			Common.Log("Memory -----------");
			Common.Log("Hit=" + getObject().cache.MemoryHitCount());
			Common.Log("Miss=" + getObject().cache.MemoryMissCount());
			Common.Log("Evicted=" + getObject().cache.MemoryEvictionCount());
			Common.Log("Used=" + getObject().cache.MemoryUsed() + " bytes");
		}
		if (hasDiskCache()) {
			Common.Log("Disk -------------");
			Common.Log("Used=" + getObject().cache.DiskUsed() + " bytes");
		}
    }
    
	/**
	 * Starts dragging the given panel. A drag in progress is cancelled first.
	 */
	public void StartDrag(PanelWrapper PanelToDrag, boolean Internal, ConcreteViewWrapper[] DropViews) {
		// Only one drag exists at a time; a running one is finished before the new controller is
		// made.
		if (getObject().dragController != null) {
			CancelDrag();
		}
		
		getObject().dragController = new DragController(getAdapter().ba, this, PanelToDrag,
				Internal, DropViews);
    }
	
	/**
	 * Aborts the current dragging operation.
	 */
	public void CancelDrag () {
		if (getObject().dragController != null) {
			getObject().dragController.finishDrag();
			getObject().dragController = null;
		}
	}
	
	private void fireEvent(String event, Object[] params) {
		if (hasEvent(getObject().eventName + event) == true) {
			getAdapter().ba.raiseEvent(
					getObject(),
					getObject().eventName + event,
					params
				);
		}
	}
	
	protected final void enterDropZone(ConcreteViewWrapper DropZone) {
		fireEvent("_enterdropzone", new Object[] { DropZone });
	}	
	
	protected final void leaveDropZone(ConcreteViewWrapper DropZone) {
		fireEvent("_leavedropzone", new Object[] { DropZone });
	}	
	
	@SuppressWarnings("boxing")
	protected final void dragCancelled(int X, int Y) {
		fireEvent("_dragcancelled", new Object[] { X, Y });
	}	
	
	@SuppressWarnings("boxing")
	protected final void dropped(ConcreteViewWrapper DropZone, int X, int Y) {
		fireEventFromUi("_dropped", new Object[] { DropZone, X, Y });
	}
	
	/**
	 * Returns TRUE if a dragging operation is in progress.
	 */
	public boolean IsDragStarted () {
		return getObject().dragController != null;
	}
	
	/**
	 * Returns the scrolling speed when the dragged panel reaches the bottom
	 * or the top of the list.
	 */
	public int getScrollingSpeedWhenDragged () {
		return getObject().dragScrollSpeed;
	}
	
	/**
	 * Sets the scrolling speed when the dragged panel reaches the bottom
	 * or the top of the list (minimum 1).
	 */
	public void setScrollingSpeedWhenDragged (int NewValue) {
		getObject().dragScrollSpeed = Math.max(1, NewValue);
	}
	
	/**
	 * Returns the version written in the state files with the given
	 * ListName, or -1 if there is no version file.
	 */
	public float GetStateFilesVersion(String ListName) throws Exception {
		String line = null;
		if (File.Exists(File.getDirInternal(), ListName + ".version")) {
			InputStreamReader inStream = new InputStreamReader(
				File.OpenInput(File.getDirInternal(), ListName + ".version").getObject()
			);
			BufferedReader reader = new BufferedReader(inStream);
	        try {
				// The first line holds the float written by SaveState; an empty file gives -1.
				line = reader.readLine(); // Version
				if (line != null) {
					return Float.parseFloat(line);
				}
			} finally {
				reader.close();
				inStream.close();
			}
	    }
		
		return -1;
	}
	
	/**
	 * Writes down files relative to the current state:
	 * - Version
	 * - Layouts definition
	 * - Sections definition
	 * - Items definition
	 * - Selected IDs
	 * - Current position
	 */
	public boolean SaveState(BA ba, String ListName) {
	    // Six files are written to the internal directory, each closed before the next is opened.
	    // The first failure stores the exception in LastException and returns false, leaving the
	    // files already written in place.
	    OutputStreamWriter writer;

	    try {
			writer = new OutputStreamWriter(
					File.OpenOutput(File.getDirInternal(), ListName + ".version", false).getObject());
		} catch (IOException e) {
			ba.setLastException(e);
			return false;
		}
	    try {
			try {
				writer.write(VERSION + "\n"); // Version
				writer.flush();
			} catch (IOException e) {
				ba.setLastException(e);
				return false;
			}
		} finally {
			try {
				writer.close();
			} catch (IOException e) {
				ba.setLastException(e);
				return false;
			}
	    }
	    
	    try {
			writer = new OutputStreamWriter(
					File.OpenOutput(File.getDirInternal(), ListName + ".layoutstore", false).getObject());
		} catch (IOException e) {
			ba.setLastException(e);
			return false;
		}
	    try {
			try {
				// Record layout: "[NAME]", id, layout callback, content callback, height, cell
				// count followed by that many widths (0 for a plain layout), divider width,
				// background colour, selectable. LoadState reads the fields in exactly this order.
				for (String key : getAdapter().layouts.keySet()) {
					writer.write("[" + key + "]\n");
					LayoutDefinition layoutDef = 
							getAdapter().layouts.get(key);
					writer.write(layoutDef.id + "\n");
					writer.write(layoutDef.layoutCallback + "\n");
					writer.write(layoutDef.contentCallback + "\n");
					writer.write(layoutDef.height + "\n");
					// The count written is nbOfCells while the loop writes one line per cellWidths
					// entry. LoadState reads as many lines as the count, so both must be equal.
					if (layoutDef.cellWidths == null) {
						writer.write("0\n");
					} else {
						writer.write(layoutDef.nbOfCells + "\n");
						for (int cellWidth : layoutDef.cellWidths) {
							writer.write(cellWidth + "\n");
						}
					}
					writer.write(layoutDef.dividerWidth + "\n");
					writer.write(layoutDef.backgroundColor + "\n");
					writer.write(layoutDef.isSelectable.toString() + "\n");
				    }
				writer.flush();
			} catch (IOException e) {
				ba.setLastException(e);
				return false;
			}
		} finally {
			try {
				writer.close();
			} catch (IOException e) {
				ba.setLastException(e);
				return false;
			}
	    }
	    
	    try {
			writer = new OutputStreamWriter(
					File.OpenOutput(File.getDirInternal(), ListName + ".sections", false).getObject());
		} catch (IOException e) {
			ba.setLastException(e);
			return false;
		}
	    try {
			try {
				// Record: "[name]", id, the three layout names, hasHeader, hasFooter, header ID,
				// item count followed by the item IDs, footer ID.
				for (String key : getAdapter().sections.keySet()) {
					writer.write("[" + key + "]\n");
					SectionInfo section = getAdapter().sections.get(key);
					writer.write(section.id + "\n");
					writer.write(section.headerLayout + "\n");
					writer.write(section.itemLayout + "\n");
					writer.write(section.footerLayout + "\n");
					writer.write(section.hasHeader + "\n");
					writer.write(section.hasFooter + "\n");
					writer.write(section.headerID + "\n");
					writer.write(section.itemIDs.size() + "\n");
					for (int k=0; k<section.itemIDs.size(); k++) {
						writer.write(section.itemIDs.get(k) + "\n");
					}
					writer.write(section.footerID + "\n");
			    }
				writer.flush();
			} catch (IOException e) {
				ba.setLastException(e);
				return false;
			}
		} finally {
			try {
				writer.close();
			} catch (IOException e) {
				ba.setLastException(e);
				return false;
			}
	    }
	    
	    try {
			writer = new OutputStreamWriter(
					File.OpenOutput(File.getDirInternal(), ListName + ".items", false).getObject());
		} catch (IOException e) {
			ba.setLastException(e);
			return false;
		}
	    try {
			try {
				// Record: "[ID]", layout name, child count followed by child IDs (0 when there is
				// no child list), children layout, parent ID, expanded, section ID, swipe
				// direction.
				for (ItemInfo item : getAdapter().items) {
					writer.write("[" + item.id + "]\n");
					writer.write(item.layoutName + "\n");
					if (item.childrenIDs == null) {
						writer.write("0\n");
					}
					else {
						writer.write(item.childrenIDs.getSize() + "\n");
						for (int i=0; i<item.childrenIDs.getSize(); i++) {
							writer.write(item.childrenIDs.Get(i) + "\n");
						}
					}
					writer.write(item.childrenLayoutName + "\n");
					writer.write(item.parentID + "\n");
					writer.write(item.expanded + "\n");
					writer.write(item.sectionID + "\n");
					writer.write(item.swipeDirection + "\n");
			    }
				writer.flush();
			} catch (IOException e) {
				ba.setLastException(e);
				return false;
			}
		} finally {
			try {
				writer.close();
			} catch (IOException e) {
				ba.setLastException(e);
				return false;
			}
	    }
		
	    try {
			writer = new OutputStreamWriter(
					File.OpenOutput(File.getDirInternal(), ListName + ".selection", false).getObject());
		} catch (IOException e) {
			ba.setLastException(e);
			return false;
		}
	    
	    try {
			try {
				for (int i=0; i<getAdapter().selectedIDs.size(); i++) {
	            	long selectedID = getAdapter().selectedIDs.get(i);
	            	writer.write(selectedID + "\n");
				}
				writer.flush();
			} catch (IOException e) {
				ba.setLastException(e);
				return false;
			}
		} finally {
			try {
				writer.close();
			} catch (IOException e) {
				ba.setLastException(e);
				return false;
			}
	    }
	    
	    try {
			writer = new OutputStreamWriter(
					File.OpenOutput(File.getDirInternal(), ListName + ".position", false).getObject());
		} catch (IOException e) {
			ba.setLastException(e);
			return false;
		}
	    try {
			try {
				// Only the first visible position is saved, not its pixel offset.
				writer.write(GetFirstVisiblePosition() + "\n");
				writer.flush();
			} catch (IOException e) {
				ba.setLastException(e);
				return false;
			}
		} finally {
			try {
				writer.close();
			} catch (IOException e) {
				ba.setLastException(e);
				return false;
			}
	    }
	    
		return true;
	}
	
	/**
	 * Refills the list with the state saved by SaveState.
	 * Layouts are restored too if RestoreLayouts is true.
	 */
	@SuppressWarnings("boxing")
	public final boolean LoadState (String ListName, 
			boolean RestoreLayouts) 
			throws Exception {
		// The ".position" file is written last, so its presence is the test for a saved state.
		if (File.Exists(File.getDirInternal(), ListName + ".position") == false) {
			return false;
		}
		
		String line = null;
		String key = null;
		
		if (RestoreLayouts) {
			ClearAllLayouts();
			
			InputStreamReader inStream = new InputStreamReader(
				File.OpenInput(File.getDirInternal(), ListName + ".layoutstore").getObject()
			);
			BufferedReader reader = new BufferedReader(inStream);

	        try {
				while ((line = reader.readLine()) != null) {
					// A line starting with '[' opens a record; the following lines are its fields
					// in SaveState's order.
					if (line.charAt(0) == '[') {
						// The brackets are stripped: "[ROW]" gives "ROW".
						key = line.substring(1, line.length()-1);
						
						int layoutid = Integer.parseInt(reader.readLine());
						String layoutCallback = reader.readLine();
						String contentCallback = reader.readLine();
						int layoutHeight = Integer.parseInt(reader.readLine());
						
						byte nbofcells = Byte.parseByte(reader.readLine());
						int[] cellwidths = null;
						// Zero cells marks a plain layout: no widths, and the count becomes 1 as
						// AddLayout stores it.
						if (nbofcells == 0) {
							cellwidths = null;
						} else {
							cellwidths = new int[nbofcells];
						}
						for (int i=0; i<nbofcells; i++) {
							cellwidths[i] = Integer.parseInt(reader.readLine());
						}
						// A layout without cells counts as one cell
						if (nbofcells == 0) { nbofcells++; }
						int dividerwidth = Integer.parseInt(reader.readLine());
						int backgroundcolor = Integer.parseInt(reader.readLine());
						
						boolean isselectable = Boolean.parseBoolean(reader.readLine());
						
						LayoutDefinition layoutDef = getAdapter().newLayout(
								layoutCallback, contentCallback, layoutHeight,
								nbofcells, cellwidths,
								dividerwidth, backgroundcolor, 
								isselectable
						);
						// The saved id replaces the new one, since row tags are compared with
						// layout ids.
						layoutDef.id = layoutid;
						getAdapter().layouts.put(key, layoutDef);
					}
				}
			} finally {
				reader.close();
				inStream.close();
			}
		}
		
		// Sections are always restored, layouts only on request. ClearContent empties the items,
		// the selection and the memory cache before the sections and items are read.
		ClearContent(getAdapter().ba);
		getAdapter().sections.clear();
		InputStreamReader inStream = new InputStreamReader(
				File.OpenInput(File.getDirInternal(), ListName + ".sections").getObject()
			);
		BufferedReader reader = new BufferedReader(inStream);

        try {
			while ((line = reader.readLine()) != null) {
				if (line.charAt(0) == '[') {
					key = line.substring(1, line.length()-1);
					
					SectionInfo section = new SectionInfo();
					section.init();
					section.id = Integer.parseInt(reader.readLine());
					section.headerLayout = reader.readLine();
					section.itemLayout = reader.readLine();
					section.footerLayout = reader.readLine();
					section.hasHeader = Boolean.parseBoolean(reader.readLine());
					section.hasFooter = Boolean.parseBoolean(reader.readLine());
					section.headerID = Long.parseLong(reader.readLine());
					
					int nbofitems = Integer.parseInt(reader.readLine());
					if (nbofitems > 0) {
						for (int i=0; i<nbofitems; i++) {
							section.itemIDs.add(Long.parseLong(reader.readLine()));
						}
					}
					
					section.footerID = Long.parseLong(reader.readLine());
					getAdapter().sections.put(key, section);
				}
			}
		} finally {
			reader.close();
			inStream.close();
		}
		
		inStream = new InputStreamReader(
				File.OpenInput(File.getDirInternal(), ListName + ".items").getObject()
			);
		reader = new BufferedReader(inStream);

        try {
			while ((line = reader.readLine()) != null) {
				if (line.charAt(0) == '[') {
					long listItemID = Long.parseLong(line.substring(1, line.length()-1));
					
					ItemInfo item = ItemAdapter.newItem(
						reader.readLine(), listItemID
					);
					int nbOfChildren = Integer.parseInt(reader.readLine());
					// With no children, the item keeps the child list newItem gave it.
					if (nbOfChildren > 0) {
						item.childrenIDs = new List();
						item.childrenIDs.Initialize();
						for (int i=0; i<nbOfChildren; i++) {
							item.childrenIDs.Add(Long.parseLong(reader.readLine()));
						}
					}
					item.childrenLayoutName = reader.readLine();
					item.parentID = Long.parseLong(reader.readLine());
					item.expanded = Boolean.parseBoolean(reader.readLine());
					item.sectionID = Integer.parseInt(reader.readLine());
					item.swipeDirection = Byte.parseByte(reader.readLine());
					getAdapter().items.add(item);
				}
			}
		} finally {
			reader.close();
			inStream.close();
		}
        
        // Restore the selected IDs.
        getAdapter().selectedIDs.clear();
        inStream = new InputStreamReader(
				File.OpenInput(File.getDirInternal(), ListName + ".selection").getObject()
			);
		reader = new BufferedReader(inStream);
        try {
			while ((line = reader.readLine()) != null) {
				long ID = Long.parseLong(line);
				getAdapter().selectedIDs.add(ID);
			}
		} finally {
			reader.close();
			inStream.close();
		}
		
		// The adapter is refreshed before the jump so JumpTo's bounds check sees the restored item
		// count.
		getAdapter().notifyDataSetChanged();
		
		inStream = new InputStreamReader(
				File.OpenInput(File.getDirInternal(), ListName + ".position").getObject()
		);
		reader = new BufferedReader(inStream);
        
		try {
			line = reader.readLine(); // Position
			if (line != null) {
				JumpTo(Integer.parseInt(line), false);
			}
		} finally {
			reader.close();
			inStream.close();
		}
		return true;
	}
	
	/**
	 * Deletes the layout, item, selection and position state files.
	 */
	public boolean DeleteStateFiles (String ListName) {
		// The deletes stop at the first one that fails.
		return File.Delete(File.getDirInternal(), ListName + ".layoutstore") &&
				File.Delete(File.getDirInternal(), ListName + ".sections") &&
				File.Delete(File.getDirInternal(), ListName + ".items") &&
				File.Delete(File.getDirInternal(), ListName + ".selection") &&
				File.Delete(File.getDirInternal(), ListName + ".position") &&
				File.Delete(File.getDirInternal(), ListName + ".version");
	}
	
	/**
	 * Returns the drawable used for the background of the pressed item.
	 */
	public Drawable getPressedDrawable() {
		return getAdapter().pressedDrawable;
	}
	
	/**
	 * Sets the drawable used for the background of the pressed item.
	 */
	public void setPressedDrawable (Drawable NewDrawable) {
		getAdapter().pressedDrawable = NewDrawable;
		getAdapter().notifyDataSetChanged();
	}
	
	/**
	 * Returns the drawable used for the dividers between items.
	 */
	public Drawable getDividerDrawable() {
		return getObject().getDivider();
	}
	
	/**
	 * Sets the drawable used for the dividers between items,
	 * keeping the current divider height.
	 */
	public void setDividerDrawable (Drawable NewDrawable) {
		// Setting a divider resets its height to the drawable's own height, so the current height
		// is saved and applied again.
		int dividerHeight = getDividerHeight();
		getObject().setDivider(NewDrawable);
		getObject().setDividerHeight(dividerHeight);
	}
	
	/**
	 * Changes the background color of the view while keeping the corner
	 * radius of its background, if any.
	 */
	@SuppressWarnings("deprecation")
	public void setColor(int color) {
    	Drawable bgd = getBackground();
        if (bgd != null && bgd instanceof GradientDrawable) {
            float radius = 0;
            // The corner radius comes from B4A's GradientDrawableWithCorners. For other
            // GradientDrawables it is read by reflection from the private mGradientState.mRadius,
            // and stays 0 if that fails.
            if (bgd instanceof ColorDrawable.GradientDrawableWithCorners) {
            	radius = ((ColorDrawable.GradientDrawableWithCorners) bgd).cornerRadius;
			} else {
		        GradientDrawable shape = (GradientDrawable)this.getBackground();
		    	Object state = null;
		    	Field field;
		    	Class<?> classType;
				try {
					field = shape.getClass().getDeclaredField("mGradientState");
					field.setAccessible(true);
					state = field.get(shape);
					classType = state.getClass();
					field = classType.getDeclaredField("mRadius");
			    	radius = (Float) field.get(state);
				} catch (Exception e) {
					Common.Log(e.toString());
				}
			}
            ColorDrawable sd = new ColorDrawable();
            sd.Initialize(color, (int) radius);
            getObject().setBackgroundDrawable(sd.getObject());
            // The cache colour hint follows the background because the list uses it when drawing
            // rows during scrolling.
            getObject().setCacheColorHint(color);
        }
        else {
        	getObject().setBackgroundColor(color);
	        getObject().setCacheColorHint(color);
        }
    }
	
	/**
	 * Returns the height of the divider.
	 */
	public int getDividerHeight() {
		return getObject().getDividerHeight();
	}
	
	/**
	 * Sets the height of the divider.
	 */
	public void setDividerHeight(int Height) {
		getObject().setDividerHeight(Height);
	}
	
	/**
	 * Sets whether the vertical fading edges must be displayed
	 * on this view.
	 */
	public void FadingEdges (boolean Enabled) {
		getObject().setVerticalFadingEdgeEnabled(Enabled);
	}
	
	/**
	 * Sets the scrollbar style to one of SCROLLBAR_* fields.
	 * SCROLLBAR_INVISIBLE hides the scrollbar.
	 */
	public void SetScrollbarStyle (int NewStyle) {
		// -1 is not a platform style; it only hides the scrollbar and leaves the current style
		// unchanged.
		if (NewStyle == SCROLLBAR_INVISIBLE) {
			getObject().setVerticalScrollBarEnabled(false);
		}
		else {
			getObject().setVerticalScrollBarEnabled(true);
			getObject().setScrollBarStyle(NewStyle);
		}
	}
	
	/**
	 * Sets the style of the list (one of STYLE_* fields).
	 * The style affects the background color, the dividers and
	 * the pressed drawable.
	 */
	@SuppressWarnings("deprecation")
	public void SetStyle(BA ba, byte NewStyle) {
		int pressedIdentifier;
		int dividerIdentifier;
		int bgColor;
		if (NewStyle == STYLE_HOLO_DARK) {
			pressedIdentifier = Resources.getSystem().getIdentifier(
					"list_pressed_holo_dark", "drawable", "android");
			dividerIdentifier = Resources.getSystem().getIdentifier(
					"divider_horizontal_holo_dark", "drawable", "android");
			bgColor = Colors.Black;
		}
		else if (NewStyle == STYLE_HOLO_LIGHT) {
			pressedIdentifier = Resources.getSystem().getIdentifier(
					"list_pressed_holo_light", "drawable", "android");
			dividerIdentifier = Resources.getSystem().getIdentifier(
					"divider_horizontal_holo_light", "drawable", "android");
			bgColor = 0xfff3f3f3;
		}
		else if (NewStyle == STYLE_HOLO_TRANSLUCENT) {
			pressedIdentifier = Resources.getSystem().getIdentifier(
					"list_pressed_holo_light", "drawable", "android");
			dividerIdentifier = Resources.getSystem().getIdentifier(
					"divider_horizontal_holo_light", "drawable", "android");
			bgColor = Colors.Transparent;
		}
		else {
			pressedIdentifier = Resources.getSystem().getIdentifier(
					"list_selector_background_pressed",
					"drawable", "android");
			dividerIdentifier = Resources.getSystem().getIdentifier(
					"divider_horizontal_dark", "drawable", "android");
			bgColor = 0xff333333;
		}
		// An identifier of 0 means the resource does not exist. The pre-holo drawables are then
		// used, while the background colour of the chosen style is kept.
		if (pressedIdentifier == 0 || dividerIdentifier == 0) {
			Common.Log("Holo style not found - Android version < 3 ?");
			pressedIdentifier = Resources.getSystem().getIdentifier(
					"list_selector_background_pressed",
					"drawable", "android");
			dividerIdentifier = Resources.getSystem().getIdentifier(
					"divider_horizontal_dark", "drawable", "android");
		}
		getObject().setBackgroundColor(bgColor);
		getObject().setCacheColorHint(bgColor);
		setDividerDrawable(ba.context.getResources()
				.getDrawable(dividerIdentifier));
		// The platform selector is made transparent; pressed feedback comes from the adapter's
		// pressedDrawable.
		getObject().setSelector(android.R.color.transparent);
		getAdapter().pressedDrawable = ba.context.getResources()
				.getDrawable(pressedIdentifier);
		getAdapter().notifyDataSetChanged();
	}
	
	/**
	 * Sets the padding of the list.
	 */
	public void SetPadding(int LeftPadding, int TopPadding, int RightPadding,
			int BottomPadding) {
		getObject().setPadding(LeftPadding, TopPadding, RightPadding,
				BottomPadding);
	}
	
	/**
	 * Sets the background image of the list with the given gravity.
	 * An uninitialized bitmap removes the background.
	 */
	@SuppressWarnings("deprecation")
	public void SetBackgroundImage(BitmapWrapper Bitmap, int Gravity) {
		if (Bitmap == null || !Bitmap.IsInitialized()) {
			getObject().setBackgroundDrawable(null);
		} else {
			BitmapDrawable bitmapDrawable = new BitmapDrawable(
					BA.applicationContext.getResources(), Bitmap.getObject());
			bitmapDrawable.setGravity(Gravity);
			getObject().setBackgroundDrawable(bitmapDrawable);
		}
	}
	
	protected final void setAnimator(Animator animator) {
		getObject().animator = animator;
	}
	
	// Change types passed to the animator.
	private final static byte ANIMATION_REMOVE = -1;
	private final static byte ANIMATION_CHANGE = 1;
	private final static byte ANIMATION_ADD = 2;
	private final static byte ANIMATION_INSERT = 3;
	
	/**
	 * Each hook runs only when an animator is set and declares that kind of animation.
	 */
	private void animateChangeAt(byte changeType, int targetPosition) {
		if (getObject().animator != null
				&& getObject().animator.hasPreChangeAnimation == true) {
			getObject().animator.beforeChange(changeType, targetPosition);
		}
	}
	
	private void animateChange(byte changeType) {
		if (getObject().animator != null
				&& getObject().animator.hasChangeAnimation == true) {
			getObject().animator.afterChange(changeType);
		}
	}
	
	/**
	 * Gets the animation cleaner setting.
	 */
	public boolean getAnimationCleaner() {
		return getObject().animationCleaner;
	}
	
	/**
	 * Sets the animation cleaner setting.
	 */
	public void setAnimationCleaner(boolean Enabled) {
		getObject().animationCleaner = Enabled;
	}
	
	/**
	 * If set to true, the list is stacked on the bottom edge.
	 */
	public void StackFromBottom(boolean Enabled) {
		getObject().setStackFromBottom(Enabled);
		getAdapter().notifyDataSetChanged();
	}
	
	/**
	 * Returns TRANSCRIPT_NORMAL, TRANSCRIPT_ALWAYS_SCROLL or TRANSCRIPT_DISABLED.
	 */
	public int getTranscriptMode() {
		return getObject().getTranscriptMode();
	}
	
	/**
	 * Sets mode to TRANSCRIPT_NORMAL, TRANSCRIPT_ALWAYS_SCROLL or TRANSCRIPT_DISABLED.
	 */
	public void setTranscriptMode(int NewMode) {
		getObject().setTranscriptMode(NewMode);
		getAdapter().notifyDataSetChanged();
	}
	
	/**
	 * No item can be selected.
	 */
	public final static int SELECTION_NONE = 0;
	/**
	 * Only one item can be selected.
	 */
	public final static int SELECTION_SINGLE = 1;
	/**
	 * Several items can be selected.
	 */
	public final static int SELECTION_MULTIPLE = 2;
	
	/**
	 * Swipe disabled.
	 */
	public final static byte SWIPE_MODE_NONE = 0;
	/**
	 * Allows swiping to the left.
	 */
	public final static byte SWIPE_DIRECTION_LEFT = 0x01;	// 0000 0001
	/**
	 * Allows swiping to the right.
	 */
	public final static byte SWIPE_DIRECTION_RIGHT = 0x02;	// 0000 0010
	/**
	 * Allows swiping in both directions.
	 */
	public final static byte SWIPE_DIRECTION_BOTH = 0x03;	// 0000 0011
	/**
	 * The swipe direction is set for each item.
	 */
	public final static byte SWIPE_MODE_ITEM = 5;
	/**
	 * No swipe direction enabled.
	 */
	public final static byte SWIPE_DIRECTION_NONE = 0;		// 0000 0000
	/**
	 * Swipe to the left for the whole list.
	 */
	public final static byte SWIPE_MODE_LIST_DIR_LEFT = SWIPE_DIRECTION_LEFT;
	/**
	 * Swipe to the right for the whole list.
	 */
	public final static byte SWIPE_MODE_LIST_DIR_RIGHT = SWIPE_DIRECTION_RIGHT;
	/**
	 * Swipe in both directions for the whole list.
	 */
	public final static byte SWIPE_MODE_LIST_DIR_BOTH = SWIPE_DIRECTION_BOTH;
	/**
	 * Swipe in all directions for the whole list.
	 */
	public final static byte SWIPE_MODE_LIST_DIR_ALL = (byte) 4;
	
	/**
	 * Scrollbar inside the padded area, increasing the padding of the view.
	 */
	public final static int SCROLLBAR_INSIDE_INSET =  View.SCROLLBARS_INSIDE_INSET;
	/**
	 * Scrollbar inside the content area, without increasing the padding.
	 */
	public final static int SCROLLBAR_INSIDE_OVERLAY =  View.SCROLLBARS_INSIDE_OVERLAY;
	/**
	 * Scrollbar at the edge of the view, increasing the padding of the view.
	 */
	public final static int SCROLLBAR_OUTSIDE_INSET =  View.SCROLLBARS_OUTSIDE_INSET;
	/**
	 * Scrollbar at the edge of the view, without increasing the padding.
	 */
	public final static int SCROLLBAR_OUTSIDE_OVERLAY =  View.SCROLLBARS_OUTSIDE_OVERLAY;
	/**
	 * Don't show the scrollbar.
	 */
	public final static int SCROLLBAR_INVISIBLE =  -1;
	
	/**
	 * Holo light style.
	 */
	public final static byte STYLE_HOLO_LIGHT = 2;
	/**
	 * Default style.
	 */
	public final static byte STYLE_DEFAULT = 0;
	/**
	 * Holo dark style.
	 */
	public final static byte STYLE_HOLO_DARK = 1;
	/**
	 * Holo light style with a transparent background.
	 */
	public final static byte STYLE_HOLO_TRANSLUCENT = 3;
	
	/**
	 * Scrolling has started.
	 */
	public final static int SCROLLSTATE_START = 1;
	/**
	 * The list is not scrolling.
	 */
	public final static int SCROLLSTATE_IDLE = 0;
	/**
	 * Scrolling has ended.
	 */
	public final static int SCROLLSTATE_END = 0;
	/**
	 * The list is flinging.
	 */
	public final static int SCROLLSTATE_FLING = 2;
	
	/**
	 * Fast scroller is invisible.
	 */
	public final static int FASTSCRL_STATE_INVISIBLE = 0;
	/**
	 * Fast scroller is visible.
	 */
	public final static int FASTSCRL_STATE_VISIBLE = 1;
	/**
	 * Fast scroller is being dragged.
	 */
	public final static int FASTSCRL_STATE_DRAGGING = 2;
	/**
	 * Fast scroller state could not be read.
	 */
	public final static int FASTSCRL_STATE_ERROR = -1;
	
	/**
	 * The list scrolls to the bottom when new items are added,
	 * if the bottom was visible.
	 */
	public final static int TRANSCRIPT_NORMAL = AbsListView.TRANSCRIPT_MODE_NORMAL;
	/**
	 * Transcript mode disabled.
	 */
	public final static int TRANSCRIPT_DISABLED = AbsListView.TRANSCRIPT_MODE_DISABLED;
	/**
	 * The list always scrolls to the bottom when new items are added.
	 */
	public final static int TRANSCRIPT_ALWAYS_SCROLL = AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL;
	
	/**
	 * Loads one image on a loader thread, fills the view's pending entry and always posts a 1234
	 * message, even after a caught exception, unless the activity is paused, the task was
	 * interrupted, the request was superseded or memory ran out.
	 */
	final class ImageLoadTask implements Runnable {
		private UltimateListViewWrapper wrapper = UltimateListViewWrapper.this;
		
		private Bundle extras = new Bundle();
		
		private AsyncImageView imageHolder;
		private String imageId;
		
		private ImageLoadTask(AsyncImageView imgView,
				UltimateListView.ImageInfo info) {
			super();
			imageHolder = imgView;
			imageId = info.imageId;
			
			// The timestamp is captured when the task is built, and any result already posted for
			// this view is removed. This way only the newest request for a view can be applied.
			extras.putLong("TS", info.timestamp);
			
			getObject().loaderHandler.removeMessages(1234, imgView);
		}
		
		@Override
		@SuppressWarnings("boxing")
		public final void run() {
			if (wrapper.getAdapter().ba.isActivityPaused()) {
	    		if (getObject().loaderExecutor != null) {
	    			// The handler stops the loaders on its own thread, which alone creates and uses them,
	    			// if the activity is still paused when it gets this empty message.
	    			getObject().loaderHandler.sendEmptyMessage(0);
	    		}
				return;
			}
			// Thread.interrupted also clears the flag. A task interrupted by shutdownNow before it
			// starts exits without posting anything.
			if (Thread.interrupted()) {
				return ;
			}
			
			try {
				UltimateListView.ImageInfo info =
						getObject().pendingImages.get(imageHolder);
		    	if (info == null) {
		    		getObject().pendingImages.remove(imageHolder);
		    		return;
		    	}
				// The request is checked before the slow load and again after it, because the row
				// may be recycled for another ID while the load runs.
				if (info.timestamp > extras.getLong("TS") ||
						wrapper.tagMatches(imageHolder.getTag(), info.imageId) == false) {
					return;
				}

				final String imagePath = info.location;
				BitmapWrapper btmWrapper = new BitmapWrapper();

	            if (imagePath.startsWith("http:") || 
	            		imagePath.startsWith("https:") ||
	            		imagePath.startsWith("ftp:")) {
	            	// Start by opening a remote connection.
	            	URLConnection connection = new URL(imagePath).openConnection();
	                BitmapFactory.Options options = new BitmapFactory.Options();
	    			// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel.
	    			options.inPreferredConfig = Bitmap.Config.RGB_565;
	                UrlInputStream in = new UrlInputStream(connection.getInputStream());
	                Bitmap btm;
	                try {
	                	btm = BitmapFactory.decodeStream(in, null, options);
	                } finally {
	                	in.close();
	                }
	                // When decoding the stream yields null, the location is handed to
	                // DragController.loadBitmap as a second attempt.
	                btmWrapper.setObject(btm == null ? DragController.loadBitmap(imagePath, true) : btm);
	            }
	            else if (imagePath.startsWith("custom:")) {
	            	if (wrapper.hasEvent(getObject().customLoadCallback)) {
	            		btmWrapper = (BitmapWrapper) wrapper.raiseEventForResult(
	        				getObject().customLoadCallback,
	                    	new Object[] {
								imagePath.substring(7), imageId,
	                    		imageHolder.getWidth(), imageHolder.getHeight()
	                    	}
		                );
	            	}
				}
				else {
					final int dstWidth = imageHolder.getWidth();
					final int dstHeight = imageHolder.getHeight();
					if (new java.io.File(imagePath).exists() == false) {
						throw new RuntimeException("File not found: " +
								imagePath);
					}
	
					// Reads the size of the image, then decodes it subsampled to the view size.
					BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
					bmpOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imagePath, bmpOptions);
					
					// The sample size is the larger integer ratio of image size to view size. For
					// example, a 2000×1500 file shown in a 400×300 view gives 5 and 5, so
					// inSampleSize is 5. A ratio of 1 or less decodes at full size. The platform
					// decoder may round the value down to a power of two.
					int sampleSizeX = bmpOptions.outWidth / dstWidth;
					int sampleSizeY = bmpOptions.outHeight / dstHeight;
					int sampleSize = Math.max(sampleSizeX, sampleSizeY);
					
					bmpOptions = new BitmapFactory.Options();
					
					if (sampleSize > 1) {
						bmpOptions.inSampleSize = sampleSize;
					}
					bmpOptions.inPreferredConfig = Bitmap.Config.RGB_565;
					final Bitmap bm = BitmapFactory.decodeFile(
							imagePath, 
							bmpOptions);
					if (bm == null) {
						throw new RuntimeException("Error loading bitmap (GetBitmapFromFile).");
					}
					
	    			btmWrapper.setObject(bm);
				}
	            // The custom and post-load callbacks may return an uninitialized wrapper, which
	            // leaves the view without a bitmap.
	            if (btmWrapper != null && btmWrapper.IsInitialized()) {
					if (wrapper.hasEvent(getObject().postLoadCallback)) {
						btmWrapper = (BitmapWrapper) wrapper.raiseEventForResult(
		            			getObject().postLoadCallback,
		            			new Object[] {
		            				btmWrapper, imageId,
		            				imageHolder.getWidth(), imageHolder.getHeight()
		            			}
			    			);
					}
	            }

	            // Re-read after loading; the view may have been rebound or given a newer request
	            // while the bitmap was decoded.
	            info = getObject().pendingImages.get(imageHolder);
		        if (info == null) {
		    		getObject().pendingImages.remove(imageHolder);
		    		return;
		    	}
				if (info.timestamp > extras.getLong("TS") ||
						wrapper.tagMatches(imageHolder.getTag(), info.imageId) == false) {
					return;
				}
				
				// The handler reads this field; a null value makes it run the loading-error path.
				info.bitmap = btmWrapper.getObject();
				
				if (wrapper.hasMemoryCache() && btmWrapper.IsInitialized()) {
	                getObject().cache.PutBitmapInMemory(info.imageId, btmWrapper);
	            }
	            if (wrapper.hasDiskCache() && btmWrapper.IsInitialized()) {
	                // On disk, bitmaps with alpha, or all bitmaps when high quality is on, are
	                // stored as PNG at 100. The rest are stored as JPEG at 75.
	                if (getObject().highQualityCache || btmWrapper.getObject().hasAlpha()) {
		                getObject().cache.PutBitmapOnDisk(info.imageId, btmWrapper, "PNG", 100);
	                } else {
		                getObject().cache.PutBitmapOnDisk(info.imageId, btmWrapper, "JPEG", 75);
	            	}
	            }
	        }
	        catch (OutOfMemoryError e) {
	    		// This runs off the UI thread, so the event goes through
	    		// raiseEventFromDifferentThread, and no result message is posted.
	    		Common.Log("AsyncLoad failed: Out of Memory");
	    		UltimateListViewWrapper.this.getAdapter().ba
	    			.raiseEventFromDifferentThread(
	    					getObject(), null, 0,
	    					getObject().eventName + "_outofmemoryerror",
	    					true, new Object[] { }
					);
	    		return;
	    	}
			catch (NullPointerException e) {
	    		Common.Log("AsyncLoad failed: NullPointerException (interrupted ?)");
	    	}
			catch (Exception e) {
	    		Common.Log("AsyncLoad failed: " + e.toString());
	    	}
			
			// The message is posted even after a logged exception so the handler can clear the
			// view and offer the error callback.
			Message msg = getObject().loaderHandler.obtainMessage(1234);
			msg.obj = imageHolder;
			msg.setData(extras);
			getObject().loaderHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Text counterpart of ImageLoadTask. The callback runs on the loader thread, and its result is
	 * applied through a 5678 message.
	 */
	final class TextLoadTask implements Runnable {
		private UltimateListViewWrapper wrapper = UltimateListViewWrapper.this;
		
		private Bundle extras = new Bundle();
		
		private TextView textView;
		private String textId;
		
		private TextLoadTask(TextView txtView,
				UltimateListView.TextInfo info) {
			super();
			textView = txtView;
			textId = info.textId;

			extras.putLong("TS", info.timestamp);
			
			getObject().loaderHandler.removeMessages(5678, txtView);
		}
		
		@Override
		@SuppressWarnings("boxing")
		public final void run() {
			if (wrapper.getAdapter().ba.isActivityPaused()) {
	    		if (getObject().loaderExecutor != null) {
	    			// The handler stops the loaders on its own thread, which alone creates and uses them,
	    			// if the activity is still paused when it gets this empty message.
	    			getObject().loaderHandler.sendEmptyMessage(0);
	    		}
				return;
			}
			if (Thread.interrupted()) {
				return ;
			}
			
			try {
				UltimateListView.TextInfo info =
						getObject().pendingTexts.get(textView);
		    	if (info == null) {
		    		getObject().pendingTexts.remove(textView);
		    		return;
		    	}
				if (info.timestamp > extras.getLong("TS") ||
						wrapper.tagMatches(textView.getTag(), info.textId) == false) {
					return;
				}
				
	            // The text callback runs on this loader thread. The result is checked again below
	            // because the view may be rebound while the callback runs.
	            String txt = (String) wrapper.raiseEventForResult(
	            		getObject().textLoadCallback,
	                    new Object[] {
	                    	textId
	                    }
		            );

	            info = getObject().pendingTexts.get(textView);
				if (info == null) {
					getObject().pendingTexts.remove(textView);
		    		return;
		    	}
				if (info.timestamp > extras.getLong("TS") ||
						wrapper.tagMatches(textView.getTag(), info.textId) == false) {
					return;
				}

				info.text = txt;
				
				// An empty text is never cached, matching LoadTextAsync, which treats an empty
				// cached text as a miss.
				if (wrapper.hasDiskCache() && txt.equals("") == false &&
						info.storeInCache == true) {
	                getObject().cache.PutStringOnDisk(info.textId, txt);
	            }
	        }
			catch (NullPointerException e) {
	    		Common.Log("AsyncLoad failed: NullPointerException (interrupted ?)");
	    	}
			catch (Exception e) {
	    		Common.Log("AsyncLoad failed: " + e.toString());
	    	}
			
			Message msg = getObject().loaderHandler.obtainMessage(5678);
			msg.obj = textView;
			msg.setData(extras);
			getObject().loaderHandler.sendMessage(msg);
		}
	}
}
