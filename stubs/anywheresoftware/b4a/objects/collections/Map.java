// Stand-in for the B4A runtime class Map (anywheresoftware.b4a.objects.collections), written from its callers in this project.
package anywheresoftware.b4a.objects.collections;

import java.util.LinkedHashMap;

import anywheresoftware.b4a.AbsObjectWrapper;

/** Wraps a MyMap: a hash map that keeps the insertion order and reads entries by index. */
public class Map extends AbsObjectWrapper<Map.MyMap> {
	public static class MyMap extends LinkedHashMap<Object, Object> {
		private java.util.Map.Entry<Object, Object>[] entries;

		@SuppressWarnings("unchecked")
		java.util.Map.Entry<Object, Object> entryAt(int index) {
			if (entries == null)
				entries = entrySet().toArray(new java.util.Map.Entry[0]);
			return entries[index];
		}

		@Override
		public Object put(Object key, Object value) {
			entries = null;
			return super.put(key, value);
		}

		@Override
		public void putAll(java.util.Map<?, ?> m) {
			entries = null;
			super.putAll(m);
		}

		@Override
		public Object remove(Object key) {
			entries = null;
			return super.remove(key);
		}

		@Override
		public void clear() {
			entries = null;
			super.clear();
		}
	}

	public void Initialize() {
		setObject(new MyMap());
	}

	public Object Put(Object key, Object value) {
		return getObject().put(key, value);
	}

	public Object Get(Object key) {
		return getObject().get(key);
	}

	public boolean ContainsKey(Object key) {
		return getObject().containsKey(key);
	}

	public Object GetKeyAt(int index) {
		return getObject().entryAt(index).getKey();
	}

	public Object GetValueAt(int index) {
		return getObject().entryAt(index).getValue();
	}

	public int getSize() {
		return getObject().size();
	}
}
