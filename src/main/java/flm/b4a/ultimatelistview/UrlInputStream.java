package flm.b4a.ultimatelistview;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream of a URL connection for BitmapFactory.decodeStream: skip() skips the whole count unless
 * the stream ends, where a network stream may skip less.
 */
final class UrlInputStream extends FilterInputStream {
	UrlInputStream(InputStream in) {
		super(in);
	}

	@Override
	public long skip(long n) throws IOException {
		long total = 0;
		while (total < n) {
			long skipped = in.skip(n - total);
			if (skipped == 0) {
				if (read() < 0)
					break;
				skipped = 1;
			}
			total += skipped;
		}
		return total;
	}
}
