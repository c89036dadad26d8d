/*
 * Shows fair activities as a searchable list, chosen from the intent extras. When showMoreOfType
 * is not ALL_CATEGORIES, it lists every activity under the tab title. Otherwise it lists one
 * category's activities on one date, with that date as the title. The sorted list, its adapter,
 * the click listener and the search box are handed to SearchActivity. Tapping an item opens
 * ActivityDetailsActivity on the current tab's group.
 */
package se.talviren.ui.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.inject.Inject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;

import roboguice.inject.InjectView;

import se.talviren.MassanParams;
import se.talviren.data.IDataManager;
import se.talviren.data.ImageManager;
import se.talviren.fair83.R;
import se.talviren.model.FairActivity;
import se.talviren.model.FairActivityCategory;
import se.talviren.ui.search.SearchActivity;
import se.talviren.ui.tabhost.MainTabActivity;
import se.valronix.guice.InjectLogger;
import se.valronix.utils.TextUtils;

public class ActivitiesActivity extends SearchActivity
{
	@InjectLogger Logger logger;
    @InjectView(R.id.search) private EditText searchBox;
    @InjectView(R.id.mainimage) private ImageView bgimage;
    @InjectView(R.id.titlebartext) private TextView titlebarText;
    @InjectView(R.id.activitieslist) private ListView mOriginalList;

	/**
	 * Formats the title as full weekday, day of month and month name in the default locale.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE dd MMMM");
	
	@Inject
	protected IDataManager dataManager;
	
	@Inject
	protected ImageManager imageManager;

	private ActivitiesAdapter adapter;
	
	@Override
	protected void createActivity(Bundle savedInstanceState)
	{
		setContentView(R.layout.activities);

	    Bitmap image = imageManager.getMainBackgroundImage();
	    if(image != null){
	    	bgimage.setImageBitmap(image);
	    }
		
		final Bundle extras = getIntent().getExtras();
		List<FairActivity> activities = dataManager.getActivities();
		// Without extras the background image is set but no adapter or listener is attached.
		if (extras != null)
		{
			if(extras.getInt("showMoreOfType", MassanParams.ALL_CATEGORIES) != MassanParams.ALL_CATEGORIES){
				titlebarText.setText(getResources().getString(R.string.tab_activities));
			}
			else{
				// Both keys are required; if either is missing, the method returns before any
				// adapter or listener is set.
				if(!extras.containsKey(ActivitiesActivityGroup.ACTIVITY_CATEGORY_ID) || !extras.containsKey(ActivitiesActivityGroup.ACTIVITY_DATE_TIMESTAMP))
					return;
				
		        int categoryId = extras.getInt(ActivitiesActivityGroup.ACTIVITY_CATEGORY_ID);
		        // The millisecond timestamp sets the capitalised title and also filters the
		        // activities by date.
		        long dateUtcMillis = extras.getLong(ActivitiesActivityGroup.ACTIVITY_DATE_TIMESTAMP);
		        Date date = new Date(dateUtcMillis);
		        titlebarText.setText(TextUtils.capitalize(dateFormat.format(date)));
		        
		        FairActivityCategory cat = dataManager.getActivityCategory(categoryId);
		        logger.debug("createActivity() " + cat + " " + date);
		        activities = dataManager.getActivities(cat, date);
			}
	        // Sorts the list returned by dataManager in place, using FairActivity's natural order.
	        Collections.sort(activities);
		
	        // false keeps each row's date line hidden.
	        adapter = new ActivitiesAdapter(this, R.layout.listitem_activity, activities, false);
	        mOriginalList.setAdapter(adapter);

	        mOriginalList.setOnItemClickListener(mClickListener);
	        
	        super.createActivity(mOriginalList, adapter, mClickListener, searchBox, titlebarText);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	protected void resumeActivity() {
		super.resumeActivity();
		

	}
	
	 /**
	  * The tapped position is sent as offset. The group stores it under the details child's id and
	  * hands it back to this list's restart when the details screen finishes.
	  */
	 AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		    	final FairActivity fairActivity = adapter.getItem(position);
		    	logger.debug("onItemClick() " + fairActivity);
		        EasyTracker.getTracker().trackEvent("Activity", "ListSelect", fairActivity.getName(), fairActivity.getId());

				final Bundle b = new Bundle();
				b.putInt("offset", position);
				b.putInt(ActivitiesActivityGroup.ACTIVITY_ID, fairActivity.getId());
				
				// Goes through the tab host's current group, so the details screen is stacked on
				// this tab.
				MainTabActivity.instance.getCurrentTabGroup().switchActivity(ActivityDetailsActivity.class, b);	
		    }
	 };
	
	@Override
	public void reset()
	{
		super.reset();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
