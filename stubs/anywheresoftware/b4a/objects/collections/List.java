// Stand-in for the B4A runtime class List (anywheresoftware.b4a.objects.collections), written from its callers in this project.
package anywheresoftware.b4a.objects.collections;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

/** Wraps a java.util.List. */
@SuppressWarnings({"unchecked", "rawtypes"})
public class List extends AbsObjectWrapper<java.util.List> implements BA.IterableList {
	public void Initialize() {
		setObject(new ArrayList<Object>());
	}

	/** Wraps the same list as the given one. */
	public void Initialize2(List list) {
		setObject(list.getObject());
	}

	public void Add(Object item) {
		getObject().add(item);
	}

	public void AddAll(List list) {
		getObject().addAll(list.getObject());
	}

	public void InsertAt(int index, Object item) {
		getObject().add(index, item);
	}

	public Object Get(int index) {
		return getObject().get(index);
	}

	public void Set(int index, Object item) {
		getObject().set(index, item);
	}

	public void RemoveAt(int index) {
		getObject().remove(index);
	}

	public int IndexOf(Object item) {
		return getObject().indexOf(item);
	}

	public void Clear() {
		getObject().clear();
	}

	public int getSize() {
		return getObject().size();
	}

	/** Sorts numbers numerically and anything else by its text. */
	public void Sort(boolean ascending) {
		Comparator<Object> c = new Comparator<Object>() {
			public int compare(Object a, Object b) {
				if (a instanceof Number && b instanceof Number)
					return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
				return String.valueOf(a).compareTo(String.valueOf(b));
			}
		};
		Collections.sort(getObject(), ascending ? c : Collections.reverseOrder(c));
	}

	/** Sorts Type objects by one of their public fields. */
	public void SortType(String fieldName, boolean ascending) throws Exception {
		if (getSize() == 0)
			return;
		final Field f = Get(0).getClass().getField(fieldName);
		Comparator<Object> c = new Comparator<Object>() {
			public int compare(Object a, Object b) {
				try {
					Object x = f.get(a), y = f.get(b);
					return x instanceof Comparable ? ((Comparable) x).compareTo(y) : String.valueOf(x).compareTo(String.valueOf(y));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		};
		Collections.sort(getObject(), ascending ? c : Collections.reverseOrder(c));
	}
}
