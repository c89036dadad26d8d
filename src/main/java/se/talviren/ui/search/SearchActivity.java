/*
 * Turns a list screen into a combined search over exhibitors, exhibitor categories, activities and
 * activity categories, swapping the screen's own ListView between its original adapter and a
 * SearchAdapter as the user types. The five-argument createActivity stores the views, reads the
 * launch extras, and calls initiateScrollView. That method loads and sorts the entity lists from
 * the data manager, builds four header rows and creates the adapter. Clicks open the next screen
 * through the current tab's activity group, passing a Bundle with the search text and clicked
 * position. The next search screen reads these back in createActivity and restores them in
 * resumeActivity.
 */
package se.talviren.ui.search;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.Filter.FilterListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;

import se.talviren.MassanParams;
import se.talviren.data.IDataManager;
import se.talviren.fair83.R;
import se.talviren.model.Entity;
import se.talviren.model.Exhibitor;
import se.talviren.model.ExhibitorCategory;
import se.talviren.model.FairActivity;
import se.talviren.model.FairActivityCategory;
import se.talviren.ui.TalvirenActivity;
import se.talviren.ui.TalvirenActivityGroup;
import se.talviren.ui.activities.ActivitiesActivity;
import se.talviren.ui.activities.ActivityCategoryDatesActivity;
import se.talviren.ui.activities.ActivityDetailsActivity;
import se.talviren.ui.exhibitors.ExhibitorCategoriesActivity;
import se.talviren.ui.exhibitors.ExhibitorDetailsActivity;
import se.talviren.ui.exhibitors.ExhibitorsActivity;
import se.talviren.ui.exhibitors.ShowroomDetailsActivity;
import se.talviren.ui.search.SearchAdapter.ListViewTypes;
import se.talviren.ui.tabhost.MainTabActivity;
import se.valronix.guice.InjectLogger;

