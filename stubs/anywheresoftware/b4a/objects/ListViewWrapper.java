// Stand-in for the B4A runtime class ListViewWrapper (anywheresoftware.b4a.objects), written from its callers in this project.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;

/**
 * A ListView of single-line and two-lines-and-bitmap rows; clicking a row raises
 * "<eventName>_itemclick(position, value)". The rows copy the look of the layout objects.
 */
public class ListViewWrapper extends ViewWrapper<ListView> {
	@Override
	public void innerInitialize(final BA ba, final String eventName, boolean keepOldObject) {
		if (!keepOldObject)
			setObject(new ListView(ba.context));
		super.innerInitialize(ba, eventName, true);
		final Adapter a = new Adapter(ba.context);
		getObject().setAdapter(a);
		// Only <eventName>_itemclick is wired here. The B4A ListView also raises
		// <eventName>_itemlongclick(position, value) when a row is long-pressed, but this stub
		// sets no long-click listener, so that event never fires.
		if (ba.subExists(eventName + "_itemclick"))
			getObject().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ba.raiseEvent(parent, eventName + "_itemclick", position, a.rows.get(position).value);
				}
			});
	}

	private Adapter adapter() {
		return (Adapter) getObject().getAdapter();
	}

	public void AddSingleLine2(String text, Object value) {
		adapter().add(new Row(false, text, "", null, value));
	}

	public void AddTwoLinesAndBitmap2(String text1, String text2, Bitmap bitmap, Object value) {
		adapter().add(new Row(true, text1, text2, bitmap, value));
	}

	public void Clear() {
		adapter().rows.clear();
		adapter().notifyDataSetChanged();
	}

	public void setScrollingBackgroundColor(int color) {
		getObject().setCacheColorHint(color);
	}

	public TwoLinesAndBitmapLayout getTwoLinesAndBitmap() {
		return adapter().twoLines;
	}

	/** The look of the single-line rows. */
	public static class SingleLineLayout {
		public LabelWrapper Label = new LabelWrapper();
		public int ItemHeight;

		SingleLineLayout(Context c) {
			ItemHeight = Common.DipToCurrent(50);
			Label.setObject(label(c, 0, 0, ItemHeight, 18));
		}
	}

	/** The look of the two-lines-and-bitmap rows. */
	public static class TwoLinesAndBitmapLayout {
		public LabelWrapper Label = new LabelWrapper(), SecondLabel = new LabelWrapper();
		public ImageViewWrapper ImageView = new ImageViewWrapper();
		public int ItemHeight;

		TwoLinesAndBitmapLayout(Context c) {
			ItemHeight = Common.DipToCurrent(60);
			int left = Common.DipToCurrent(60);
			Label.setObject(label(c, left, 0, Common.DipToCurrent(35), 18));
			SecondLabel.setObject(label(c, left, Common.DipToCurrent(35), Common.DipToCurrent(25), 14));
			ImageView iv = new ImageView(c);
			iv.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
			int size = Common.DipToCurrent(50);
			iv.setLayoutParams(new BALayout.LayoutParams(Common.DipToCurrent(5), Common.DipToCurrent(5), size, size));
			ImageView.setObject(iv);
		}
	}

	private static TextView label(Context c, int left, int top, int height, float textSize) {
		TextView t = new TextView(c);
		t.setTextSize(textSize);
		t.setGravity(android.view.Gravity.CENTER_VERTICAL);
		t.setSingleLine(true);
		t.setLayoutParams(new BALayout.LayoutParams(left, top, ViewGroup.LayoutParams.MATCH_PARENT, height));
		return t;
	}

	private static class Row {
		final boolean twoLines;
		final String text1, text2;
		final Bitmap bitmap;
		final Object value;

		Row(boolean twoLines, String text1, String text2, Bitmap bitmap, Object value) {
			this.twoLines = twoLines;
			this.text1 = text1;
			this.text2 = text2;
			this.bitmap = bitmap;
			this.value = value;
		}
	}

	private static class Adapter extends BaseAdapter {
		final ArrayList<Row> rows = new ArrayList<Row>();
		final SingleLineLayout singleLine;
		final TwoLinesAndBitmapLayout twoLines;

		Adapter(Context c) {
			singleLine = new SingleLineLayout(c);
			twoLines = new TwoLinesAndBitmapLayout(c);
		}

		void add(Row r) {
			rows.add(r);
			notifyDataSetChanged();
		}

		public int getCount() {
			return rows.size();
		}

		public Object getItem(int position) {
			return rows.get(position).value;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return rows.get(position).twoLines ? 1 : 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Row r = rows.get(position);
			BALayout row = (BALayout) convertView;
			if (row == null) {
				Context c = parent.getContext();
				row = new BALayout(c);
				row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						r.twoLines ? twoLines.ItemHeight : singleLine.ItemHeight));
				if (r.twoLines) {
					ImageView iv = new ImageView(c);
					iv.setScaleType(twoLines.ImageView.getObject().getScaleType());
					row.addView(iv, copy(twoLines.ImageView.getObject()));
					row.addView(copyLabel(twoLines.Label.getObject()), copy(twoLines.Label.getObject()));
					row.addView(copyLabel(twoLines.SecondLabel.getObject()), copy(twoLines.SecondLabel.getObject()));
				} else
					row.addView(copyLabel(singleLine.Label.getObject()), copy(singleLine.Label.getObject()));
			}
			if (r.twoLines) {
				((ImageView) row.getChildAt(0)).setImageBitmap(r.bitmap);
				((TextView) row.getChildAt(1)).setText(r.text1);
				((TextView) row.getChildAt(2)).setText(r.text2);
			} else
				((TextView) row.getChildAt(0)).setText(r.text1);
			return row;
		}

		private static BALayout.LayoutParams copy(View prototype) {
			BALayout.LayoutParams p = (BALayout.LayoutParams) prototype.getLayoutParams();
			return new BALayout.LayoutParams(p.left, p.top, p.width, p.height);
		}

		private static TextView copyLabel(TextView p) {
			TextView t = new TextView(p.getContext());
			t.setTextSize(TypedValue.COMPLEX_UNIT_PX, p.getTextSize());
			t.setTextColor(p.getTextColors());
			t.setGravity(p.getGravity());
			t.setTypeface(p.getTypeface());
			t.setSingleLine(true);
			return t;
		}
	}
}
