/*
 * Lists exhibitors in sorted order: those of one category, those without a category, or all of
 * them, chosen by the intent extra "EXHIBITOR_CATEGORY_ID". The title and search hint follow that
 * choice. An optional "EXHIBITOR_SEARCHSTRING" extra prefills the search box and filters the list,
 * and the list, adapter, listener, search box and title then go to the base search activity. A
 * click records an analytics event, hides the keyboard and switches the current tab group to a
 * details activity. The details activity is the showroom one when the fair's promotion URL is
 * non-empty, and the exhibitor one otherwise.
 */
package se.talviren.ui.exhibitors;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

import roboguice.inject.InjectView;

import se.talviren.data.IDataManager;
import se.talviren.data.ImageManager;
import se.talviren.fair83.R;
import se.talviren.model.Entity;
import se.talviren.model.Exhibitor;
import se.talviren.model.ExhibitorCategory;
import se.talviren.ui.search.SearchActivity;
import se.talviren.ui.tabhost.MainTabActivity;
import se.valronix.guice.InjectLogger;

/**
 * Searchable list of exhibitors, either all of them or those of one
 * category.
 * 
 * 
 */
public class ExhibitorsActivity extends SearchActivity {

	@InjectLogger
	Logger logger;

	@Inject
	protected IDataManager dataManager;

	@InjectView(R.id.exhibitorlist)
	private ListView mOriginalList;

	@InjectView(R.id.mainimage)
	private ImageView bg;

	@Inject
	protected ImageManager imageManager;

	@InjectView(R.id.search)
	private EditText searchBox;

	@InjectView(R.id.titlebartext)
	private TextView titlebarText;

	ArrayList<Entity> mFilteredList = new ArrayList<Entity>();

	private ExhibitorsAdapter adapter;

	@Override
	protected void createActivity(Bundle savedInstanceState) {

		logger.debug("createActivity()");

		setContentView(R.layout.exhibitors);
		mOriginalList.setTextFilterEnabled(true);
		mOriginalList.setOnItemClickListener(mClickListener);
		// The background image is replaced only when the image manager has one.
		Bitmap icon = imageManager.getMainBackgroundImage();
		if (icon != null)
			bg.setImageBitmap(icon);

		List<Exhibitor> exhibitors = new ArrayList<Exhibitor>();

		final Bundle b = this.getIntent().getExtras();
		// A non-negative id selects that category, a negative one such as -1 selects exhibitors
		// without a category, and a missing key selects all exhibitors.
		if (b != null && b.containsKey("EXHIBITOR_CATEGORY_ID")) {
			int categoryId = b.getInt("EXHIBITOR_CATEGORY_ID");

			if (categoryId >= 0) {
				ExhibitorCategory category = dataManager
						.getExhibitorCategory(categoryId);
				exhibitors.addAll(dataManager.getExhibitors(category));
				titlebarText.setText(category.getName());
				// The hint is the search hint text, a space, then the category name, e.g. "Search
				// in" and "Wood" give "Search in Wood".
				searchBox
						.setHint(getResources().getString(
								R.string.exhibitorList_searchHint)
								+ " " + category.getName());
			}

			else {
				titlebarText
						.setText(R.string.customCategory_uncategorized);
				searchBox
						.setHint(getResources().getString(
								R.string.exhibitorList_searchHint)
								+ " "
								+ getResources()
										.getString(
												R.string.customCategory_uncategorized));
				exhibitors.addAll(dataManager.getExhibitorsWithoutCategory());
			}
		}

		else {
			titlebarText.setText(R.string.start_allExhibitors);
			searchBox.setHint(getResources().getString(
					R.string.search_searchHint));
			exhibitors.addAll(dataManager.getExhibitors());
		}

		// Sorted by Exhibitor's natural ordering before the adapter is built.
		Collections.sort(exhibitors);
		// -1 is passed as the text view resource id, and the row layout is given separately.
		adapter = new ExhibitorsAdapter(this, -1, exhibitors,
				R.layout.listitem_exhibitor, dataManager);
		mOriginalList.setAdapter(adapter);

		if (b != null && b.containsKey("EXHIBITOR_SEARCHSTRING")) {
			logger.debug("resumeActivity() search");
			String searchString = b.getString("EXHIBITOR_SEARCHSTRING");
			// The key remains in the Bundle with a null value.
			b.putString("EXHIBITOR_SEARCHSTRING", null);
			searchBox.setText(searchString);
			searchBox.requestFocus();

			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.restartInput(searchBox);

			// Filtering is asynchronous, so the list updates after the filter publishes.
			adapter.getFilter().filter(searchString);

		} else {
			logger.debug("resumeActivity() no searchstring provided");
			// An empty constraint asks for the unfiltered list.
			adapter.getFilter().filter("");
		}

		mFilteredList = new ArrayList<Entity>();
		super.createActivity(mOriginalList, adapter, mClickListener,
				searchBox, titlebarText);

	}

	@Override
	protected void resumeActivity() {
		super.resumeActivity();
		logger.debug("resumeActivity() " + getIntent().getExtras());
	}

	/**
	 * Listener for clicks on items in results-list.
	 */
	AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			// The position indexes the adapter's current, possibly filtered, items, so it gives
			// the exhibitor in the tapped row.
			Exhibitor exhibitor = adapter.getItem(position);

			logger.debug("onItemClick() " + exhibitor);
			// The event label is the exhibitor's name and its value is the exhibitor id.
			EasyTracker
					.getTracker()
					.trackEvent("Exhibitors", "ListSelect",
							exhibitor.getName(), exhibitor.getId());
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchBox.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			// Both the row position and the exhibitor id are passed to the details activity.
			Bundle args = new Bundle();
			args.putInt("offset", position);
			args.putInt("EXHIBITOR_ID", exhibitor.getId());

			// A null or empty promotion URL leads to ExhibitorDetailsActivity, and any other URL
			// leads to ShowroomDetailsActivity.
			if (dataManager.getFair().getAndroidPromotionUrl() != null) {

				if (!dataManager.getFair().getAndroidPromotionUrl().equals("")) {
					MainTabActivity.instance.getCurrentTabGroup()
							.switchActivity(ShowroomDetailsActivity.class, args);
				} else {
					MainTabActivity.instance.getCurrentTabGroup()
							.switchActivity(ExhibitorDetailsActivity.class,
									args);
				}

			} else {

				MainTabActivity.instance.getCurrentTabGroup().switchActivity(
						ExhibitorDetailsActivity.class, args);

			}
		}
	};

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onBackPressed() {
		logger.debug("onBackPressed()");

		super.onBackPressed();

	}

	@Override
	public void reset() {
		// Unlike the map variant, reset here runs the base class reset.
		super.reset();
	}

}
