/*
 * Shows the user's favourite exhibitors as a sorted list and opens a details screen for the
 * exhibitor that is tapped. On creation and again on every resume, the favourites are read from
 * the injected data manager, sorted by Exhibitor's own ordering and placed in a new adapter on the
 * list view. A tap takes the exhibitor from the current adapter, logs an analytics event with its
 * name and id, and puts the id in a bundle. It then picks the target screen from the fair's
 * Android promotion URL before asking the main tab activity's current tab group to switch to it.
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
import se.talviren.model.Exhibitor;
import se.talviren.ui.TalvirenActivity;
import se.talviren.ui.exhibitors.ExhibitorDetailsActivity;
import se.talviren.ui.exhibitors.ExhibitorsAdapter;
import se.talviren.ui.exhibitors.IRootTabActivity;
import se.talviren.ui.exhibitors.ShowroomDetailsActivity;
import se.talviren.ui.tabhost.MainTabActivity;
import se.valronix.guice.InjectLogger;

public class FavoriteExhibitorsActivity extends TalvirenActivity implements AdapterView.OnItemClickListener, IRootTabActivity {

    @InjectView(R.id.favoriteslist)
	private ListView list;
    
    @InjectLogger
	Logger logger;
	
	@Inject
	private IDataManager dataManager;
	
	private List<Exhibitor> mExhibitorFavorites;
	private ExhibitorsAdapter  adapter;
	
	
	@Override
	protected void createActivity(final Bundle savedInstanceState) {
		setContentView(R.layout.favorites_exhibitors);
		
		mExhibitorFavorites = dataManager.getExhibitorFavorites();
		// The sort is done in place, so the list handed to the adapter is already in display
		// order.
		Collections.sort(mExhibitorFavorites);
		logger.debug("createActivity() " + mExhibitorFavorites.size());

		// The exhibitor row layout is passed twice, and the data manager is also given to the
		// adapter.
		adapter = new ExhibitorsAdapter(this, R.layout.listitem_exhibitor, mExhibitorFavorites, R.layout.listitem_exhibitor, dataManager);
		list.setAdapter(adapter);
		
		list.setTextFilterEnabled(true);
		list.setOnItemClickListener(this);
	}
	
	
	@Override
	protected void resumeActivity() {
		// Favorites are read and sorted again on every resume, and a new adapter takes the list,
		// since the data manager hands out a new list after its cache is cleared.
		mExhibitorFavorites = dataManager.getExhibitorFavorites();
		Collections.sort(mExhibitorFavorites);
		adapter = new ExhibitorsAdapter(this, R.layout.listitem_exhibitor, mExhibitorFavorites, R.layout.listitem_exhibitor, dataManager);
		list.setAdapter(adapter);
	}


	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The adapter read here is the one most recently installed, which keeps the position in
		// step with the rows on screen.
		Exhibitor exhibitor = adapter.getItem(position);
		logger.debug("onItemClick() " + exhibitor);
		
		// analytics
		EasyTracker.getTracker().trackEvent("FavoriteExhibitors", "ListSelect", exhibitor.getName(), exhibitor.getId());
		
		// Both branches receive the same bundle, with the id under the key EXHIBITOR_ID.
		Bundle b = new Bundle();
		b.putInt("EXHIBITOR_ID", exhibitor.getId());
		// fairs with a promotion URL show the showroom details instead
		if(dataManager.getFair().getAndroidPromotionUrl()!= null){if(!dataManager.getFair().getAndroidPromotionUrl().equals("")){
		// Example: a null URL or "" leads to ExhibitorDetailsActivity, while any other string,
		// such as "x", leads to ShowroomDetailsActivity. The fair is fetched from the data manager
		// again for each check.
		MainTabActivity.instance.getCurrentTabGroup().switchActivity(ShowroomDetailsActivity.class, b);}else{MainTabActivity.instance.getCurrentTabGroup().switchActivity(ExhibitorDetailsActivity.class, b);}
		}else{MainTabActivity.instance.getCurrentTabGroup().switchActivity(ExhibitorDetailsActivity.class, b);}		
	}	
	
	@Override
	public void onBackPressed() {
		logger.debug("back pressed in exhibitor start");
		super.onBackPressed();
	}

}
