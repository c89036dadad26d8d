/*
 * Drives a sectioned search list that mixes exhibitors, exhibitor categories, activities and
 * activity categories with header, show-more and no-results rows in one adapter. The constructor
 * copies the four source lists, and the inner filter scans those copies for a lowercased query. It
 * then publishes a flat row list that replaces the adapter contents. In all-categories mode each
 * section is capped at five rows plus a show-more row. In show-more mode a single type is listed
 * without a cap, and the constructor first narrows that type's copy to the matches of the passed
 * search.
 */
package se.talviren.ui.search;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.talviren.MassanParams;
import se.talviren.data.IDataManager;
import se.talviren.fair83.R;
import se.talviren.model.Entity;
import se.talviren.model.Exhibitor;
import se.talviren.model.ExhibitorCategory;
import se.talviren.model.FairActivity;
import se.talviren.model.FairActivityCategory;
import se.talviren.model.FairMap;
import se.talviren.model.Stand;
import se.valronix.utils.TextUtils;

public class SearchAdapter extends ArrayAdapter<Entity> {

    /**
     * Rows per section in all-categories mode before a show-more row ends it; with seven matches,
     * five are listed and then one show-more row.
     */
    private static final int AMOUNT_LIMIT = 5;
    private static final Logger logger = LoggerFactory.getLogger(SearchAdapter.class);
    /**
     * Held both while filtering and while publishing, so a filter pass and the rebuild of the
     * adapter rows do not interleave.
     */
    private final Object mLock = new Object();
    private Context context;
    private IDataManager dataManager;
    /**
     * The four lists below are private copies of the constructor arguments; every filter pass
     * scans these, never the rows on screen, so each new query starts from the full set, or from
     * the narrowed show-more set.
     */
    private ArrayList<Exhibitor> mOriginalExhibitors;
    private ArrayList<ExhibitorCategory> mOriginalExhibitorCategories;
    private ArrayList<FairActivity> mOriginalFairActivities;
    private ArrayList<FairActivityCategory> mOriginalFairActivityCategories;
    /**
     * When true, an all-categories query scans only exhibitors, without headers or a cap.
     */
    private boolean mIsInSubCategoryMode;
    /**
     * Pattern kk gives hours 1 to 24, so midnight is shown as 24:00.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("kk:mm");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("E d MMM");

    /**
     * Header rows keyed by section; the capped filters insert these same instances at the top of
     * their sections.
     */
    private HashMap<ListViewTypes, HeaderItem> mHeaders;
    /**
     * The one type listed in full, or ALL_CATEGORIES for the capped overview; set once in the
     * constructor and read by every filter pass.
     */
    private ListViewTypes mShowMoreOfType;
    private MassanFilter filter;

