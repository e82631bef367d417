/*
 * Exposes Android's MimeTypeMap to B4A as static lookups that map file extensions to MIME types
 * and back, plus two existence checks; the class keeps no state of its own.
 */
package com.quavavia.mimetype;

import android.webkit.MimeTypeMap;

import anywheresoftware.b4a.BA;

@BA.ActivityObject @BA.Version(1f) @BA.Author("example_author") @BA.ShortName("MimeType")
public class MimeType {

	

	@BA.ShortName("getMimeTypeFromExt")
	public static String getMimeTypeFromExt(String ext){
		  // Each method fetches the shared map singleton per call instead of caching it in a
		  // field.
		  MimeTypeMap mime = MimeTypeMap.getSingleton();
		  return mime.getMimeTypeFromExtension(ext);
	}
	
	@BA.ShortName("getExtFromMimeType")
	public static String getExtFromMimeType(String mimeType){
		  MimeTypeMap mime = MimeTypeMap.getSingleton();
		  return mime.getExtensionFromMimeType(mimeType);
	}
	
	@BA.ShortName("getFileExtensionFromUrl")
	public static String getFileExtensionFromUrl(String Url){
		  // This is a static method of MimeTypeMap, so no singleton is fetched here.
		  return MimeTypeMap.getFileExtensionFromUrl(Url);
	}
	
	@BA.ShortName("hasExtension")
	public static boolean hasExtension(String ext){
		  MimeTypeMap mime = MimeTypeMap.getSingleton();
		  return mime.hasExtension(ext);
	}
	
	@BA.ShortName("hasMimeType")
	public static boolean hasMimeType(String mimeType){
		  MimeTypeMap mime = MimeTypeMap.getSingleton();
		  return mime.hasMimeType(mimeType);
	}
}
