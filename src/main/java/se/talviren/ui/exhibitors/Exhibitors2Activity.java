/*
 * Shows every exhibitor, sorted, in the map layout with a filterable adapter. createActivity loads
 * and sorts the exhibitors and builds Exhibitors2Adapter. It then filters by the intent extra
 * "EXHIBITOR_SEARCHSTRING" if present, or with an empty filter otherwise, and asks for the soft
 * keyboard. Finally it hides the list and passes the list, adapter, search box and title to the
 * base class. A click only logs the exhibitor and hides the keyboard.
 */
package se.talviren.ui.exhibitors;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import se.talviren.ui.search.Search2Activity;
import se.valronix.guice.InjectLogger;

/**
 * Searchable list of all exhibitors, shown with the map layout.
 * 
 * 
 */
public class Exhibitors2Activity extends Search2Activity {

	@InjectLogger
	Logger logger;

	@InjectView(R.id.emptylist)
	private LinearLayout mEmptyList;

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

	private Exhibitors2Adapter adapter;

	@Override
	protected void createActivity(Bundle savedInstanceState) {

		logger.debug("createActivity()");

		setContentView(R.layout.exhibitors_map);
		mOriginalList.setTextFilterEnabled(true);
		mOriginalList.setOnItemClickListener(mClickListener);

		// The keyboard service is fetched once and used both for restarting input and for showing
		// the keyboard below.
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

		List<Exhibitor> exhibitors = new ArrayList<Exhibitor>();

		final Bundle b = this.getIntent().getExtras();

		titlebarText.setText(R.string.map_filter_search);
		searchBox.setHint(getResources().getString(
				R.string.search_me_searchHint));

		exhibitors.addAll(dataManager.getExhibitors());

		// The list is sorted by Exhibitor's natural ordering before the adapter copies it, so
		// unfiltered and filtered results keep that order.
		Collections.sort(exhibitors);
		// The id passed as the text view resource goes to ArrayAdapter, but rows come from the
		// adapter's own getView, which inflates listItemResourceId.
		adapter = new Exhibitors2Adapter(this,
				R.id.exhibitorcategoryitem_name, exhibitors,
				R.layout.listitem_exhibitor_map);
		mOriginalList.setAdapter(adapter);

		if (b != null && b.containsKey("EXHIBITOR_SEARCHSTRING")) {
			logger.debug("resumeActivity() search");
			String searchString = b.getString("EXHIBITOR_SEARCHSTRING");
			// The key stays in the Bundle with a null value, so containsKey still returns true for
			// it afterwards.
			b.putString("EXHIBITOR_SEARCHSTRING", null);

			searchBox.setText(searchString);
			searchBox.requestFocus();

			imm.restartInput(searchBox);

			// Filtering runs asynchronously, so the adapter's contents change only after the
			// results are published.
			adapter.getFilter().filter(searchString);

		} else {
			logger.debug("resumeActivity() no searchstring provided");
			// An empty constraint makes the filter publish the full original list.
			adapter.getFilter().filter("");
		}

		// SHOW_IMPLICIT is a request that the system may decline.
		imm.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);

		mFilteredList = new ArrayList<Entity>();

		// The list starts hidden here, before the base class receives it.
		mOriginalList.setVisibility(View.GONE);

		super.createActivity(mOriginalList, adapter, searchBox, titlebarText);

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
		// The position refers to the adapter's current, possibly filtered, contents.
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			Exhibitor exhibitor = adapter.getItem(position);

			logger.debug("onItemClick() " + exhibitor);

			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly.
			imm.hideSoftInputFromWindow(searchBox.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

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

	/**
	 * Empty override, so the base class reset is not run for this screen.
	 */
	@Override
	public void reset() {
	}

}