public abstract class SearchActivity extends TalvirenActivity
        implements TextWatcher, OnEditorActionListener {

    @InjectLogger
    Logger logger;

    /**
     * Guice-injected source of every entity list and of the fair whose promotion URL decides which
     * exhibitor screen opens.
     */
    @Inject
    protected IDataManager dataManager;

    // The adapter that merges all the data for the header listviews.
    protected SearchAdapter mSearchAdapter;

    // The views for the gui.
    protected EditText mSearchBox;
    protected TextView mTitlebarText;

    // The fair entities from model layer.
    protected List<Exhibitor> exhibitors;
    protected List<ExhibitorCategory> exhibitorCategories;
    protected List<FairActivityCategory> fairActivityCategories;
    protected List<FairActivity> fairActivities;

    /**
     * The subclass's list; onTextChanged switches its adapter and click listener between the
     * search pair and the original pair.
     */
    private ListView mListView;

    /**
     * Header rows keyed by type; the same map is handed to SearchAdapter, and each size is reset
     * to 0 before that.
     */
    protected HashMap<ListViewTypes, HeaderItem> headers;

    /**
     * Position of the row clicked on the previous screen, read from the "offset" extra and used to
     * restore the scroll position after filtering.
     */
    private int mOffset;

    /**
     * Adapter shown while the box is empty in full-search mode, together with mOriginalListener.
     */
    protected ListAdapter mOriginalAdapter;

    private OnItemClickListener mOriginalListener;

    private TalvirenActivityGroup mActivityGroup;

    /**
     * MassanParams.ALL_CATEGORIES means full search; otherwise it holds a ListViewTypes ordinal
     * put into the extras by a show-more click.
     */
    private int mShowMoreOfType;

    /**
     * Last text typed, so resumeActivity can re-filter and refill the box.
     */
    private String mSearchString;

    /**
     * Set to true only when the extras carry EXHIBITOR_CATEGORY_ID; nothing here sets it back to
     * false.
     */
    private boolean mIsInSubCategoryMode;
    
    /**
     * Left empty; all setup happens in the five-argument overload below.
     */
    @Override
    protected void createActivity(Bundle savedInstanceState) {
    }

    /**
     * Fields and lists must be set before initiateScrollView runs, because it reads mTitlebarText,
     * mSearchBox, mShowMoreOfType and mSearchString and clears the four lists.
     */
    protected void createActivity(ListView originalListView, ListAdapter originalAdapter,
            OnItemClickListener clickListener, EditText searchBox, TextView titlebarText) {
        logger.debug("createActivity()");
        mOriginalAdapter = originalAdapter;
        mOriginalListener = clickListener;
        mSearchBox = searchBox;
        // From here on every setText on the box calls onTextChanged, which swaps adapters and
        // filters.
        mSearchBox.setOnEditorActionListener(this);
        mSearchBox.addTextChangedListener(this);
        // Workaround for clearing the focus from the search, this is to prevent
        // that the keypad is shown by default when entering the search dialog.
        mSearchBox.clearFocus();
        mTitlebarText = titlebarText;

        exhibitors = new ArrayList<Exhibitor>();
        exhibitorCategories = new ArrayList<ExhibitorCategory>();
        fairActivityCategories = new ArrayList<FairActivityCategory>();
        fairActivities = new ArrayList<FairActivity>();

        mListView = originalListView;
        mListView.setTextFilterEnabled(true);

        mActivityGroup = MainTabActivity.instance.getCurrentTabGroup();
        Bundle extras = getIntent().getExtras();
        mShowMoreOfType = extras.getInt("showMoreOfType", MassanParams.ALL_CATEGORIES);
        // The search box is hidden while showing more results of one type.
        if (mShowMoreOfType != MassanParams.ALL_CATEGORIES) {
            mSearchBox.setVisibility(EditText.GONE);
        } else {
            mSearchBox.setVisibility(EditText.VISIBLE);
        }

        // A missing search string becomes "", so the filter and setText calls later get a non-null
        // value.
        mSearchString = extras.getString("searchString");
        if (mSearchString == null) {
            mSearchString = "";
        }
        initiateScrollView();
        mOffset = extras.getInt("offset", 0);
        if (mShowMoreOfType != MassanParams.ALL_CATEGORIES) {
            // In show-more mode this setText goes through onTextChanged, which installs the search
            // adapter even for empty text.
            mSearchBox.setText(mSearchString);
        }
    }

    @Override
    protected void resumeActivity() {
        // The guard skips resumes that come before the adapter exists. Once filtering finishes,
        // the row just above the clicked one is selected: for example, an offset of 5 selects 4.
        // An offset of 0 selects 0, since -1 is not a row.
        if (mSearchAdapter != null) {
            mSearchAdapter.getFilter().filter(mSearchString, new FilterListener() {
                public void onFilterComplete(int count) {
                    mSearchAdapter.notifyDataSetChanged();
                    if (mOffset > 0) {
                        mListView.setSelection(mOffset - 1);
                    } else {
                        mListView.setSelection(mOffset);
                    }
                }
            });
            // This also fires onTextChanged, so the adapter choice matches the restored text.
            mSearchBox.setText(mSearchString);
        }
    }

    protected void initiateScrollView() {
        logger.debug("resumeActivity() " + getIntent().getExtras());
        // The lists are cleared rather than replaced because initiateScrollView then hands these
        // same objects to a new SearchAdapter.
        exhibitors.clear();
        exhibitorCategories.clear();
        fairActivityCategories.clear();
        fairActivities.clear();
        Bundle b = getIntent().getExtras();
        // Category mode loads only exhibitors, so the other three lists stay empty; a negative id
        // stands for exhibitors with no category.
        if (b != null && b.containsKey("EXHIBITOR_CATEGORY_ID")) {
            final int categoryId = b.getInt("EXHIBITOR_CATEGORY_ID");
            mIsInSubCategoryMode = true;
            if (categoryId >= 0) {
                ExhibitorCategory category = dataManager.getExhibitorCategory(categoryId);
                exhibitors.addAll(dataManager.getExhibitors(category));
                mTitlebarText.setText(category.getName());
            } else {
                mTitlebarText.setText(R.string.customCategory_uncategorized);
                exhibitors.addAll(dataManager.getExhibitorsWithoutCategory());
            }
        } else {
            if (mTitlebarText != null && mShowMoreOfType != MassanParams.ALL_CATEGORIES) {
                mTitlebarText
                        .setText(getResources().getString(R.string.searchResults_title));
            }

            exhibitors.addAll(dataManager.getExhibitors());
            exhibitorCategories.addAll(dataManager.getAllExhibitorCategories());
            fairActivities.addAll(dataManager.getActivities());
            fairActivityCategories.addAll(dataManager.getActivityCategories(true));
        }

        // The lists are sorted with the entities' natural order, and SearchAdapter receives them
        // in that order.
        Collections.sort(exhibitors);
        Collections.sort(exhibitorCategories);
        Collections.sort(fairActivities);
        Collections.sort(fairActivityCategories);
        headers = new HashMap<SearchAdapter.ListViewTypes, HeaderItem>();

        populateHeader(headers);
        ArrayList<Entity> completeList = new ArrayList<Entity>();
        // The combined list always starts with the four headers in this order: exhibitor
        // categories, activity categories, exhibitors, activities. Each get relies on
        // populateHeader having stored all four keys.
        headers.get(ListViewTypes.EXHIBITOR_CATEGORY).setSize(0);
        completeList.add(headers.get(ListViewTypes.EXHIBITOR_CATEGORY));
        headers.get(ListViewTypes.ACTIVITY_CATEGORY).setSize(0);
        completeList.add(headers.get(ListViewTypes.ACTIVITY_CATEGORY));
        headers.get(ListViewTypes.EXHIBITOR).setSize(0);
        completeList.add(headers.get(ListViewTypes.EXHIBITOR));
        headers.get(ListViewTypes.ACTIVITY).setSize(0);
        completeList.add(headers.get(ListViewTypes.ACTIVITY));

        // The adapter captures mShowMoreOfType, mSearchString and mIsInSubCategoryMode as they are
        // now, which is why createActivity sets them before calling this method.
        mSearchAdapter = new SearchAdapter(this, R.id.exhibitorcategoryitem_name, completeList,
                exhibitors, exhibitorCategories, fairActivities, fairActivityCategories,
                dataManager, headers, mShowMoreOfType, mSearchString, mIsInSubCategoryMode);

        // The extra is read and then overwritten with null in the bundle. setText runs
        // onTextChanged, and the explicit filter call applies the same string again.
        if (b != null && b.containsKey("EXHIBITOR_SEARCHSTRING")) {
            logger.debug("resumeActivity() search");
            final String searchString = b.getString("EXHIBITOR_SEARCHSTRING");
            b.putString("EXHIBITOR_SEARCHSTRING", null);
            mSearchBox.setText(searchString);
            mSearchBox.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.restartInput(mSearchBox);
            mSearchAdapter.getFilter().filter(searchString);
        } else {
            logger.debug("resumeActivity() no searchstring provided");
            // With no preset string the adapter is filtered with "".
            mSearchAdapter.getFilter().filter("");
        }
    }

    /**
     * Fills the four header entries with localized titles; the keys must match the ones read in
     * initiateScrollView.
     */
    private void populateHeader(HashMap<ListViewTypes, HeaderItem> headers) {
        HeaderItem header = new HeaderItem();
        header.setName(getResources().getString(R.string.search_headerExhibitors));
        headers.put(ListViewTypes.EXHIBITOR, header);

        header = new HeaderItem();
        header.setName(getResources().getString(R.string.search_headerExhibitorCategories));
        headers.put(ListViewTypes.EXHIBITOR_CATEGORY, header);
   
        header = new HeaderItem();
        header.setName(getResources().getString(R.string.search_headerActivities));
        headers.put(ListViewTypes.ACTIVITY, header);

        header = new HeaderItem();
        header.setName(getResources().getString(R.string.search_headerActivityCategories));
        headers.put(ListViewTypes.ACTIVITY_CATEGORY, header);
    }

    /**
     * The search action, or an Enter key event, toggles the soft keyboard. The event may be null
     * for IME actions, hence the check. Returning false leaves default handling in place.
     */
    public boolean onEditorAction(TextView textView, int actionID, KeyEvent event) {
        logger.debug("onEditorAction() " + event + " " + actionID);
        if (actionID == EditorInfo.IME_ACTION_SEARCH
                || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, 0);
        }
        return false;
    }

    /**
     * Each change is sent to analytics with the full text. In full-search mode, typing "a"
     * installs the search adapter and clearing back to "" restores the original adapter and
     * listener. In show-more mode the search adapter stays installed.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Kept so resumeActivity restores what is in the box.
        mSearchString = s.toString();
        EasyTracker.getTracker().trackEvent("Search", "KeyTyped", s.toString(), 0);

        if (mShowMoreOfType != MassanParams.ALL_CATEGORIES || s.length() > 0) {
            mListView.setAdapter(mSearchAdapter);
            mListView.setOnItemClickListener(mClickListener);
        } else {
            mListView.setAdapter(mOriginalAdapter);
            mListView.setOnItemClickListener(mOriginalListener);
        }
        // If no adapter exists, avoid filtering.
        if (mSearchAdapter != null) {
            updateFilter(s);
        }
    }

    /**
     * Every click hides the keyboard and builds a Bundle with the box text and clicked position,
     * so the next screen can restore both. The target screen is chosen by the clicked item's type;
     * items of any other type are only logged.
     */
    AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchBox.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            Bundle b = new Bundle();
            b.putString("searchString", mSearchBox.getText().toString());
            b.putInt("offset", position);
            Entity itemAt = mSearchAdapter.getItem(position);
            if (itemAt instanceof ExhibitorCategory) {
                ExhibitorCategory cat = (ExhibitorCategory) itemAt;
                trackListClick(position, cat.getId());
                logger.debug("onItemClick() " + cat);
                logger.debug("onItemClick() show exhibitors");
                // Both branches pass the same category id; only the target screen differs.
                if (cat.hasChildCategories()) {
                    b.putInt("EXHIBITOR_CATEGORY_ID", cat.getId());
                    mActivityGroup.switchActivity(ExhibitorCategoriesActivity.class, b);
                } else {
                    b.putInt("EXHIBITOR_CATEGORY_ID", cat.getId());
                    mActivityGroup.switchActivity(ExhibitorsActivity.class, b);
                }
            } else if (itemAt instanceof Exhibitor) {
                trackListClick(position, ((Exhibitor) itemAt).getId());
                b.putInt("EXHIBITOR_ID", ((Exhibitor) itemAt).getId());
                // A non-null, non-empty promotion URL opens the showroom screen; a null or "" URL
                // opens the plain exhibitor details.
                if (dataManager.getFair().getAndroidPromotionUrl() != null) {
                    if (!dataManager.getFair().getAndroidPromotionUrl().equals("")) {
                        mActivityGroup.switchActivity(ShowroomDetailsActivity.class, b);
                    } else {
                        mActivityGroup.switchActivity(ExhibitorDetailsActivity.class, b);
                    }
                } else {
                    mActivityGroup.switchActivity(ExhibitorDetailsActivity.class, b);
                }
            } else if (itemAt instanceof FairActivityCategory) {
                trackListClick(position, ((FairActivityCategory) itemAt).getId());
                b.putInt("ACTIVITY_CATEGORY_ID", ((FairActivityCategory) itemAt).getId());
                mActivityGroup.switchActivity(ActivityCategoryDatesActivity.class, b);
            } else if (itemAt instanceof FairActivity) {
                trackListClick(position, ((FairActivity) itemAt).getId());
                b.putInt("ACTIVITY_ID", ((FairActivity) itemAt).getId());
                mActivityGroup.switchActivity(ActivityDetailsActivity.class, b);
            } else if (itemAt instanceof ShowMoreItem) {
                EasyTracker.getTracker().trackEvent("Search", "ListSelect", "ShowMore", 0);
                // Passes the type's ordinal as showMoreOfType; the receiving search screen then
                // hides its box and shows only that type. There is no default branch, so an
                // unlisted type opens nothing.
                switch (((ShowMoreItem) itemAt).getType()) {
                    case EXHIBITOR:
                        b.putInt("showMoreOfType", ListViewTypes.EXHIBITOR.ordinal());
                        mActivityGroup.switchActivity(ExhibitorsActivity.class, b);
                        break;
                    case EXHIBITOR_CATEGORY:
                        b.putInt("showMoreOfType", ListViewTypes.EXHIBITOR_CATEGORY.ordinal());
                        mActivityGroup.switchActivity(ExhibitorCategoriesActivity.class, b);
                        break;
                    case ACTIVITY:
                        b.putInt("showMoreOfType", ListViewTypes.ACTIVITY.ordinal());
                        mActivityGroup.switchActivity(ActivitiesActivity.class, b);
                        break;
                    case ACTIVITY_CATEGORY:
                        b.putInt("showMoreOfType", ListViewTypes.ACTIVITY_CATEGORY.ordinal());
                        mActivityGroup.switchActivity(ActivityCategoryDatesActivity.class, b);
                        break;
                }
            }
            logger.debug("onItemClick() " + itemAt);
        }

        // Labels the analytics event with the clicked item's name and uses the entity id as the
        // value.
        private void trackListClick(int position, int id) {
            EasyTracker.getTracker().trackEvent("Search", "ListSelect",
                    mSearchAdapter.getItem(position).getName(), id);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Update search result with current word.
     * @param s the current word.
     */
    private void updateFilter(CharSequence s) {
        if(s != null) {
            if (mListView != null && (s.length() != 0 || mShowMoreOfType != MassanParams.ALL_CATEGORIES) && mSearchAdapter != null) {
                if (s.length() > 0) {
                    if (mSearchAdapter.getFilter() != null) {
                        mSearchAdapter.getFilter().filter(s);
                    }
                }
            }
        }
    }

    /**
     * In full-search mode, the first back press with text in the box only clears it, which
     * restores the original list through onTextChanged. Otherwise the box is made visible and
     * cleared, and normal back navigation follows.
     */
    @Override
    public void onBackPressed() {
        logger.debug("onBackPressed()");
        mSearchString = "";
        if (mSearchBox.getText().length() > 0 && mShowMoreOfType == MassanParams.ALL_CATEGORIES) {
            mSearchBox.setText("");
        } else {
            mSearchBox.setVisibility(EditText.VISIBLE);
            mSearchBox.setText("");
            super.onBackPressed();
        }
    }
    
    /**
     * Clearing the box goes through onTextChanged, so in full-search mode the original adapter
     * returns.
     */
    public void reset() {
        mSearchBox.setText("");
    }
}
