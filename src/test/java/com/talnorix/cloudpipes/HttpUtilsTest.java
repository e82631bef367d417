package com.talnorix.cloudpipes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The link encoding the Dropbox requests rest on (httputils). */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
	@Test
	public void encodeUrlKeepsTheLinkAndEncodeParamKeepsOnlySlashes() throws Exception {
		// a whole link with an empty query (db._downloadfile): its structure stays, spaces and other characters are encoded
		assertEquals("http://h:80/1/files/dropbox/My%20Photos/%C3%A9t%C3%A9%2B1.jpg?",
				httputils._encodeurl(null, "http://h:80/1/files/dropbox/My Photos/été+1.jpg?"));
		// a value: "@", "&", "=" and "%" are data too
		assertEquals("A-z_0.9~%40%26%3D%2520", httputils._encodeurl(null, "A-z_0.9~@&=%20"));
		// a Dropbox path: only "/" stays, so "?", "&", ":" and "%" are data
		assertEquals("/Photos/a%20b%26c%3F%3A%3D%2520.jpg", httputils._encodeparam(null, "/Photos/a b&c?:=%20.jpg"));
	}
}
