// Stand-in for the B4A runtime class AbsObjectWrapper (anywheresoftware.b4a), written from its callers in this project.
package anywheresoftware.b4a;

/** Base of the wrappers: holds the wrapped Android/Java object. */
public abstract class AbsObjectWrapper<T> {
	private T object;

	public T getObject() {
		return object;
	}

	public void setObject(T object) {
		this.object = object;
	}

	public boolean IsInitialized() {
		return object != null;
	}

	@Override
	public String toString() {
		return object == null ? "(" + getClass().getSimpleName() + ") Not initialized" : String.valueOf(object);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static AbsObjectWrapper<?> ConvertToWrapper(AbsObjectWrapper<?> wrapper, Object value) {
		((AbsObjectWrapper) wrapper).setObject(value);
		return wrapper;
	}
}
