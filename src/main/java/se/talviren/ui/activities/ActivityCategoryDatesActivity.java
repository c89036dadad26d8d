/*
 * Lists the days on which one category's activities start, with how many start on each day, and
 * opens the activity list for a chosen day. createActivity reads the category id from the intent
 * extras, collects every activity's start date, sorts them and hands them to
 * ActivityCategoryDatesAdapter, which collapses them to one row per day. The list, adapter, click
 * listener, search box and title are then passed to the SearchActivity superclass. A row click
 * sends the category id and that row's date as a timestamp to ActivitiesActivity in the current
 * tab group.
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
import android.widget.TextView;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;

import roboguice.inject.InjectView;

import se.talviren.data.IDataManager;
import se.talviren.data.ImageManager;
import se.talviren.fair83.R;
import se.talviren.model.FairActivity;
import se.talviren.model.FairActivityCategory;
import se.talviren.ui.search.SearchActivity;
import se.talviren.ui.tabhost.MainTabActivity;
import se.valronix.guice.InjectLogger;

public class ActivityCategoryDatesActivity extends SearchActivity {

	@Inject protected IDataManager dataManager;
	@Inject protected ImageManager imageManager;

	@InjectView(R.id.activitycategorieslist) private ListView mOriginalList;
	@InjectView(R.id.search) private EditText searchBox;
	@InjectView(R.id.mainimage) private ImageView bgimage;
	@InjectView(R.id.listcontainer) private LinearLayout listcontainer;
	@InjectView(R.id.titlebartext) private TextView titlebarText;
	
	@InjectLogger Logger logger;

	private FairActivityCategory category;
	private ActivityCategoryDatesAdapter adapter;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	protected void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activitycategories);
		float scale = getResources().getDisplayMetrics().density;
		// Converts dp to pixels, rounding to nearest: at density 1.5, 20 dp gives 20*1.5+0.5 =
		// 30.5, truncated to 30 px, and 70 dp gives 105 px.
		int padding_20dp = (int)(20 * scale + 0.5f);
		int padding_70dp = (int)(70 * scale + 0.5f);
		listcontainer.setPadding(padding_20dp, padding_70dp, padding_20dp, 0);

		Bundle b = this.getIntent().getExtras();
		if(b != null && b.containsKey("ACTIVITY_CATEGORY_ID")) {
			int categoryId = b.getInt("ACTIVITY_CATEGORY_ID");
			category = dataManager.getActivityCategory(categoryId);
			titlebarText.setText(category.getName());
			logger.debug("createActivity() "+category+" "+categoryId);
			List<FairActivity> activities = dataManager.getActivities(category);
			List<Date> dates = new ArrayList<Date>();
			for(FairActivity activity : activities) {
				Date d = activity.getStartDate();
				dates.add(d);
			}
			// Sorting is needed because the adapter's merging assumes that dates on the same day
			// sit next to each other.
			Collections.sort(dates);
			adapter = new ActivityCategoryDatesAdapter(this, R.layout.listitem_activitycategorydate, dates);
			mOriginalList.setAdapter(adapter);
		}
		mOriginalList.setOnItemClickListener(mClickListener);

		Bitmap mainImage = imageManager.getMainBackgroundImage();
		if(mainImage != null) {
			bgimage.setImageBitmap(mainImage);
		}
		// When the extras carry no category id, adapter is still null at this point.
		super.createActivity(mOriginalList,adapter,mClickListener,searchBox,titlebarText);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void reset() {
		super.reset();
	}

	@Override
	protected void resumeActivity() {
		super.resumeActivity();
	}

	/**
	 * Built as a field initializer, so it already exists when createActivity registers it on the
	 * list.
	 */
	AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Because the dates were sorted before merging, the date kept for each day is that
			// day's earliest start time.
			Date date = adapter.getItem(position);
			logger.debug("onItemClick() "+date+" "+category);
			Bundle b = new Bundle();
			b.putInt("ACTIVITY_CATEGORY_ID", category.getId());
			b.putLong("ACTIVITY_DATE_TIMESTAMP", date.getTime());
			MainTabActivity.instance.getCurrentTabGroup().switchActivity(ActivitiesActivity.class, b);
		}
	};
}
