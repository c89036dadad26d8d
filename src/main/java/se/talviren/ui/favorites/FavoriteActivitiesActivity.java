/*
 * Shows the user's favourite fair activities as a sorted list and opens an activity's details
 * screen when a row is tapped. On creation and again on every resume, the favourites are fetched
 * from the injected data manager and sorted by FairActivity's own ordering. They are then wrapped
 * in a fresh adapter that is set on the list view. A tap looks up the item in the current adapter,
 * records an analytics event and asks the main tab activity's current tab group to show the
 * details screen for that activity's id.
 */
package se.talviren.ui.favorites;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

import roboguice.inject.InjectView;

import se.talviren.data.IDataManager;
import se.talviren.fair83.R;
import se.talviren.model.FairActivity;
import se.talviren.ui.TalvirenActivity;
import se.talviren.ui.activities.ActivitiesAdapter;
import se.talviren.ui.activities.ActivityDetailsActivity;
import se.talviren.ui.exhibitors.IRootTabActivity;
import se.talviren.ui.tabhost.MainTabActivity;
import se.valronix.guice.InjectLogger;

public class FavoriteActivitiesActivity extends TalvirenActivity implements AdapterView.OnItemClickListener, IRootTabActivity {

    @InjectView(R.id.favoriteslist)
	private ListView list;
    
    @InjectLogger
	Logger logger;
	
	@Inject
	private IDataManager dataManager;
	
	private List<FairActivity> mActivityFavorites;
	private ActivitiesAdapter  adapter;
	
	
	@Override
	protected void createActivity(final Bundle savedInstanceState) {
		setContentView(R.layout.favorites_activities);
		
		mActivityFavorites = dataManager.getActivityFavorites();
		// The sort is done in place on the list the data manager returned, so the rows appear in
		// that order.
		Collections.sort(mActivityFavorites);
		logger.debug("createActivity() " + mActivityFavorites.size());

		adapter = new ActivitiesAdapter(this, R.layout.listitem_activity, mActivityFavorites, true);
		list.setAdapter(adapter);
		
		list.setTextFilterEnabled(true);
		list.setOnItemClickListener(this);
	}
	
	
	@Override
	protected void resumeActivity() {
		// Favorites are read and sorted again on every resume, and a new adapter takes the list,
		// since the data manager hands out a new list after its cache is cleared.
		mActivityFavorites = dataManager.getActivityFavorites();
		Collections.sort(mActivityFavorites);
		adapter = new ActivitiesAdapter(this, R.layout.listitem_activity, mActivityFavorites, true);
		list.setAdapter(adapter);
	}


	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The position indexes the adapter most recently set by createActivity or resumeActivity,
		// so the item matches what is on screen.
		FairActivity fairActivity = adapter.getItem(position);
		
		logger.debug("onItemClick() " + fairActivity);
		
		// analytics
		EasyTracker.getTracker().trackEvent("FavoriteActivities", "ListSelect", fairActivity.getName(), fairActivity.getId());
		
		Bundle b = new Bundle();
		// The details screen gets the activity under the bundle key ACTIVITY_ID.
		b.putInt("ACTIVITY_ID", fairActivity.getId());
		// The screen change happens inside the current tab's group, so the user stays in the same
		// tab.
		MainTabActivity.instance.getCurrentTabGroup().switchActivity(ActivityDetailsActivity.class, b);
	}	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
