/*
 * Shows activity categories as a searchable list: either the root categories or the children of a
 * category id passed in the extras. The root view hides the title bar and uses the main image. A
 * child view shows the parent's name and the background image. Tapping a category with children
 * swaps the list in place to those children. Tapping a leaf opens ActivityCategoryDatesActivity on
 * the current tab's group, passing the category id.
 */
package se.talviren.ui.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

import roboguice.inject.InjectView;

import se.talviren.data.IDataManager;
import se.talviren.data.ImageManager;
import se.talviren.fair83.R;
import se.talviren.model.FairActivityCategory;
import se.talviren.ui.exhibitors.IRootTabActivity;
import se.talviren.ui.search.SearchActivity;
import se.talviren.ui.tabhost.MainTabActivity;
import se.valronix.guice.InjectLogger;

public class ActivityCategoriesActivity extends SearchActivity implements IRootTabActivity
{

	@InjectLogger Logger logger;
	@InjectView(R.id.listcontainer) private LinearLayout listcontainer;
    @InjectView(R.id.search) private EditText searchBox;
    @InjectView(R.id.mainimage) private ImageView bgimage;
    @InjectView(R.id.activitycategorieslist) private ListView mOriginalList;
    @InjectView(R.id.titlebar) private RelativeLayout titlebar;
    @InjectView(R.id.titlebartext) private TextView titlebarText;

	@Inject
	protected IDataManager dataManager;
	
	@Inject
	protected ImageManager imageManager;
	
	/**
	 * The category whose children are listed, null at root level; set by the two show methods and
	 * by taps on categories that have children.
	 */
	public FairActivityCategory currentCategory = null;

	private ActivityCategoriesAdapter adapter;
	
	@Override
	protected void createActivity(Bundle savedInstanceState)
	{
		setContentView(R.layout.activitycategories);
	    
        //convert the list container padding from dp to pixels
        final float scale = this.getResources().getDisplayMetrics().density;
        // Rounds dp to pixels: at density 1.5, 20dp gives (int) 30.5 = 30 px and 130dp gives (int)
        // 195.5 = 195 px.
        int sidePadding = (int) (20 * scale + 0.5f);
    	int topPadding = (int) (130 * scale + 0.5f);
    	listcontainer.setPadding(sidePadding, topPadding, sidePadding, 0);
		
		//check extras
		final Bundle b = getIntent().getExtras();
		if (b != null)
		{
	        // A category id in the extras opens that category's children; otherwise the root level
	        // is shown.
	        if(b.containsKey(ActivitiesActivityGroup.ACTIVITY_CATEGORY_ID)){
	        	final FairActivityCategory cat = dataManager.getActivityCategory(b.getInt(ActivitiesActivityGroup.ACTIVITY_CATEGORY_ID));
		        showChildCategories(cat);
	        }       
	        else{
	        	showRootLevelCategories();
	        }
		}
		else{
        	showRootLevelCategories();
		}
		
		// The level shown above: the opened category's children, or the root categories.
		List<FairActivityCategory> cats = currentCategory != null ? new ArrayList<FairActivityCategory>(currentCategory.getChildCategories()) : dataManager.getActivityCategories(true);
		// The show methods already set an adapter; this replaces it with one over the same
		// categories, and this later adapter is the one handed to SearchActivity.
		Collections.sort(cats);
		
        adapter = new ActivityCategoriesAdapter(this, R.layout.listitem_activitycategory, cats);
        mOriginalList.setAdapter(adapter);

        mOriginalList.setOnItemClickListener(mClickListener);
        super.createActivity(mOriginalList, adapter, mClickListener, searchBox, titlebarText);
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
	 * Switches the title bar and background to the root look, then lists the same categories that
	 * createActivity uses for its final list.
	 */
	private void showRootLevelCategories()
	{
		logger.debug("showRootLevelCategories()");
		currentCategory = null;
		titlebar.setVisibility(View.GONE);
	    Bitmap image = imageManager.getMainImage();
	    if(image != null){
	    	bgimage.setImageBitmap(image);
	    }
	    Collection<FairActivityCategory> cats = dataManager.getActivityCategories(true);
		showCategories(cats);
	}
	
	/**
	 * parentCategory must not be null, because its name and children are read here.
	 */
	private void showChildCategories(FairActivityCategory parentCategory)
	{
		logger.debug("showChildCategories() " + parentCategory);
		currentCategory = parentCategory;
		titlebar.setVisibility(View.VISIBLE);
		titlebarText.setText(parentCategory.getName());
	    Bitmap image = imageManager.getMainBackgroundImage();
	    if(image != null){
	    	bgimage.setImageBitmap(image);
	    }
		showCategories(parentCategory.getChildCategories());
	}
	
	/**
	 * Copies the categories into a new list before sorting, so the caller's collection is not
	 * reordered, then sets a fresh adapter on the list.
	 */
	private void showCategories(Collection<FairActivityCategory> cats) {
		logger.debug("showCategories() " + cats);
		List<FairActivityCategory> categories = new ArrayList<FairActivityCategory>();
		categories.addAll(cats);
		Collections.sort(categories);
		adapter = new ActivityCategoriesAdapter(this, R.layout.listitem_activitycategory, categories);
		mOriginalList.setAdapter(adapter);
	}

	 AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		    	startChildActivity(position);
		    }
	 };
	
	@Override	
	public void onBackPressed()
	{
		logger.debug("onBackPressed()");
		logger.debug("back pressed in exhibitor start");
		super.onBackPressed();
	}
	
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

	/**
	 * A category with children is shown in place in this same screen, without a new child on the
	 * group. A leaf opens the dates screen with its id under ACTIVITY_CATEGORY_ID.
	 */
	private void startChildActivity(int position){
    	FairActivityCategory cat = adapter.getItem(position);
        // Sends the tap to analytics, with the category name as label and its id as value.
        EasyTracker.getTracker().trackEvent("ActivityCategory", "ListSelect", cat.getName(), cat.getId());
    	logger.debug("onItemClick() " + cat);
    	if(cat.hasChildCategories()){
    		logger.debug("onItemClick() show child categories");
    		currentCategory = cat;
    		showCategories(cat.getChildCategories());
    	}
    	else{
    		logger.debug("onItemClick() show activity dates");
    		Bundle b = new Bundle();
    		b.putInt(ActivitiesActivityGroup.ACTIVITY_CATEGORY_ID, cat.getId());
    		MainTabActivity.instance.getCurrentTabGroup().switchActivity(ActivityCategoryDatesActivity.class, b);
    	}
	}
}
