/*
 * Supplies the app's external cache directory as the base folder, usable only while external
 * storage is mounted; the Context comes from Guice field injection.
 */
package se.valronix.file;

import android.content.Context;
import android.os.Environment;

import com.google.inject.Inject;

public class ExternalFileHandler extends AbstractFileHandler {
	
	// ****************************** STATIC ***********************************
	
	public static boolean isAvailable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); 
	}
	
	// ***************************** FIELDS ************************************
	
	@Inject
	private Context context;
	
	// ********************************************************************************
	// * METHODS
	// ********************************************************************************
	
	// -------------------------------- PUBLIC -----------------------------------------
	
	@Override
	public String getBaseFolder() {
		// Rechecks the mount state on each call and returns null when storage is absent or mounted
		// read-only, so callers must handle null before building paths.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? context.getExternalCacheDir().getAbsolutePath() : null;
	}
}
