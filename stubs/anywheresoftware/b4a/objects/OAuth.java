// Stand-in for the B4A library class OAuth (anywheresoftware.b4a.objects), written from its callers in this project; signing by signpost-core.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.http.HttpClientWrapper.HttpUriRequestWrapper;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.http.HttpRequest;

public class OAuth {
	private DefaultOAuthConsumer consumer;

	public void Initialize(String consumerKey, String consumerSecret) {
		consumer = new DefaultOAuthConsumer(consumerKey, consumerSecret);
	}

	public boolean IsInitialized() {
		return consumer != null;
	}

	public void SetTokenWithSecret(String token, String secret) {
		consumer.setTokenWithSecret(token, secret);
	}

	/** Adds the OAuth 1.0 Authorization header to the request. */
	public void Sign(HttpUriRequestWrapper req) throws Exception {
		consumer.sign(new Request(req));
	}

	/** The Authorization header value for the request (signs it; a signed request keeps its nonce and timestamp). */
	public String GetAuthorizationHeaderValue(HttpUriRequestWrapper req) throws Exception {
		Sign(req);
		return req.getHeaders().get("Authorization");
	}

	private static class Request implements HttpRequest {
		private final HttpUriRequestWrapper req;

		Request(HttpUriRequestWrapper req) {
			this.req = req;
		}

		public String getMethod() {
			return req.getMethod();
		}

		public String getRequestUrl() {
			return req.getUrl();
		}

		public void setRequestUrl(String url) {
			req.setUrl(url);
		}

		public void setHeader(String name, String value) {
			req.getHeaders().put(name, value);
		}

		public String getHeader(String name) {
			return req.getHeaders().get(name);
		}

		public Map<String, String> getAllHeaders() {
			return req.getHeaders();
		}

		public InputStream getMessagePayload() {
			return req.getData() == null ? null : new ByteArrayInputStream(req.getData());
		}

		public String getContentType() {
			return req.getHeaders().get("Content-Type");
		}

		public Object unwrap() {
			return req;
		}
	}
}
