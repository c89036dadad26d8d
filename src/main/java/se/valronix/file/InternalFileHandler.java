/*
 * Supplies the app's private internal files directory as the base folder, with its Context filled
 * in by Guice field injection.
 */
package se.valronix.file;

import android.content.Context;

import com.google.inject.Inject;

public class InternalFileHandler extends AbstractFileHandler {
	
	// ***************************** FIELDS ************************************
	
	@Inject
	private Context context;
	
	// ****************************** CONSTRUCTORS *****************************
	
	@Inject
	public InternalFileHandler() {
		
	}
	
	// ********************************************************************************
	// * METHODS
	// ********************************************************************************
	
	// -------------------------------- PUBLIC -----------------------------------------
	
	@Override
	public String getBaseFolder() {
		// Needs no mount check, unlike the external handler; context is set only by injection, so
		// an instance created with new throws NullPointerException here.
		return context.getFilesDir().getAbsolutePath();
	}
	
}