    public SearchAdapter(Context context, int textViewResourceId, List<Entity> completeList, List<Exhibitor> exhibitors,
                         List<ExhibitorCategory> exhibitorCategories, List<FairActivity> fairActivities, List<FairActivityCategory> fairActivityCategories,
                         IDataManager dataManager, HashMap<ListViewTypes, HeaderItem> headers, int showMoreOfType, String searchString, boolean isInSubCategoryMode) {
        super(context, textViewResourceId, completeList);
        this.context = context;
        this.dataManager = dataManager;
        mOriginalExhibitors = new ArrayList<Exhibitor>();
        mOriginalExhibitors.addAll(exhibitors);
        mOriginalExhibitorCategories = new ArrayList<ExhibitorCategory>();
        mOriginalExhibitorCategories.addAll(exhibitorCategories);
        mOriginalFairActivities = new ArrayList<FairActivity>();
        mOriginalFairActivities.addAll(fairActivities);
        mOriginalFairActivityCategories = new ArrayList<FairActivityCategory>();
        mOriginalFairActivityCategories.addAll(fairActivityCategories);
        mIsInSubCategoryMode = isInSubCategoryMode;
        mHeaders = headers;

        // showMoreOfType is an ordinal into ListViewTypes unless it equals
        // MassanParams.ALL_CATEGORIES; for example 2 selects ACTIVITY.
        ListViewTypes[] listTypeValue = ListViewTypes.values();
        mShowMoreOfType = ListViewTypes.ALL_CATEGORIES;
        if (showMoreOfType != MassanParams.ALL_CATEGORIES)
            mShowMoreOfType = listTypeValue[showMoreOfType];

        filter = new MassanFilter();
        // In "show more" mode the originals are narrowed down to the matches of the given search
        if (mShowMoreOfType != ListViewTypes.ALL_CATEGORIES) {
            // Called directly on this thread instead of through filter(), so nothing is published;
            // the matches are read back through getSearchResult.
            filter.performFiltering(searchString);
            switch (mShowMoreOfType) {
                case EXHIBITOR: {
                    mOriginalExhibitors.clear();
                    mOriginalExhibitors.addAll((Collection<? extends Exhibitor>) filter.getSearchResult());
                    // Sorting uses the natural ordering of each element type, so the narrowed list
                    // is ordered independently of scan order.
                    Collections.sort(mOriginalExhibitors);
                    break;
                }
                case EXHIBITOR_CATEGORY: {
                    mOriginalExhibitorCategories.clear();
                    mOriginalExhibitorCategories.addAll((Collection<? extends ExhibitorCategory>) filter.getSearchResult());
                    Collections.sort(mOriginalExhibitorCategories);
                    break;
                }
                case ACTIVITY: {
                    mOriginalFairActivities.clear();
                    mOriginalFairActivities.addAll((Collection<? extends FairActivity>) filter.getSearchResult());
                    Collections.sort(mOriginalFairActivities);
                    break;
                }
                case ACTIVITY_CATEGORY: {
                    mOriginalFairActivityCategories.clear();
                    mOriginalFairActivityCategories.addAll((Collection<? extends FairActivityCategory>) filter.getSearchResult());
                    Collections.sort(mOriginalFairActivityCategories);
                    break;
                }
                default:
                    break;
            }
            // The shown rows are still the completeList passed in; only the copies were narrowed,
            // so later filter passes search within this subset.
            this.notifyDataSetChanged();
        }
    }

    /**
     * One view type per enum constant, ALL_CATEGORIES included, so every ordinal getItemViewType
     * returns is in range.
     */
    @Override
    public int getViewTypeCount() {
        return ListViewTypes.values().length;
    }

