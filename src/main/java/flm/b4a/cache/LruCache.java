package flm.b4a.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Memory cache of Cache: keeps entries while the total of their sizeOf stays within maxSize,
 * evicting the least recently used first. Thread-safe.
 */
public abstract class LruCache<K, V> {
	private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(0, 0.75f, true);
	private final int maxSize;
	private int size, putCount, evictionCount, hitCount, missCount;

	public LruCache(int maxSize) {
		this.maxSize = maxSize;
	}

	/** Size of one value, in the unit of maxSize. */
	protected abstract int sizeOf(V value);

	public final synchronized V get(K key) {
		V value = map.get(key);
		if (value == null)
			missCount++;
		else
			hitCount++;
		return value;
	}

	public final synchronized V put(K key, V value) {
		putCount++;
		size += sizeOf(value);
		V previous = map.put(key, value);
		if (previous != null)
			size -= sizeOf(previous);
		trimToSize(maxSize);
		return previous;
	}

	public final synchronized V remove(K key) {
		V previous = map.remove(key);
		if (previous != null)
			size -= sizeOf(previous);
		return previous;
	}

	public final synchronized boolean containsKey(K key) {
		return map.containsKey(key);
	}

	/**
	 * Evicts the eldest entries until the total is at most maxSize. With -1 every entry goes and
	 * the empty map then throws NoSuchElementException.
	 */
	public final synchronized void trimToSize(int maxSize) {
		while (size > maxSize) {
			Map.Entry<K, V> eldest = map.entrySet().iterator().next();
			map.remove(eldest.getKey());
			size -= sizeOf(eldest.getValue());
			evictionCount++;
		}
	}

	/** Total of the sizeOf of the entries. */
	public final synchronized int size() {
		return size;
	}

	/** A copy of the entries, least recently used first. */
	public final synchronized Map<K, V> snapshot() {
		return new LinkedHashMap<K, V>(map);
	}

	public final synchronized int evictionCount() {
		return evictionCount;
	}

	public final synchronized int hitCount() {
		return hitCount;
	}

	public final synchronized int missCount() {
		return missCount;
	}

	public final synchronized int putCount() {
		return putCount;
	}
}
