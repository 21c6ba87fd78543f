package com.pelmetix.lib.utils;

import android.os.Build;
import android.os.Environment;

import java.io.File;

import tiny.lib.misc.ExFactory;
import tiny.lib.misc.utils.StrUtils;

/**
 * Both methods return null when storage can't serve the requested access, and create the directory
 * only when forWriting is set.
 */
public class StorageUtils {
	public static File getExternalPrivateStorageDir(String fileType, boolean forWriting) {
	    boolean externalStorageAvailable = false;
	    boolean externalStorageWriteable = false;
	    String state = Environment.getExternalStorageState();

	    // MEDIA_SHARED is not accessible, so it falls through to the unavailable case.
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        // We can read and write the media
	        externalStorageAvailable = externalStorageWriteable = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        // We can only read the media
	        externalStorageAvailable = true;
	        externalStorageWriteable = false;
	    } else {
	        // Something else is wrong. It may be one of many other states, but all we need
	        //  to know is we can neither read nor write
	        externalStorageAvailable = externalStorageWriteable = false;
	    }
	    
	    // Read-only media is enough when forWriting is false.
	    if (!externalStorageAvailable || (forWriting && !externalStorageWriteable))
			return null;
	    
	    File appDir = null;
	    // API 8 added getExternalFilesDir and getExternalStoragePublicDirectory. Older levels
	    // build the path by hand.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	    	appDir = ExFactory.getContext().getExternalFilesDir(fileType);
	    } else {
	    	File extStorage = Environment.getExternalStorageDirectory();
	    	String dir = "Android/data/" + ExFactory.getPackageName();
	    	if (!StrUtils.isNullOrEmpty(fileType))
	    		dir += "/files/" + fileType;
	    	
	    	appDir = new File(extStorage, dir);
	    }
	    // getExternalFilesDir can return null, hence the check. The result of mkdirs is ignored,
	    // so the File is returned even if creation failed.
	    if (appDir != null && forWriting)
	    	appDir.mkdirs();
	    return appDir;
	}
	
	public static File getExternalPublicStorageDir(String fileType, boolean forWriting) {
		boolean externalStorageAvailable = false;
	    boolean externalStorageWriteable = false;
	    String state = Environment.getExternalStorageState();
	    
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        // We can read and write the media
	        externalStorageAvailable = externalStorageWriteable = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        // We can only read the media
	        externalStorageAvailable = true;
	        externalStorageWriteable = false;
	    } else {
	        // Something else is wrong. It may be one of many other states, but all we need
	        //  to know is we can neither read nor write
	        externalStorageAvailable = externalStorageWriteable = false;
	    }
	    
	    if (!externalStorageAvailable || (forWriting && !externalStorageWriteable))
			return null;
	    
	    File appDir = null;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	    	appDir = Environment.getExternalStoragePublicDirectory(fileType);
	    } else {
	    	File extStorage = Environment.getExternalStorageDirectory();
	    	// A null or empty fileType returns the storage root itself.
	    	if (!StrUtils.isNullOrEmpty(fileType))
	    		appDir = new File(extStorage, fileType);
	    	else
	    		appDir = extStorage;
	    }
	    if (appDir != null && forWriting)
	    	appDir.mkdirs();
	    return appDir;
	}
}
