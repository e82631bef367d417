package flm.b4a.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Disk cache of Cache, handing on to com.jakewharton.disklrucache: one value per entry, stored in
 * <dir>/<key>.0, with the journal in <dir>/journal. A key outside [a-z0-9_-]{1,64}, which the
 * journal cannot hold, is stored under a name derived from it (a name-based UUID).
 */
public final class DiskLruCache {
	private static final Pattern FILE_KEY = Pattern.compile("[a-z0-9_-]{1,64}");
	private final com.jakewharton.disklrucache.DiskLruCache cache;

	private DiskLruCache(com.jakewharton.disklrucache.DiskLruCache cache) {
		this.cache = cache;
	}

	public static DiskLruCache open(File directory, long maxSize) throws IOException {
		return new DiskLruCache(com.jakewharton.disklrucache.DiskLruCache.open(directory, 1, 1, maxSize));
	}

	private static String fileKey(String key) {
		return FILE_KEY.matcher(key).matches() ? key : UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
	}

	public File getDirectory() {
		return cache.getDirectory();
	}

	public long size() {
		return cache.size();
	}

	public long getMaxSize() {
		return cache.getMaxSize();
	}

	public boolean isClosed() {
		return cache.isClosed();
	}

	public void close() throws IOException {
		cache.close();
	}

	public void flush() throws IOException {
		cache.flush();
	}

	/** Closes the cache and deletes its files; getDirectory and getMaxSize still answer. */
	public void delete() throws IOException {
		cache.delete();
	}

	public Editor edit(String key) throws IOException {
		return new Editor(cache.edit(fileKey(key)));
	}

	/** The entry, or null when it is absent. */
	public Snapshot get(String key) throws IOException {
		com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = cache.get(fileKey(key));
		return snapshot == null ? null : new Snapshot(snapshot);
	}

	public boolean remove(String key) throws IOException {
		return cache.remove(fileKey(key));
	}

	public static final class Editor {
		private final com.jakewharton.disklrucache.DiskLruCache.Editor editor;

		private Editor(com.jakewharton.disklrucache.DiskLruCache.Editor editor) {
			this.editor = editor;
		}

		/** Stores value as the entry's value. */
		public void set(String value) throws IOException {
			editor.set(0, value);
		}

		public OutputStream newOutputStream(int index) throws IOException {
			return editor.newOutputStream(index);
		}

		public void commit() throws IOException {
			editor.commit();
		}
	}

	public static final class Snapshot {
		private final com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot;

		private Snapshot(com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot) {
			this.snapshot = snapshot;
		}

		/** The entry's value as a string. */
		public String getString() throws IOException {
			return snapshot.getString(0);
		}

		public InputStream getInputStream(int index) {
			return snapshot.getInputStream(index);
		}

		public void close() {
			snapshot.close();
		}
	}
}
