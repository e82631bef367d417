package flm.b4a.ultimatelistview;

import android.view.View;
import android.widget.AdapterView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ViewWrapper;

/** Base of the view wrappers of this library; the subclass sets the view before innerInitialize. */
@BA.Hide
public abstract class AbstractViewWrapper<T extends View> extends ViewWrapper<T> {
	/**
	 * An AdapterView refuses click listeners, so its item clicks go to its adapter when the adapter
	 * listens for them.
	 */
	@Override
	public void innerInitialize(BA ba, String eventName, boolean keepOldObject) {
		super.innerInitialize(ba, eventName, keepOldObject);
		if (getObject() instanceof AdapterView
				&& ((AdapterView<?>) getObject()).getAdapter() instanceof AdapterView.OnItemClickListener) {
			AdapterView<?> view = (AdapterView<?>) getObject();
			view.setOnItemClickListener((AdapterView.OnItemClickListener) view.getAdapter());
		}
	}
}
