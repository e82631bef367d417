package flm.b4a.cache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Disk cache of Cache: the values of an entry are stored in <dir>/<key>.0, <key>.1 ..., and
 * <dir>/journal records the entries from the least to the most recently used, one line per change
 * (CLEAN key, READ key, REMOVE key). Once the values together pass the maximum size, the least
 * recently used entries are removed.
 */
public final class DiskLruCache {
	private final File directory, journal;
	private final long maxSize;
	// Bytes of each entry, least recently used first
	private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(16, .75f, true);
	private long size;
	private Writer journalWriter;
	private int journalLines;

	private DiskLruCache(File directory, long maxSize) {
		this.directory = directory;
		this.journal = new File(directory, "journal");
		this.maxSize = maxSize;
	}

	/** Opens the cache in directory, reading back the entries its journal lists and whose files are there. */
	public static DiskLruCache open(File directory, long maxSize) throws IOException {
		DiskLruCache cache = new DiskLruCache(directory, maxSize);
		if (cache.journal.exists()) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(cache.journal), StandardCharsets.UTF_8));
			try {
				for (String line; (line = reader.readLine()) != null;) {
					String[] parts = line.split(" ", 2);
					if (parts.length < 2)
						continue; // a line cut short
					if (parts[0].equals("CLEAN"))
						cache.entries.put(parts[1], 0L);
					else if (parts[0].equals("READ"))
						cache.entries.get(parts[1]);
					else if (parts[0].equals("REMOVE"))
						cache.entries.remove(parts[1]);
				}
			} finally {
				reader.close();
			}
		}
		// Each entry's bytes are counted from its files (put again in order, the order stays); one without files is dropped.
		for (String key : new ArrayList<String>(cache.entries.keySet())) {
			long bytes = 0;
			for (int i = 0; cache.file(key, i).exists(); i++)
				bytes += cache.file(key, i).length();
			if (cache.file(key, 0).exists()) {
				cache.entries.put(key, bytes);
				cache.size += bytes;
			} else
				cache.entries.remove(key);
		}
		cache.rewriteJournal();
		cache.trimToSize();
		return cache;
	}

	private File file(String key, int index) {
		return new File(directory, key + "." + index);
	}

	private File temp(String key, int index) {
		return new File(directory, key + "." + index + ".tmp");
	}

	// The journal is written anew with one CLEAN line per entry.
	private void rewriteJournal() throws IOException {
		if (journalWriter != null)
			journalWriter.close();
		File temp = new File(directory, "journal.tmp");
		Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8);
		try {
			for (String key : entries.keySet())
				writer.write("CLEAN " + key + "\n");
		} finally {
			writer.close();
		}
		if (!temp.renameTo(journal))
			throw new IOException("Cannot write " + journal);
		journalWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journal, true), StandardCharsets.UTF_8));
		journalLines = entries.size();
	}

	private void append(String line) throws IOException {
		journalWriter.write(line + "\n");
		// A journal grown past twice its entries (and 2000 lines) is written anew.
		if (++journalLines > 2000 && journalLines > 2 * entries.size())
			rewriteJournal();
	}

	private void checkOpen() {
		if (journalWriter == null)
			throw new IllegalStateException("Cache is closed");
	}

	private void removeFiles(String key) {
		for (int i = 0; file(key, i).delete(); i++)
			;
	}

	private void trimToSize() throws IOException {
		while (size > maxSize)
			remove(entries.keySet().iterator().next());
	}

	public File getDirectory() {
		return directory;
	}

	public synchronized long size() {
		return size;
	}

	public long getMaxSize() {
		return maxSize;
	}

	public synchronized boolean isClosed() {
		return journalWriter == null;
	}

	public synchronized void close() throws IOException {
		if (journalWriter != null)
			journalWriter.close();
		journalWriter = null;
	}

	public synchronized void flush() throws IOException {
		checkOpen();
		journalWriter.flush();
	}

	/** Closes the cache and deletes its entries and journal; getDirectory and getMaxSize still answer. */
	public synchronized void delete() throws IOException {
		close();
		for (String key : entries.keySet())
			removeFiles(key);
		entries.clear();
		size = 0;
		journal.delete();
	}

	public synchronized Editor edit(String key) {
		checkOpen();
		return new Editor(key);
	}

	/** The entry, or null when it is absent. */
	public synchronized Snapshot get(String key) throws IOException {
		checkOpen();
		if (entries.get(key) == null)
			return null;
		append("READ " + key);
		return new Snapshot(key);
	}

	public synchronized boolean remove(String key) throws IOException {
		checkOpen();
		Long bytes = entries.remove(key);
		if (bytes == null)
			return false;
		removeFiles(key);
		size -= bytes;
		append("REMOVE " + key);
		return true;
	}

	// The values written replace the entry's; an edit with nothing written leaves the cache as it was.
	private synchronized void commit(Editor editor) throws IOException {
		checkOpen();
		if (editor.written.isEmpty())
			return;
		Long old = entries.remove(editor.key);
		if (old != null)
			size -= old;
		removeFiles(editor.key);
		long bytes = 0;
		for (int index : editor.written) {
			if (!temp(editor.key, index).renameTo(file(editor.key, index)))
				throw new IOException("Cannot write " + file(editor.key, index));
			bytes += file(editor.key, index).length();
		}
		entries.put(editor.key, bytes);
		size += bytes;
		append("CLEAN " + editor.key);
		trimToSize();
	}

	public final class Editor {
		private final String key;
		private final ArrayList<Integer> written = new ArrayList<Integer>();

		private Editor(String key) {
			this.key = key;
		}

		/** Stores value as the entry's value. */
		public void set(String value) throws IOException {
			OutputStream out = newOutputStream(0);
			try {
				out.write(value.getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
		}

		/** The stream of value index, to be closed before commit. */
		public OutputStream newOutputStream(int index) throws IOException {
			if (!written.contains(index))
				written.add(index);
			return new FileOutputStream(temp(key, index));
		}

		public void commit() throws IOException {
			DiskLruCache.this.commit(this);
		}

		/** Drops the values written, leaving the entry as it was. */
		public void abort() {
			for (int index : written)
				temp(key, index).delete();
		}
	}

	public final class Snapshot {
		private final String key;
		private final ArrayList<InputStream> streams = new ArrayList<InputStream>();

		private Snapshot(String key) {
			this.key = key;
		}

		/** The entry's value as a string. */
		public String getString() throws IOException {
			return new String(Files.readAllBytes(file(key, 0).toPath()), StandardCharsets.UTF_8);
		}

		public InputStream getInputStream(int index) throws IOException {
			InputStream in = new FileInputStream(file(key, index));
			streams.add(in);
			return in;
		}

		public void close() {
			for (InputStream in : streams)
				try {
					in.close();
				} catch (IOException e) {
				}
		}
	}
}
