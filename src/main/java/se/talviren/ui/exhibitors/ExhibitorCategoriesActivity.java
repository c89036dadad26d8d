/*
 * Lists exhibitor categories as a searchable tree the user can drill into, and opens the exhibitor
 * list for a chosen leaf. createActivity builds a synthetic uncategorized entry, then shows either
 * the children of the category named in the intent or the root level. Every listing goes through
 * showCategories, which sorts, drops empty categories and installs a fresh adapter.
 * currentCategory tracks the level on screen: clicks descend a level, and the back key climbs one
 * until the root, where the default back behaviour applies.
 */
package se.talviren.ui.exhibitors;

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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

import se.talviren.data.IDataManager;
import se.talviren.data.ImageManager;
import se.talviren.fair83.R;
import se.talviren.model.ExhibitorCategory;
import se.talviren.ui.search.SearchActivity;
import se.talviren.ui.tabhost.MainTabActivity;
import se.valronix.guice.InjectLogger;

public class ExhibitorCategoriesActivity extends SearchActivity {


	@InjectLogger Logger                logger;
	@Inject protected IDataManager      dataManager;
	@Inject protected ImageManager      imageManager;
	@InjectView(R.id.search)  private EditText  searchBox;
	@InjectView(R.id.mainimage) private ImageView bgimage;

	@InjectResource(R.string.customCategory_uncategorized) private String TEXT_OTHERS;
	/**
	 * Synthetic entry for exhibitors without a category, with id -1. The click listener recognises
	 * it by reference, so it must be this exact instance.
	 */
	public ExhibitorCategory CATEGORY_OTHERS;

	private 		ExhibitorCategoriesAdapter 	adapter;
	@InjectView(R.id.exhibitorcategorieslist) private ListView                   mOriginalList;
	/**
	 * Null while the root level is shown; otherwise the category whose children are listed.
	 */
	public 			ExhibitorCategory 			currentCategory = null;
	@InjectView(R.id.titlebartext) private TextView    titlebarText;

	AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Bundle b = new Bundle();
			// The position is an index into the sorted, filtered adapter, not into the full
			// category list.
			b.putInt("offset", position);

			ExhibitorCategory category = adapter.getItem(position);
			EasyTracker.getTracker().trackEvent("ExhibitorsCategories", "ListSelect", category.getName(), category.getId());
			
			logger.debug("onItemClick() " + category);
			
			// This is a reference comparison, so only the instance built in createActivity
			// matches. Both this branch and the leaf branch pass a category id to
			// ExhibitorsActivity, with -1 meaning uncategorized.
			if (category == CATEGORY_OTHERS) {
				logger.debug("onItemClick() ALL_CATEGORIES");

				b.putInt("EXHIBITOR_CATEGORY_ID", -1);
				MainTabActivity.instance.getCurrentTabGroup().switchActivity(ExhibitorsActivity.class, b);
			} else if (category.hasChildCategories()) {
				logger.debug("onItemClick() show child categories");
				showChildCategories(category);
			} else {
				logger.debug("onItemClick() show exhibitors");
				b.putInt("EXHIBITOR_CATEGORY_ID", category.getId());
				MainTabActivity.instance.getCurrentTabGroup().switchActivity(ExhibitorsActivity.class, b);
			}
		}
	};

	@Override
	protected void createActivity(Bundle savedInstanceState) 
	{

		setContentView(R.layout.exhibitorcategories);
		logger.debug("createActivity() " + this.getIntent().getExtras());

		// Built before any listing because showRootLevelCategories appends it. Its exhibitor count
		// decides whether it survives the empty-category removal.
		CATEGORY_OTHERS = new ExhibitorCategory(TEXT_OTHERS, -1, (dataManager.getExhibitorsWithoutCategory()).size());
		
		
		Bundle b = getIntent().getExtras();
		// A category id in the extras opens straight at that category's children instead of the
		// root level.
		if (b != null && b.containsKey("EXHIBITOR_CATEGORY_ID")) {
			ExhibitorCategory category = dataManager.getExhibitorCategory(b.getInt("EXHIBITOR_CATEGORY_ID"));
			showChildCategories(category);
		} else {
			showRootLevelCategories();
		}
		
		mOriginalList.setTextFilterEnabled(true);
		mOriginalList.setOnItemClickListener(mClickListener);

		Bitmap mainImage = imageManager.getMainBackgroundImage();
		if (mainImage != null) {
			bgimage.setImageBitmap(mainImage);
		}
		
		titlebarText.setText(R.string.start_categories);
		// Hands the list, the adapter built above, the listener and the search box to
		// SearchActivity for text filtering.
		super.createActivity(mOriginalList, adapter, mClickListener, searchBox, titlebarText);
	}

	@Override
	public void afterTextChanged(Editable e) {    	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {        
	}


	@Override
	protected void resumeActivity() 
	{
		super.resumeActivity();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	private void showRootLevelCategories() 
	{
		logger.debug("showRootLevelCategories()");

		currentCategory = null;
		
		List<ExhibitorCategory> categories = new ArrayList<ExhibitorCategory>();
		categories.addAll(dataManager.getExhibitorCategoriesExceptRoot());
		// The uncategorized entry is sorted together with the others, so its position depends on
		// ExhibitorCategory's ordering.
		categories.add(CATEGORY_OTHERS);
		showCategories(categories);

		titlebarText.setText(R.string.start_categories);
	}

	private void showChildCategories(ExhibitorCategory parent)
	{
		logger.debug("showChildCategories() " + parent);
		
		// Recorded before listing so that onBackPressed can step up to this category's parent.
		currentCategory = parent;
		
		List<ExhibitorCategory> categoryList = new ArrayList<ExhibitorCategory>();
		categoryList.addAll(parent.getChildCategories());
		showCategories(categoryList);
		
		titlebarText.setText(parent.getName());
	}
	
	private void showCategories(Collection<ExhibitorCategory> categories)
	{
		logger.debug("showCategories() " + categories);

		List<ExhibitorCategory> categoryList = new ArrayList<ExhibitorCategory>();
		categoryList.addAll(categories);
		// Sorting a copy leaves the caller's collection untouched.
		Collections.sort(categoryList);
		
		// Remove empty categories
		ExhibitorCategory c;
		for (int i = 0; i < categoryList.size(); i++) {
			c = categoryList.get(i);
			// Decrementing i after a removal re-checks the index the next element slid into, so
			// counts [3,0,0,5] keep only 3 and 5. Null entries are kept.
			if (c != null && c.getNumberOfExhibitors() == 0) {
				categoryList.remove(c);
				i--;
			}
		}
		

		// A new adapter is built on each call, and its filter snapshot is this trimmed list.
		adapter = new ExhibitorCategoriesAdapter(this, R.layout.listitem_exhibitorcategory, categoryList);
		mOriginalList.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() 
	{
		logger.debug("onBackPressed()");	
		
		if (currentCategory == null) {
			super.onBackPressed();
		} else {
			// Steps one level up. A top-level category has no parent, which returns to the root
			// listing; at the root, the back key goes to the superclass.
			currentCategory = currentCategory.getParentCategory();
			
			if (currentCategory != null) {
				showChildCategories(currentCategory);
			} else {
				showRootLevelCategories();
			}
		}
	}

	@Override
	public void reset() 
	{
		super.reset();
	}
}
