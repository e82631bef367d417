package flm.b4a.ultimatelistview;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.collections.List;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Adapter of UltimateListView: one ItemInfo per row. A row panel is built once per layout by the
 * layout callback (Panel, LayoutName) and filled for each item by the content callback
 * (ItemID, LayoutName, Panel, Position). A row is reused when its tag equals the layout id.
 * A click on an item toggles its selection (selectWithClick) and raises EventPrefix_ItemClick
 * (Position, ItemID).
 */
@BA.Hide
public final class ItemAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, View.OnClickListener {
	protected BA ba;
	protected UltimateListView listView;
	protected String eventName;
	protected boolean selectWithClick;
	protected Drawable pressedDrawable;
	protected final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
	// Keys are the upper-case layout names and the trimmed section names.
	protected final HashMap<String, LayoutDefinition> layouts = new LinkedHashMap<String, LayoutDefinition>();
	protected final HashMap<String, SectionInfo> sections = new LinkedHashMap<String, SectionInfo>();
	protected final ArrayList<Long> selectedIDs = new ArrayList<Long>();
	private int lastLayoutId, lastSectionId;

	public static final class ItemInfo {
		long id;
		String layoutName;
		int sectionID;
		List childrenIDs;
		String childrenLayoutName;
		boolean expanded;
		long parentID;
		byte swipeDirection;
	}
	public static final class SectionInfo {
		int id;
		String headerLayout, itemLayout, footerLayout;
		boolean hasHeader, hasFooter;
		long headerID, footerID;
		ArrayList<Long> itemIDs;
		void init() {
			itemIDs = new ArrayList<Long>();
			headerID = -1;
			footerID = -1;
		}
	}
	public static final class LayoutDefinition {
		int id;
		String layoutCallback, contentCallback;
		int height;
		byte nbOfCells;
		int[] cellWidths;
		int dividerWidth, backgroundColor;
		Boolean isSelectable;
	}

	// Not in a section, no parent, no swipe, no children yet.
	protected static ItemInfo newItem(String layoutName, long id) {
		ItemInfo item = new ItemInfo();
		item.id = id;
		item.layoutName = layoutName.toUpperCase(BA.cul);
		item.sectionID = -1;
		item.parentID = -1;
		item.childrenIDs = new List();
		item.childrenIDs.Initialize();
		item.childrenLayoutName = "";
		return item;
	}
	protected LayoutDefinition newLayout(String layoutCallback, String contentCallback, int height, byte nbOfCells,
			int[] cellWidths, int dividerWidth, int backgroundColor, boolean isSelectable) {
		LayoutDefinition layoutDef = new LayoutDefinition();
		// A new id is above every id in use (LoadState restores saved ones), so no recycled row matches it.
		for (LayoutDefinition l : layouts.values())
			lastLayoutId = Math.max(lastLayoutId, l.id);
		layoutDef.id = ++lastLayoutId;
		layoutDef.layoutCallback = layoutCallback.toLowerCase(BA.cul);
		layoutDef.contentCallback = contentCallback.toLowerCase(BA.cul);
		layoutDef.height = height;
		layoutDef.nbOfCells = nbOfCells;
		layoutDef.cellWidths = cellWidths;
		layoutDef.dividerWidth = dividerWidth;
		layoutDef.backgroundColor = backgroundColor;
		layoutDef.isSelectable = isSelectable;
		return layoutDef;
	}
	protected SectionInfo newSection(String headerLayout, String itemLayout, String footerLayout) {
		SectionInfo section = new SectionInfo();
		section.init();
		for (SectionInfo s : sections.values())
			lastSectionId = Math.max(lastSectionId, s.id);
		section.id = ++lastSectionId;
		section.headerLayout = headerLayout;
		section.itemLayout = itemLayout;
		section.footerLayout = footerLayout;
		return section;
	}
	protected SectionInfo getSection(int sectionID) {
		for (SectionInfo section : sections.values())
			if (section.id == sectionID)
				return section;
		return null;
	}
	protected void setChildren(int position, List childrenIDs, String layoutName) {
		ItemInfo item = items.get(position);
		item.childrenIDs = childrenIDs;
		item.childrenLayoutName = layoutName;
	}

