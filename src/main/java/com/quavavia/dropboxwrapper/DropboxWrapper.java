package com.quavavia.dropboxwrapper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import anywheresoftware.b4a.BA;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

@BA.ActivityObject @BA.Version(1.1f) @BA.Author("example_author") @BA.ShortName("DropboxWrapper")
public class DropboxWrapper {
	//Current App Key and Secret
	private static String APP_KEY = "CHANGE_ME";
	private static String APP_SECRET = "CHANGE_ME_SECRET";
	//Specify the access level - "Dropbox" or "App Folder"
	private static Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;
	public static final Session.AccessType AccessTypeAppFolder = Session.AccessType.APP_FOLDER;  
	public static final Session.AccessType AccessTypeDropbox = Session.AccessType.DROPBOX;  
	
	DropboxAPI<AndroidAuthSession> mApi;
	
    private boolean mLoggedIn = false;
    
    /**
     * Writes static fields, so every instance shares one key pair. Call it before createSession,
     * because buildSession reads the key pair only at that point.
     */
    public void setAppKey(String pKey, String pSecret){
    	this.APP_KEY = pKey;
    	this.APP_SECRET = pSecret;
    }
    
    //Create Dropbox API Session 
    public void createSession(BA ba){
        // Call this before any other method: until it runs mApi is null, and every method that
        // uses mApi fails.
        AndroidAuthSession session = buildSession();
        mApi = new DropboxAPI<AndroidAuthSession>(session);
    }
    
    //Start Dropbox authentication
    public void startAuthentication(BA ba){
        // This check only logs. Authentication still starts with a placeholder key or a wrong
        // manifest.
        checkAppKeySetup(ba.context); 
        mApi.getSession().startAuthentication(ba.context);
    }
    
    /**
     * Call from onResume after startAuthentication. If the flow was not successful or finishing
     * throws, nothing is stored and mLoggedIn stays false.
     */
    public void resumeAuthentication(BA ba){
    	 AndroidAuthSession session = mApi.getSession();

         // The next part must be inserted in the onResume() method of the
         // activity from which session.startAuthentication() was called, so
         // that Dropbox authentication completes properly.
         if (session.authenticationSuccessful()) {
             try {
                 // Mandatory call to complete the auth
                 session.finishAuthentication();

                 session.getAccessTokenPair();
                 mLoggedIn = true;
             } catch (IllegalStateException e) {
                 Log.v("B4A", "Couldn't authenticate with Dropbox:" + e.getLocalizedMessage());
             }
         }
    
    }
    public void logOut() {
        // Remove credentials from the session
		mApi.getSession().unlink();

        // Mark as logged out
        mLoggedIn = false;
    }
    public String getAccessTokenKey(){
    	return mApi.getSession().getAccessTokenPair().key;
    }
    
    public String getAccessTokenSecret(){
    	return mApi.getSession().getAccessTokenPair().secret;
    }
    
    /**
     * Reports the session's own link state, not mLoggedIn.
     */
    public boolean isAuthenticated(){
    	return  mApi.getSession().isLinked();
    }
    
    /**
     * Also static and read only in buildSession, so the new level applies from the next
     * createSession call.
     */
    public void setAccessLevel(Session.AccessType AccessLeveL){
    	this.ACCESS_TYPE = AccessLeveL;
    }
    
    //Private Methods
    private void checkAppKeySetup(Context context) {
        // Check to make sure that we have a valid app key
        if (APP_KEY.startsWith("CHANGE") ||
                APP_SECRET.startsWith("CHANGE")){
        	
            // Reached when the key or secret still starts with "CHANGE"; any value with that
            // prefix counts as not set.
            Log.v("B4A","You must apply for an app key and secret from developers.dropbox.com, and add them to your app");
         
        
        } else {
            // Check if the app has set up its manifest properly.
            Intent testIntent = new Intent(Intent.ACTION_VIEW);
            String scheme = "db-" + APP_KEY;
            String uri = scheme + "://" + 1 + "/test";
            testIntent.setData(Uri.parse(uri));
            PackageManager pm = context.getPackageManager();
            if (0 == pm.queryIntentActivities(testIntent, 0).size()) {
                Log.v("B4A","URL scheme in your app's " +
                        "manifest is not set up correctly. You should have a " +
                        "com.dropbox.client2.android.AuthActivity with the " +
                        "scheme: " + scheme);
            
            }
        }
    }
    
    private AndroidAuthSession buildSession() {
        AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
        return new AndroidAuthSession(appKeyPair,ACCESS_TYPE);
    }
}
