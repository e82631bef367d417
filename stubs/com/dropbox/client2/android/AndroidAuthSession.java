// Stand-in for the Dropbox SDK class AndroidAuthSession (com.dropbox.client2.android), written from its callers in this project.
package com.dropbox.client2.android;

import android.content.Context;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import java.util.UUID;

/** Plain sign-in: authentication succeeds once started; finishing it issues a new token pair for the app key. */
public class AndroidAuthSession extends Session {
	private final AppKeyPair appKeys;
	private final AccessType accessType;
	private boolean started;
	private AccessTokenPair tokens;

	public AndroidAuthSession(AppKeyPair appKeys, AccessType accessType) {
		this.appKeys = appKeys;
		this.accessType = accessType;
	}

	public void startAuthentication(Context context) {
		started = true;
	}

	public boolean authenticationSuccessful() {
		return started;
	}

	public void finishAuthentication() {
		started = false;
		tokens = new AccessTokenPair(appKeys.key + "-" + accessType.name() + "-" + UUID.randomUUID(), UUID.randomUUID().toString());
	}

	public AccessTokenPair getAccessTokenPair() {
		return tokens;
	}

	public boolean isLinked() {
		return tokens != null;
	}

	public void unlink() {
		tokens = null;
	}
}
