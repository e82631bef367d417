// Stand-in for the Dropbox SDK class AppKeyPair (com.dropbox.client2.session), written from its callers in this project.
package com.dropbox.client2.session;

public class AppKeyPair {
	public final String key;

	public AppKeyPair(String key, String secret) {
		this.key = key;
	}
}