    /**
     * Maps each row's class to an enum ordinal that selects both layout and populate method; a row
     * of any other class reports 1.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof Exhibitor ? ListViewTypes.EXHIBITOR.ordinal() : getItem(position) instanceof ExhibitorCategory ? ListViewTypes.EXHIBITOR_CATEGORY
                .ordinal() : getItem(position) instanceof FairActivity ? ListViewTypes.ACTIVITY.ordinal() : getItem(position) instanceof FairActivityCategory ? ListViewTypes.ACTIVITY_CATEGORY
                .ordinal() : getItem(position) instanceof HeaderItem ? ListViewTypes.HEADER.ordinal() : getItem(position) instanceof ShowMoreItem ? ListViewTypes.SHOW_MORE
                .ordinal() : getItem(position) instanceof NoResultsItem ? ListViewTypes.NO_ITEMS.ordinal() : 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Header and no-results rows are disabled, see isEnabled.
        return false;
    }

    /**
     * Header and no-results rows cannot be clicked; show-more rows and entity rows stay enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        if (getItem(position) instanceof NoResultsItem || getItem(position) instanceof HeaderItem)
            return false;
        else
            return true;
    }

    /**
     * A recycled view is reused as given; the list only recycles within the same view type, so it
     * already has the child ids the populate method looks up. SHOW_MORE and NO_ITEMS rows get
     * their layout but no data binding.
     */
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final View view;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            int listItemResourceId = getResourceItemId(getItemViewType(position));
            view = inflater.inflate(listItemResourceId, null);
        } else {
            view = convertView;
        }
        ListViewTypes viewType = ListViewTypes.values()[getItemViewType(position)];

        switch (viewType) {
            case EXHIBITOR:
                populateExhibitorListViewItem(position, view);
                break;
            case EXHIBITOR_CATEGORY:
                populateExhibitorCategoryListItem(position, view);
                break;
            case ACTIVITY:
                populateActivityListItem(position, view);
                break;
            case ACTIVITY_CATEGORY:
                populateFairActivityCategory(position, view);
                break;
            case HEADER:
                populateHeaderListItem(position, view);
                break;
        }

        return view;
    }

    /**
     * Shows the category name and its exhibitor count as text.
     */
    private void populateExhibitorCategoryListItem(int position, final View view) {
        ExhibitorCategory category = (ExhibitorCategory) getItem(position);

        TextView name = (TextView) view.findViewById(R.id.exhibitorcategoryitem_name);
        name.setText(category.getName());

        TextView count = (TextView) view.findViewById(R.id.exhibitorcategoryitem_count);
        count.setText(Integer.toString(category.getNumberOfExhibitors()));
    }

    /**
     * Binds date, name and description; entire-day activities hide the time column, while others
     * show start and end on two lines, e.g. 09:00 then - 17:00, split by an HTML line break.
     */
    private void populateActivityListItem(int position, final View view) {
        FairActivity activity = (FairActivity) getItem(position);

        TextView time = (TextView) view.findViewById(R.id.activity_time);
        TextView name = (TextView) view.findViewById(R.id.activity_name);
        TextView date = (TextView) view.findViewById(R.id.activity_date);
        date.setVisibility(View.VISIBLE);
        date.setText(dateFormat.format(activity.getStartDate()));
        TextView description = (TextView) view.findViewById(R.id.activity_description);

        description.setText(activity.getDescription());
        name.setText(activity.getName());

        // Visibility is set in both branches because a recycled row may come from an activity of
        // the other kind.
        if (activity.isEntireDay()) {
            time.setVisibility(View.GONE);
        } else {
            time.setVisibility(View.VISIBLE);
            time.setText(Html.fromHtml(new StringBuilder(timeFormat.format(activity.getStartDate()))
                    .append("<br>")
                    .append("- ")
                    .append(timeFormat.format(activity.getEndDate())).toString()));
        }
    }

    /**
     * Shows the activity category name and its activity count as text.
     */
    private void populateFairActivityCategory(int position, final View view) {
        FairActivityCategory category = (FairActivityCategory) getItem(position);

        TextView name = (TextView) view.findViewById(R.id.activitycategory_name);
        name.setText(category.getName());

        TextView count = (TextView) view.findViewById(R.id.activitycategory_count);
        count.setText(Integer.toString(category.getNumberOfActivities()));
    }

    private void populateHeaderListItem(int position, final View view) {
        HeaderItem header = (HeaderItem) getItem(position);

        TextView name = (TextView) view.findViewById(R.id.header_text);
        name.setText(header.getName());
    }

    /**
     * Shows the name, a stand label and the description passed through TextUtils.shorten with 55.
     * The label is the first stand's name, with " ..." added when there are more; e.g. ids [12,
     * 40] with 12 named A01 give "A01 ...".
     */
    private void populateExhibitorListViewItem(int position, View view) {
        Exhibitor exhibitor = (Exhibitor) getItem(position);
        logger.debug("getView() " + exhibitor);
        TextView textView = (TextView) view.findViewById(R.id.exhibitorname);
        textView.setText(exhibitor.getName());

        String standsList = "";

        // With no map the label stays empty and is hidden below.
        FairMap map = dataManager.getMap();
        if (map != null) {
            List<Integer> standIds = exhibitor.getStandIds();
            if (!standIds.isEmpty()) {
                // Only the first id is resolved; if that stand is not on the map the label stays
                // empty even when later stands exist.
                int standId = standIds.get(0);
                Stand stand = map.getStand(standId);
                if (stand != null) {
                    standsList += stand.getName();
                    if (standIds.size() > 1) {
                        standsList += " ...";
                    }
                }
            }
        }

        TextView exhibitorStands = (TextView) view.findViewById(R.id.exhibitorstands);

        // The label is also hidden whenever the data manager reports an external location, even if
        // a stand name was found.
        if (standsList.length() > 0 && !dataManager.isExternalLocation()) {
            exhibitorStands.setText(standsList);
            exhibitorStands.setVisibility(View.VISIBLE);
        } else {
            exhibitorStands.setVisibility(View.GONE);
        }

        textView = (TextView) view.findViewById(R.id.exhibitordescription);
        textView.setText(TextUtils.shorten(exhibitor.getDescription(), 55));
    }

    /**
     * Starts from the exhibitor layout, so a type with no case here, ALL_CATEGORIES, also gets it.
     */
    private int getResourceItemId(int itemViewType) {
        ListViewTypes viewType = ListViewTypes.values()[itemViewType];
        int resourceId = R.layout.listitem_exhibitor;
        switch (viewType) {
            case EXHIBITOR:
                resourceId = R.layout.listitem_exhibitor;
                break;
            case EXHIBITOR_CATEGORY:
                resourceId = R.layout.listitem_exhibitorcategory;
                break;
            case ACTIVITY:
                resourceId = R.layout.listitem_activity;
                break;
            case ACTIVITY_CATEGORY:
                resourceId = R.layout.listitem_activitycategory;
                break;
            case HEADER:
                resourceId = R.layout.listitem_header;
                break;
            case SHOW_MORE:
                resourceId = R.layout.listitem_moreitems;
                break;
            case NO_ITEMS:
                resourceId = R.layout.listitem_noitems;
                break;
        }
        return resourceId;
    }

    /**
     * Always the single instance made in the constructor, so a query set from outside shares state
     * with the constructor's own pass.
     */
    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Ordinals serve both as Android view types and as the showMoreOfType index given to the
     * constructor, so reordering constants changes both.
     */
    public enum ListViewTypes {
        EXHIBITOR, EXHIBITOR_CATEGORY, ACTIVITY, ACTIVITY_CATEGORY, HEADER, SHOW_MORE, NO_ITEMS, ALL_CATEGORIES;
    }

    /**
     * Android runs performFiltering on a worker thread and publishResults on the UI thread; both
     * read the adapter's copies and mode fields.
     */
    private class MassanFilter extends Filter {

        /**
         * Matches of the last non-empty query only; an empty query leaves it unchanged.
         */
        private ArrayList<Entity> searchResult = new ArrayList<Entity>();

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // An empty query hands back the type's copy itself rather than a new list. In
            // ALL_CATEGORIES mode no case matches, values stay null, and publishResults leaves the
            // adapter empty.
            if (constraint == null || constraint.length() == 0) {
                switch (mShowMoreOfType) {
                    case EXHIBITOR:
                        results.values = mOriginalExhibitors;
                        results.count = mOriginalExhibitors.size();
                        break;
                    case EXHIBITOR_CATEGORY:
                        results.values = mOriginalExhibitorCategories;
                        results.count = mOriginalExhibitorCategories.size();
                        break;
                    case ACTIVITY:
                        results.values = mOriginalFairActivities;
                        results.count = mOriginalFairActivities.size();
                        break;
                    case ACTIVITY_CATEGORY:
                        results.values = mOriginalFairActivityCategories;
                        results.count = mOriginalFairActivityCategories.size();
                        break;
                    default:
                        break;
                }
            } else {
                logger.debug("performFiltering() constraint = " + constraint);
                synchronized (mLock) {
                    // Lowercased once for every matcher; the same text is quoted into a
                    // word-boundary pattern so regex characters match literally, e.g. c++ matches
                    // only as a whole word.
                    String search = constraint.toString().toLowerCase();
                    ArrayList<Entity> filteredList = new ArrayList<Entity>();
                    String pattern = "\\b" + Pattern.quote(search) + "\\b";
                    Pattern compiledPattern = Pattern.compile(pattern);
                    switch (mShowMoreOfType) {
                        case EXHIBITOR:
                            filterExhibitors(search, filteredList, compiledPattern, false);
                            break;
                        case EXHIBITOR_CATEGORY:
                            filterExhibitorCategories(search, filteredList, false);
                            break;
                        case ACTIVITY:
                            filterFairActivities(search, filteredList, compiledPattern, false);
                            break;
                        case ACTIVITY_CATEGORY:
                            filterFairActivitiesCategory(search, filteredList, false);
                            break;
                        case ALL_CATEGORIES:
                            // Sub-category mode lists exhibitors only, uncapped and without a
                            // header.
                            if (mIsInSubCategoryMode) {
                                filterExhibitors(search, filteredList, compiledPattern, false);
                                break;
                            }
                            // This call order fixes section order on screen: exhibitor categories,
                            // activity categories, exhibitors, activities. Each section brings its
                            // own header and, when empty, one no-results row.
                            filterExhibitorCategories(search, filteredList, true);
                            filterFairActivitiesCategory(search, filteredList, true);
                            filterExhibitors(search, filteredList, compiledPattern, true);
                            filterFairActivities(search, filteredList, compiledPattern, true);
                            break;
                    }

                    results.values = filteredList;
                    results.count = filteredList.size();
                    // Read by the constructor in show-more mode; holds the last pass only.
                    searchResult.clear();
                    searchResult.addAll(filteredList);
                }
            }

            return results;
        }

        /**
         * Case-insensitive substring match on the name. With limit, once five are listed the next
         * match adds a show-more row and ends the scan; without limit every match is added. No
         * match adds a no-results row after the header.
         */
        private void filterFairActivitiesCategory(String search, ArrayList<Entity> filteredList, boolean limit) {
            if (limit)
                filteredList.add(mHeaders.get(ListViewTypes.ACTIVITY_CATEGORY));
            int filterCount = 0;
            for (FairActivityCategory fairActivityCategory : mOriginalFairActivityCategories) {
                // At the cap a non-matching category falls through to the check below, fails it
                // too, and the scan goes on.
                if (limit && (filterCount == AMOUNT_LIMIT)) {
                    if (fairActivityCategory.getName().toLowerCase().contains(search)) {
                        ShowMoreItem showMore = new ShowMoreItem(ListViewTypes.ACTIVITY_CATEGORY);
                        filteredList.add(showMore);
                        filterCount++;
                        break;
                    }
                }
                if (fairActivityCategory.getName().toLowerCase().contains(search)) {
                    filteredList.add(fairActivityCategory);
                    filterCount++;
                }
            }
            if (filterCount == 0)
                filteredList.add(new NoResultsItem());
        }

        /**
         * Same cap rule as the activity categories, but the category's own containsString decides
         * the match.
         */
        private void filterExhibitorCategories(String search, ArrayList<Entity> filteredList, boolean limit) {
            int filterCount = 0;
            if (limit)
                filteredList.add(mHeaders.get(ListViewTypes.EXHIBITOR_CATEGORY));
            for (ExhibitorCategory exhibitorCategory : mOriginalExhibitorCategories) {
                if (exhibitorCategory.containsString(search)) {
                    if (limit && (filterCount == AMOUNT_LIMIT)) {
                        ShowMoreItem showMore = new ShowMoreItem(ListViewTypes.EXHIBITOR_CATEGORY);
                        filteredList.add(showMore);
                        filterCount++;
                        break;
                    }
                    filteredList.add(exhibitorCategory);
                    filterCount++;
                }
            }
            if (filterCount == 0)
                filteredList.add(new NoResultsItem());
        }

        /**
         * An exhibitor matches through its own containsString, which also gets the word pattern
         * and the data manager, or else through its stand names; both paths count toward the same
         * cap of five.
         */
        private void filterExhibitors(String search, ArrayList<Entity> filteredList, Pattern compiledPattern, boolean limit) {
            if (limit)
                filteredList.add(mHeaders.get(ListViewTypes.EXHIBITOR));
            int filterCount = 0;
            for (Exhibitor exhibitor : mOriginalExhibitors) {
                if (exhibitor.containsString(search, compiledPattern, dataManager)) {
                    if (limit && (filterCount == AMOUNT_LIMIT)) {
                        ShowMoreItem showMore = new ShowMoreItem(ListViewTypes.EXHIBITOR);
                        filteredList.add(showMore);
                        filterCount++;
                        break;
                    }
                    filteredList.add(exhibitor);
                    filterCount++;
                } else {
                    // Exhibitors also match when the search names one of their stands
                    if (exhibitor.getStandIds().size() > 0) {
                        if (exhibitorInStands(search, exhibitor)) {
                            if (limit && (filterCount == AMOUNT_LIMIT)) {
                                ShowMoreItem showMore = new ShowMoreItem(ListViewTypes.EXHIBITOR);
                                filteredList.add(showMore);
                                filterCount++;
                                break;
                            }
                            filteredList.add(exhibitor);
                            filterCount++;
                        }
                    }
                }
            }
            if (filterCount == 0)
                filteredList.add(new NoResultsItem());
        }

        /**
         * Drops "Stand " and colons from each stand name and colons from the query, then
         * uppercases the query, so matching is case-sensitive on the stand side; query b1:05
         * becomes B105 and matches Stand B1:05. Unknown stand ids are skipped and no map means no
         * match.
         */
        private boolean exhibitorInStands(String search, Exhibitor exhibitor) {
            FairMap map = dataManager.getMap();
            if (map == null)
                return false;
            Stand stand;
            for (Integer standIdObject : exhibitor.getStandIds()) {
                int standId = standIdObject;
                stand = map.getStand(standId);
                if (stand == null)
                    continue;
                String tempStand = stand.getName();
                tempStand = tempStand.replace("Stand ", "");
                tempStand = tempStand.replace(":", "");
                String tempSearch = search.replace(":", "");
                if (tempStand.contains(tempSearch.toUpperCase()))
                    return true;
            }
            return false;
        }

        /**
         * Same cap rule as exhibitors, with a text match only; after the show-more row the scan
         * ends.
         */
        private void filterFairActivities(String search, ArrayList<Entity> filteredList, Pattern compiledPattern, boolean limit) {
            if (limit)
                filteredList.add(mHeaders.get(ListViewTypes.ACTIVITY));
            int filterCount = 0;
            for (FairActivity fairActivity : mOriginalFairActivities) {
                if (fairActivity.containsString(search, compiledPattern, dataManager)) {
                    if (limit && (filterCount == AMOUNT_LIMIT)) {
                        ShowMoreItem showMore = new ShowMoreItem(ListViewTypes.ACTIVITY);
                        filteredList.add(showMore);
                        break;
                    }
                    filteredList.add(fairActivity);
                    filterCount++;
                }
            }
            if (filterCount == 0)
                filteredList.add(new NoResultsItem());
        }

        /**
         * Replaces every adapter row with the published list, or just clears them when values are
         * null.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            synchronized (mLock) {
                ArrayList<Entity> entities = (ArrayList<Entity>) results.values;
                SearchAdapter.this.notifyDataSetChanged();
                SearchAdapter.this.clear();
                if (entities != null) {
                    for (Entity entity : entities) {
                        SearchAdapter.this.add(entity);
                    }
                }
            }

        }

        /**
         * Returns the live list, not a copy; its contents change on the next non-empty filter
         * pass.
         */
        public ArrayList<?> getSearchResult() {
            return searchResult;
        }
    }
}
