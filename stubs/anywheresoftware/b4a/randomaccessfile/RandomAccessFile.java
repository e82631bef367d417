// Stand-in for the B4A RandomAccessFile library class (anywheresoftware.b4a.randomaccessfile), written from its callers in this project.
package anywheresoftware.b4a.randomaccessfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.Map;

/**
 * A file of objects: each stored at a position as [int length][byte compressed][data]. The data holds
 * what the app stores: Strings, ints, longs, booleans, Lists, Maps, wrappers and Type objects (class name +
 * public fields).
 */
public class RandomAccessFile {
	private java.io.RandomAccessFile raf;
	public long CurrentPosition;

	public void Initialize(String dir, String file, boolean readOnly) throws IOException {
		raf = new java.io.RandomAccessFile(new java.io.File(dir, file), readOnly ? "r" : "rw");
		CurrentPosition = 0;
	}

	public long getSize() throws IOException {
		return raf.length();
	}

	public void Close() throws IOException {
		raf.close();
	}

	public void WriteObject(Object o, boolean compress, long position) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(compress ? new DeflaterOutputStream(bytes) : bytes);
		write(out, o);
		out.close();
		raf.seek(position);
		raf.writeInt(bytes.size());
		raf.writeBoolean(compress);
		raf.write(bytes.toByteArray());
		CurrentPosition = raf.getFilePointer();
	}

	public Object ReadObject(long position) throws IOException {
		raf.seek(position);
		byte[] data = new byte[raf.readInt()];
		boolean compressed = raf.readBoolean();
		raf.readFully(data);
		CurrentPosition = raf.getFilePointer();
		InputStream in = new ByteArrayInputStream(data);
		return read(new DataInputStream(compressed ? new InflaterInputStream(in) : in));
	}

	private static void write(DataOutputStream out, Object o) throws IOException {
		if (o == null) {
			out.writeByte(0);
		} else if (o instanceof String) {
			byte[] b = ((String) o).getBytes("UTF-8");
			out.writeByte(1);
			out.writeInt(b.length);
			out.write(b);
		} else if (o instanceof Integer) {
			out.writeByte(2);
			out.writeInt((Integer) o);
		} else if (o instanceof Long) {
			out.writeByte(3);
			out.writeLong((Long) o);
		} else if (o instanceof Boolean) {
			out.writeByte(4);
			out.writeBoolean((Boolean) o);
		} else if (o instanceof java.util.List) {
			java.util.List<?> l = (java.util.List<?>) o;
			out.writeByte(5);
			out.writeInt(l.size());
			for (Object x : l)
				write(out, x);
		} else if (o instanceof java.util.Map) {
			java.util.Map<?, ?> m = (java.util.Map<?, ?>) o;
			out.writeByte(6);
			out.writeInt(m.size());
			for (java.util.Map.Entry<?, ?> e : m.entrySet()) {
				write(out, e.getKey());
				write(out, e.getValue());
			}
		} else if (o instanceof AbsObjectWrapper) {
			out.writeByte(7);
			out.writeUTF(o.getClass().getName());
			write(out, ((AbsObjectWrapper<?>) o).getObject());
		} else {
			ArrayList<Field> fields = typeFields(o.getClass());
			out.writeByte(8);
			out.writeUTF(o.getClass().getName());
			out.writeInt(fields.size());
			try {
				for (Field f : fields) {
					out.writeUTF(f.getName());
					write(out, f.get(o));
				}
			} catch (IllegalAccessException e) {
				throw new IOException(e);
			}
		}
	}

	/** The public instance fields of a Type class (IsInitialized among them). */
	private static ArrayList<Field> typeFields(Class<?> c) throws IOException {
		ArrayList<Field> fields = new ArrayList<Field>();
		for (Field f : c.getFields())
			if (!Modifier.isStatic(f.getModifiers()))
				fields.add(f);
		if (fields.isEmpty())
			throw new IOException("Cannot store objects of " + c.getName());
		return fields;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object read(DataInputStream in) throws IOException {
		int tag = in.readByte();
		switch (tag) {
		case 0: return null;
		case 1: {
			byte[] b = new byte[in.readInt()];
			in.readFully(b);
			return new String(b, "UTF-8");
		}
		case 2: return in.readInt();
		case 3: return in.readLong();
		case 4: return in.readBoolean();
		case 5: {
			int n = in.readInt();
			ArrayList<Object> l = new ArrayList<Object>(n);
			for (int i = 0; i < n; i++)
				l.add(read(in));
			return l;
		}
		case 6: {
			int n = in.readInt();
			Map.MyMap m = new Map.MyMap();
			for (int i = 0; i < n; i++)
				m.put(read(in), read(in));
			return m;
		}
		}
		try {
			Object o = Class.forName(in.readUTF()).getDeclaredConstructor().newInstance();
			if (tag == 7) {
				((AbsObjectWrapper) o).setObject(read(in));
				return o;
			}
			int n = in.readInt();
			for (int i = 0; i < n; i++)
				o.getClass().getField(in.readUTF()).set(o, read(in));
			return o;
		} catch (ReflectiveOperationException e) {
			throw new IOException(e);
		}
	}
}
