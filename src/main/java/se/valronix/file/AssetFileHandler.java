package se.valronix.file;

import android.content.Context;

import com.google.inject.Inject;

import java.io.IOException;

import org.slf4j.Logger;

import se.valronix.guice.InjectLogger;

/**
 * Read-only access to the files bundled in the app's assets.
 */
public class AssetFileHandler {

	// ***************************** FIELDS ************************************

	@Inject
	private Context context;

	@InjectLogger
	Logger logger;

	// ********************************************************************************
	// * METHODS
	// ********************************************************************************

	/**
	 * Names of the entries in an assets folder; empty when it cannot be listed.
	 */
	public String[] getFileList(String folder) {
		try {
			return context.getAssets().list(folder);
		} catch (IOException e) {
			logger.error("getFileList() " + folder, e);
			return new String[0];
		}
	}
}
