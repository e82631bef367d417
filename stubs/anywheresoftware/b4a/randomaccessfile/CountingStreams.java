// Stand-in for the B4A RandomAccessFile library class CountingStreams (anywheresoftware.b4a.randomaccessfile), written from its callers in this project.
package anywheresoftware.b4a.randomaccessfile;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import anywheresoftware.b4a.AbsObjectWrapper;

/** Stream wrappers that count the bytes passing through (read on another thread for progress). */
public class CountingStreams {
	public static class CountingInput extends AbsObjectWrapper<InputStream> {
		private volatile long count;

		public void Initialize(InputStream in) {
			count = 0;
			setObject(new FilterInputStream(in) {
				@Override
				public int read() throws IOException {
					int b = super.read();
					if (b >= 0)
						count++;
					return b;
				}

				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					int n = super.read(b, off, len);
					if (n > 0)
						count += n;
					return n;
				}

				@Override
				public long skip(long n) throws IOException {
					long s = super.skip(n);
					count += s;
					return s;
				}
			});
		}

		public long getCount() {
			return count;
		}

		public void Close() throws IOException {
			getObject().close();
		}
	}

	public static class CountingOutput extends AbsObjectWrapper<OutputStream> {
		private volatile long count;

		public void Initialize(OutputStream out) {
			count = 0;
			setObject(new FilterOutputStream(out) {
				@Override
				public void write(int b) throws IOException {
					out.write(b);
					count++;
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
					count += len;
				}
			});
		}

		public long getCount() {
			return count;
		}

		public void Close() throws IOException {
			getObject().close();
		}
	}
}
