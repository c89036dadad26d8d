/*
 * Hosts the favourites tab: on creation it stores itself in a static field and shows the
 * favourites summary screen as its first child.
 */
package se.talviren.ui.favorites;

import android.os.Bundle;

import org.slf4j.Logger;

import se.talviren.ui.TalvirenActivityGroup;
import se.valronix.guice.InjectLogger;

public class FavoritesActivityGroup extends TalvirenActivityGroup {
	
	/**
	 * Holds the instance that most recently ran createActivity.
	 */
	public static FavoritesActivityGroup group;
	
	@InjectLogger
	Logger logger;
	
	@Override
	protected void createActivity(final Bundle savedInstanceState) {
		logger.debug("createActivity()");
		group = this;		
		
		switchActivity(FavoritesActivity.class);
	}

	@Override
	public void onBackPressed() {
		logger.debug("back pressed in exhibitor start");
		if(history.size()==0){
			super.onBackPressed(); 			
		}else{
			super.onBackPressed(); 
		}
	}
}
