/*
 * Activity tab group that chooses its first screen: with exactly one root activity category that
 * has no child categories, it goes straight to that category's dates; otherwise it shows the
 * category list.
 */
package se.talviren.ui.activities;

import android.os.Bundle;

import com.google.inject.Inject;

import java.util.List;

import org.slf4j.Logger;

import se.talviren.data.IDataManager;
import se.talviren.model.FairActivityCategory;
import se.talviren.ui.TalvirenActivityGroup;
import se.talviren.ui.tabhost.MainTabActivity;
import se.valronix.guice.InjectLogger;

public class ActivitiesActivityGroup extends TalvirenActivityGroup
{
	@InjectLogger Logger logger;
    
	@Inject
	protected IDataManager dataManager;
	
	/**
	 * Set to this instance in createActivity; it hides the inherited static group field.
	 */
	public static ActivitiesActivityGroup   group;
	
	/**
	 * Bundle keys shared by the activity screens for a category id, a date in milliseconds and an
	 * activity id.
	 */
	public final static String ACTIVITY_CATEGORY_ID = "ACTIVITY_CATEGORY_ID";
	public final static String ACTIVITY_DATE_TIMESTAMP = "ACTIVITY_DATE_TIMESTAMP";
	public final static String ACTIVITY_ID = "ACTIVITY_ID";
	
	@Override
	protected void createActivity(Bundle savedInstanceState) 
	{
        logger.debug("createActivity()");
        group = this;

		List<FairActivityCategory> activityCategories = dataManager.getActivityCategories(true);
		if(activityCategories.size() == 1 && !activityCategories.get(0).hasChildCategories()){
			logger.debug("onItemClick() show activity dates");
	    	Bundle b = new Bundle();
	    	b.putInt(ACTIVITY_CATEGORY_ID, activityCategories.get(0).getId());
	    	// Launches through MainTabActivity's current tab group rather than calling this
	    	// group's own switchActivity.
	    	MainTabActivity.instance.getCurrentTabGroup().switchActivity(ActivityCategoryDatesActivity.class, b);
		}
		else{
			switchActivity(ActivityCategoriesActivity.class);
		}
	}
}
