// Stand-in for the B4A runtime class SpinnerWrapper (anywheresoftware.b4a.objects), written from its callers in this project.
package anywheresoftware.b4a.objects;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

/** A drop-down list of strings; choosing an item raises "<eventName>_itemclick(position, value)". */
public class SpinnerWrapper extends ViewWrapper<Spinner> {
	@Override
	public void innerInitialize(final BA ba, final String eventName, boolean keepOldObject) {
		if (!keepOldObject)
			setObject(new Spinner(ba.context));
		super.innerInitialize(ba, eventName, true);
		adapter();
		if (ba.subExists(eventName + "_itemclick"))
			getObject().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				private int last = -1;

				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (position != last)
						ba.raiseEvent(parent, eventName + "_itemclick", position, parent.getItemAtPosition(position));
					last = position;
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
	}

	@SuppressWarnings("unchecked")
	private ArrayAdapter<String> adapter() {
		Spinner s = getObject();
		if (s.getAdapter() == null) {
			ArrayAdapter<String> a = new ArrayAdapter<String>(s.getContext(), android.R.layout.simple_spinner_item,
					new ArrayList<String>());
			a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			s.setAdapter(a);
		}
		return (ArrayAdapter<String>) s.getAdapter();
	}

	public void Add(String item) {
		adapter().add(item);
		if (getObject().getSelectedItemPosition() < 0)
			getObject().setSelection(0);
	}

	public void AddAll(List items) {
		for (int i = 0; i < items.getSize(); i++)
			Add(BA.ObjectToString(items.Get(i)));
	}

	public String GetItem(int index) {
		return adapter().getItem(index);
	}

	public int getSelectedIndex() {
		return getObject().getSelectedItemPosition();
	}

	public void setSelectedIndex(int index) {
		getObject().setSelection(index);
	}

	public String getSelectedItem() {
		int i = getSelectedIndex();
		return i < 0 ? "" : GetItem(i);
	}
}
