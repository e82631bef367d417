// Stand-in for the B4A library class HttpClientWrapper (anywheresoftware.b4a.http), written from its callers in this project.
package anywheresoftware.b4a.http;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.streams.File;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpClientWrapper {
	private String eventName;

	public void Initialize(String eventName) {
		this.eventName = eventName.toLowerCase(BA.cul);
	}

	/** Sends the request on a background thread; raises <prefix>_responsesuccess or _responseerror on the main thread. */
	public void Execute(final BA ba, final HttpUriRequestWrapper req, final int taskId) {
		BA.submitRunnable(new Runnable() {
			public void run() {
				HttpResponeWrapper res;
				int status;
				String reason;
				try {
					// The request goes through HttpURLConnection, unlike the B4A library, whose
					// HttpClientWrapper wraps Apache HttpClient, so redirects, cookies and
					// connection reuse follow HttpURLConnection's own rules here.
					HttpURLConnection conn = (HttpURLConnection) new URL(req.url).openConnection();
					conn.setRequestMethod(req.method);
					conn.setConnectTimeout(req.timeout);
					conn.setReadTimeout(req.timeout);
					for (Map.Entry<String, String> h : req.headers.entrySet())
						conn.setRequestProperty(h.getKey(), h.getValue());
					if (req.method.equals("POST")) {
						conn.setDoOutput(true);
						conn.setFixedLengthStreamingMode(req.length);
						OutputStream out = conn.getOutputStream();
						File.Copy2(req.data != null ? new ByteArrayInputStream(req.data) : req.in, out);
						out.close();
					}
					status = conn.getResponseCode();
					reason = conn.getResponseMessage();
					res = new HttpResponeWrapper(conn);
					if (status / 100 != 2) {
						// the error body is read here, so the error sub can read it on the main thread
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						InputStream err = conn.getErrorStream();
						if (err != null)
							File.Copy2(err, body);
						res.in = new ByteArrayInputStream(body.toByteArray());
					}
				} catch (Exception e) {
					ba.raiseEventFromDifferentThread(HttpClientWrapper.this, null, taskId, eventName + "_responseerror", false,
							new Object[] {null, e.toString(), -1, taskId});
					return;
				}
				if (status / 100 == 2)
					ba.raiseEventFromDifferentThread(HttpClientWrapper.this, null, taskId, eventName + "_responsesuccess", false,
							new Object[] {res, taskId});
				else
					ba.raiseEventFromDifferentThread(HttpClientWrapper.this, null, taskId, eventName + "_responseerror", false,
							new Object[] {res, reason == null ? "" : reason, status, taskId});
			}
		}, null, taskId);
	}

	/** The request: method, URL, headers and body, read by OAuth when it signs. */
	public static class HttpUriRequestWrapper {
		String method, url;
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		byte[] data;
		InputStream in;
		long length;
		int timeout = 30000;

		public void InitializeGet(String url) {
			init("GET", url, null, null, 0);
		}

		public void InitializePost(String url, InputStream in, int length) {
			init("POST", url, null, in, length);
		}

		public void InitializePost2(String url, byte[] data) {
			init("POST", url, data, null, data.length);
		}

		private void init(String method, String url, byte[] data, InputStream in, long length) {
			this.method = method;
			this.url = url;
			this.data = data;
			this.in = in;
			this.length = length;
			headers.clear();
		}

		public void SetContentType(String contentType) {
			headers.put("Content-Type", contentType);
		}

		public void SetContentEncoding(String encoding) {
			headers.put("Content-Encoding", encoding);
		}

		public void SetHeader(String name, String value) {
			headers.put(name, value);
		}

		public void setTimeout(int timeoutMs) {
			timeout = timeoutMs;
		}

		public String getMethod() {
			return method;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public Map<String, String> getHeaders() {
			return headers;
		}

		/** The body when it is a byte array, else null (a stream body is not read before sending). */
		public byte[] getData() {
			return data;
		}
	}

	/** The response; an error response carries its body already read. */
	public static class HttpResponeWrapper {
		private final HttpURLConnection conn;
		private final long contentLength;
		InputStream in;

		HttpResponeWrapper(HttpURLConnection conn) {
			this.conn = conn;
			this.contentLength = conn.getContentLengthLong();
		}

		private InputStream body() throws java.io.IOException {
			if (in == null)
				in = conn.getInputStream();
			return in;
		}

		public long getContentLength() {
			return contentLength;
		}

		public String GetString(String encoding) throws java.io.IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			File.Copy2(body(), out);
			return new String(out.toByteArray(), encoding);
		}

		/** Copies the body to out on a background thread, then raises <eventName>_streamfinish(success, taskId) on the main thread. */
		public void GetAsynchronously(final BA ba, String eventName, final OutputStream out, final boolean closeOutput, final int taskId) {
			final String event = eventName.toLowerCase(BA.cul) + "_streamfinish";
			BA.submitRunnable(new Runnable() {
				public void run() {
					boolean success = true;
					try {
						try {
							File.Copy2(body(), out);
						} finally {
							if (closeOutput)
								out.close();
						}
					} catch (Exception e) {
						ba.setLastException(e);
						success = false;
					}
					Release();
					ba.raiseEventFromDifferentThread(HttpResponeWrapper.this, null, taskId, event, false, new Object[] {success, taskId});
				}
			}, null, taskId);
		}

		public void Release() {
			try {
				if (in != null)
					in.close();
			} catch (java.io.IOException e) {
			}
			conn.disconnect();
		}
	}
}