	// Selection modes are the ListView choice modes: 0 none, 1 single, 2 multiple.
	protected int getSelectionMode() {
		return listView.getChoiceMode();
	}
	protected void clearSelection() {
		selectedIDs.clear();
	}
	protected void keepSingleSelection() {
		while (selectedIDs.size() > 1)
			selectedIDs.remove(0);
	}
	protected boolean isSelected(int position) {
		return selectedIDs.contains(items.get(position).id);
	}
	/** Only items of a selectable layout can be selected; in single mode the others are unselected. */
	protected void setSelected(long id, int position, boolean selected) {
		if (getSelectionMode() == AbsListView.CHOICE_MODE_NONE
				|| !layouts.get(items.get(position).layoutName).isSelectable)
			return;
		selectedIDs.remove(id);
		if (selected) {
			if (getSelectionMode() == AbsListView.CHOICE_MODE_SINGLE)
				selectedIDs.clear();
			selectedIDs.add(id);
		}
		notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (selectWithClick)
			setSelected(id, position, !isSelected(position));
		ba.raiseEvent(listView, eventName + "_itemclick", position, id);
	}

	// A tap on a row, which takes the touch itself, is the list's item click.
	@Override
	public void onClick(View row) {
		int position = listView.getPositionForView(row);
		listView.performItemClick(row, position, getItemId(position));
	}

	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		return items.get(position).id;
	}

	@Override
	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemInfo item = items.get(position);
		LayoutDefinition layoutDef = layouts.get(item.layoutName);
		PanelWrapper panel = new PanelWrapper();
		ViewGroup row;
		if (convertView != null && convertView.getTag().equals(layoutDef.id)) {
			row = (ViewGroup) convertView;
			panel.setObject(row);
		} else {
			// A new row gets the list width at once, so the layout callback can read the panel size.
			int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
			row = new BALayout(ba.context);
			row.setTag(layoutDef.id);
			// The row takes the touch (it is clickable), so the list sees its moves (onInterceptTouchEvent) and can start a swipe.
			row.setOnClickListener(this);
			row.setLayoutParams(new AbsListView.LayoutParams(width, layoutDef.height));
			// A row layout holds one panel per cell, the cells separated by dividerWidth.
			for (int i = 0, left = 0; layoutDef.cellWidths != null && i < layoutDef.nbOfCells; left += layoutDef.cellWidths[i++] + layoutDef.dividerWidth) {
				BALayout cell = new BALayout(ba.context);
				cell.setBackgroundColor(layoutDef.backgroundColor);
				row.addView(cell, new BALayout.LayoutParams(left, 0, layoutDef.cellWidths[i], layoutDef.height));
			}
			row.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(layoutDef.height, MeasureSpec.EXACTLY));
			row.layout(0, 0, width, layoutDef.height);
			panel.setObject(row);
			ba.raiseEvent2(listView, true, layoutDef.layoutCallback, false, panel, item.layoutName);
		}
		// Pressed and selected rows of a selectable layout show pressedDrawable; other rows keep their own background.
		if (layoutDef.isSelectable && pressedDrawable != null) {
			Drawable background = pressedDrawable.getConstantState().newDrawable();
			if (!isSelected(position)) {
				StateListDrawable states = new StateListDrawable();
				states.addState(new int[] { android.R.attr.state_pressed }, background);
				background = states;
			}
			row.setBackgroundDrawable(background);
		}
		setEnabled(row, listView.isEnabled());
		ba.raiseEvent2(listView, true, layoutDef.contentCallback, false, item.id, item.layoutName, panel, position);
		return row;
	}
	private static void setEnabled(View view, boolean enabled) {
		view.setEnabled(enabled);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				setEnabled(((ViewGroup) view).getChildAt(i), enabled);
	}
}
