// Stand-in for the Dropbox SDK class Session (com.dropbox.client2.session), written from its callers in this project.
package com.dropbox.client2.session;

public abstract class Session {
	public enum AccessType { DROPBOX, APP_FOLDER }
}
