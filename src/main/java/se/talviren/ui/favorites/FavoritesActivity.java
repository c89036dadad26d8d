/*
 * Shows a two-row summary of the user's favourites, one row for exhibitors and one for activities,
 * each with a count. Tapping a row opens the matching full favourites list in the current tab
 * group. The row positions are tied to the ordinals of ListItemType. createActivity builds both
 * rows once, and resumeActivity only refreshes their counts, so it depends on createActivity
 * having run first.
 */
package se.talviren.ui.favorites;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

import roboguice.inject.InjectView;

import se.talviren.data.IDataManager;
import se.talviren.fair83.R;
import se.talviren.model.Exhibitor;
import se.talviren.model.FairActivity;
import se.talviren.ui.TalvirenActivity;
import se.talviren.ui.exhibitors.IRootTabActivity;
import se.talviren.ui.tabhost.MainTabActivity;
import se.valronix.guice.InjectLogger;

public class FavoritesActivity extends TalvirenActivity implements IRootTabActivity {

    @InjectView(R.id.favoriteslist)
	private ListView list;
    
    @InjectLogger
	Logger logger;
	
	@Inject
	private IDataManager dataManager;
	
	
	
	private FavoritesAdapter  adapter;
    /**
     * This is the same list instance that the adapter is given, so any change to it is shown after
     * notifyDataSetChanged.
     */
    List<FavoriteListItem> mFavorites;
    
    /**
     * Each ordinal doubles as a row position: EXHIBITOR is 0 and ACTIVITY is 1.
     */
    public static enum ListItemType { EXHIBITOR, ACTIVITY }
	
	@Override
	protected void createActivity(final Bundle savedInstanceState) {
		setContentView(R.layout.favorites); 	

		mFavorites = new ArrayList<FavoriteListItem>();
		adapter = new FavoritesAdapter(this, R.layout.listitem_favorite, mFavorites);
		list.setAdapter(adapter);
		
		list.setTextFilterEnabled(true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: a tap at position 0 matches EXHIBITOR and opens the exhibitor
				// favourites, and position 1 opens the activity favourites. Any other position
				// only gets logged.
				if(position == ListItemType.EXHIBITOR.ordinal()){
					// analytics
					EasyTracker.getTracker().trackEvent("Favorites", "ListSelect", "ExhibitorFavorites", 0);
					MainTabActivity.instance.getCurrentTabGroup().switchActivity(FavoriteExhibitorsActivity.class);	
				}else if(position == ListItemType.ACTIVITY.ordinal()){
					// analytics
					EasyTracker.getTracker().trackEvent("Favorites", "ListSelect", "ActivityFavorites", 1);
					MainTabActivity.instance.getCurrentTabGroup().switchActivity(FavoriteActivitiesActivity.class);					
				}
				logger.debug("onItemClick() " + position);
			}
		});
		
		List<FairActivity> actFavorites = dataManager.getActivityFavorites();
		List<Exhibitor> exhFavorites = dataManager.getExhibitorFavorites();
		
		// Rows are inserted at their ordinals in ascending order. Adding ACTIVITY first would call
		// add(1, …) on an empty list, which throws IndexOutOfBoundsException.
		mFavorites.add(ListItemType.EXHIBITOR.ordinal(), new FavoriteListItem(getResources().getString(R.string.tab_exhibitors), exhFavorites.size()));
		mFavorites.add(ListItemType.ACTIVITY.ordinal(), new FavoriteListItem(getResources().getString(R.string.tab_activities), actFavorites.size()));
		
		// Rows are added after the adapter was built, so it has to be told to redraw.
		adapter.notifyDataSetChanged();		
	}

	@Override
	public void resumeActivity() {
		List<FairActivity> actFavorites = dataManager.getActivityFavorites();
		List<Exhibitor> exhFavorites = dataManager.getExhibitorFavorites();
		
		// Counts are updated on the existing row objects, so no rows are added again on each
		// resume.
		mFavorites.get(ListItemType.EXHIBITOR.ordinal()).setCount(exhFavorites.size());
		mFavorites.get(ListItemType.ACTIVITY.ordinal()).setCount(actFavorites.size());
		
		adapter.notifyDataSetChanged();		
	}

	@Override
	public void onBackPressed() {
		logger.debug("back pressed in exhibitor start");
		super.onBackPressed();
	}
}
