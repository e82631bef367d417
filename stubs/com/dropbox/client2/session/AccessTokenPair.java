// Stand-in for the Dropbox SDK class AccessTokenPair (com.dropbox.client2.session), written from its callers in this project.
package com.dropbox.client2.session;

public class AccessTokenPair {
	public final String key, secret;

	public AccessTokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
