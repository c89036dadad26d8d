/*
 * Keeps one shared in-memory cache of fair data (fair, map, resources, pages, exhibitors,
 * activities, their category trees and favourites) and fills each part lazily from the database
 * helper the first time a getter needs it. Updates run the other way: updateData either loads
 * bundled local data, asks the server, or finishes at once, and the chosen update manager calls
 * back into this object's listener methods with each kind of data. Each callback stores the data,
 * reports progress and, when clearCacheImmediately is set, drops and reloads that part of the
 * cache. fairId, the progress listener and the progress manager are shared between the update
 * calls and the callbacks, so they must be set before an update starts.
 */
package se.talviren.data;

import android.util.SparseArray;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

import se.talviren.IProgressManager;
import se.talviren.fair83.R;
import se.talviren.model.ActivityFavorite;
import se.talviren.model.Exhibitor;
import se.talviren.model.ExhibitorCategory;
import se.talviren.model.ExhibitorFavorite;
import se.talviren.model.Fair;
import se.talviren.model.FairActivity;
import se.talviren.model.FairActivityCategory;
import se.talviren.model.FairMap;
import se.talviren.model.Page;
import se.talviren.model.PageDetails;
import se.talviren.model.Resources;
import se.talviren.model.Visitor;
import se.valronix.guice.InjectLogger;
import se.valronix.rest.RestError;

@Singleton
public class DataManager implements IDataManager, IFairListener, IResourceListener, IExhibitorCategoriesListener, IExhibitorsListener, IFairActivitiesListener, IFairActivityCategoriesListener, IMapListener, IPagesListener {

    @Inject private IDatabaseHelper databaseHelper;
    @InjectLogger Logger logger;

    /**
     * Two update managers told apart by name: the local one loads data shipped with the app and
     * the remote one fetches from the server; both report back through this object's callbacks.
     */
    @Inject @Named("local") private IUpdateManager localUpdateManager;
    @Inject @Named("remote") private IUpdateManager remoteUpdateManager;

    /**
     * Set only by updateData; the storing callbacks advance it, most of them twice (before and
     * after storing), so it must be non-null before any update runs.
     */
    private IProgressManager mProgressManager;
    private int mTotalNumberOfUpdates;

    private Fair fair;
    private FairMap map;
    private Resources resources;
    private List<Exhibitor> exhibitors;
    private List<ExhibitorCategory> exhibitorCategories;
    private List<FairActivity> activities;
    private List<FairActivityCategory> activityCategories;
    private List<Exhibitor> exhibitorFavorites;
    private List<FairActivity> activityFavorites;
    private List<Page> pages;
    /**
     * Details keyed by Page, so a lookup must pass a page that matches one from getPages under
     * Page's equals and hashCode; pages whose details the database lacks have no entry.
     */
    private Hashtable<Page, PageDetails> pageDetails;
    private HashMap<String, HashMap<String, List<Integer>>> mExhibitorDescriptionSearchIndex;
    /**
     * Flat index by id over the whole category tree, nested children included, so a category at
     * any depth can be found without walking the tree; rebuilt on every category load.
     */
    private final SparseArray<ExhibitorCategory> exhibitorCategoryMap = new SparseArray<ExhibitorCategory>();
    private final SparseArray<FairActivityCategory> activityCategoryMap = new SparseArray<FairActivityCategory>();
    private Visitor mVisitor;

    /**
     * Used by the fair and map loaders and stamped onto stored maps; set by updateData or
     * setFairID.
     */
    private int fairId;
    private IProgressListener progressListener;
    /**
     * When true, each storing callback drops its cached part and reloads it from the database
     * right after storing; when false the old cached values stay until a clear method is called.
     */
    private boolean clearCacheImmediately;

    @Override
    public Fair getFair() {
        // Loads only while the cached fair is null, so changing fairId later has no effect until
        // the cache is cleared; a null result is queried again on the next call.
        createFairFromDB();
        return fair;
    }

    @Override
    public FairMap getMap() {
        createMapFromDB();
        return map;
    }

    @Override
    public Resources getResources() {
        createResourcesFromDB();
        return resources;
    }

    @Override
    public List<Exhibitor> getExhibitors(ExhibitorCategory category) {
        // Filters the full cached list by direct membership only; exhibitors of child categories
        // are not included here, see getAllChildrenExhibitors for the subtree.
        logger.debug("getExhibitors() " + category);
        List<Exhibitor> exhibitors = getExhibitors();
        List<Exhibitor> matches = new ArrayList<Exhibitor>();
        for (Exhibitor exhibitor : exhibitors) {
            if (exhibitor.belongsToCategory(category)) {
                matches.add(exhibitor);
            }
        }
        return matches;
    }

    @Override
    public List<Exhibitor> getExhibitors() {
        logger.debug("getExhibitors()");
        createExhibitorsFromDB();
        return exhibitors;
    }

    @Override
    public List<Exhibitor> getExhibitorsWithoutCategory() {
        logger.debug("getExhibitorsWithoutCategory()");
        List<Exhibitor> matches = new ArrayList<Exhibitor>();
        for (Exhibitor exhibitor : getExhibitors()) {
            if (!exhibitor.hasCategories()) {
                matches.add(exhibitor);
            }
        }
        return matches;
    }

    /**
     * Linear scan of the cached list returning the first exhibitor with the id, or null when none
     * matches.
     */
    @Override
    public Exhibitor getExhibitor(int id) {
        logger.debug("getExhibitor(int id)");
        Exhibitor returnExhibitor = null;
        List<Exhibitor> exhibitorsList = getExhibitors();
        for (Exhibitor exhibitor : exhibitorsList) {
            if (exhibitor.getId() == id) {
                logger.debug("getExhibitor( id found" + id);
                returnExhibitor = exhibitor;
                break;
            }
        }
        if (returnExhibitor != null) {
            logger.debug("getExhibitor( name: " + returnExhibitor.getName());
            logger.debug("getExhibitor( category size: " + returnExhibitor.getCategoryIds().size());
        }
        return returnExhibitor;
    }

    @Override
    public FairActivity getFairActivity(int id) {
        for (FairActivity activity : getActivities()) {
            if (activity.getId() == id) {
                return activity;
            }
        }
        return null;
    }

    @Override
    public List<FairActivity> getActivities() {
        createActivitiesFromDB();
        return activities;
    }

    @Override
    public List<FairActivity> getActivities(FairActivityCategory category, Date date) {
        logger.debug("getActivities() {}", date);
        List<FairActivity> matches = new ArrayList<FairActivity>();
        for (FairActivity activity : getActivities()) {
            // Only activities that are activated and not deleted are returned, while
            // getActivities() with no arguments returns every row including deleted ones.
            if (activity.getCategoryId() == category.getId() && activity.isActivityOnDate(date) && activity.isActivated()
                && !activity.isDeleted()) {
                matches.add(activity);
            }
        }
        mTotalNumberOfUpdates = matches.size();
        return matches;
    }

    @Override
    public List<FairActivity> getActivities(FairActivityCategory category) {
        List<FairActivity> matches = new ArrayList<FairActivity>();
        for (FairActivity activity : getActivities()) {
            if (activity.getCategoryId() == category.getId() && activity.isActivated() && !activity.isDeleted()) {
                matches.add(activity);
            }
        }
        return matches;
    }

    /**
     * Rebuilds the whole table from the current page list with one database lookup per page; an
     * empty table counts as not loaded, so it is rebuilt on every call while no page has details.
     */
    private void createPageDetailsFromDB() {
        if (pageDetails == null || pageDetails.isEmpty()) {
            pageDetails = new Hashtable<Page, PageDetails>();
            for (Page page : getPages()) {
                PageDetails details = databaseHelper.getPageDetails(page);
                if (details != null) {
                    pageDetails.put(page, details);
                }
            }
        }
    }

    private void createFairFromDB() {
        if (fair == null) {
            fair = databaseHelper.getFair(fairId);
        }
    }

    private void createMapFromDB() {
        if (map == null) {
            map = databaseHelper.getMap(fairId);
        }
    }

    private void createResourcesFromDB() {
        if (resources == null) {
            resources = databaseHelper.getResources();
        }
    }

    /**
     * An empty list is treated like an unloaded one, which lets the clear methods empty a list in
     * place and have the next getter reload it; it also means an empty table is queried again on
     * every call.
     */
    private void createPagesFromDB() {
        if (pages == null || pages.isEmpty()) {
            pages = databaseHelper.getPages();
        }
    }

    private void createActivitiesFromDB() {
        if (activities == null || activities.isEmpty()) {
            activities = databaseHelper.getActivities();
        }
    }

    private void createExhibitorCategoriesFromDB() {
        if (exhibitorCategories == null || exhibitorCategories.isEmpty()) {
            exhibitorCategories = databaseHelper.getExhibitorCategories();
            // The id index is rebuilt only together with the list, so it always matches the
            // categories just loaded.
            buildExhibitorCategoryMap(exhibitorCategories);
        }
    }

    private void createActivityCategoriesFromDB() {
        if (activityCategories == null || activityCategories.isEmpty()) {
            activityCategories = databaseHelper.getActivityCategories();
            buildActivityCategoryMap(activityCategories);
        }

    }

    private void buildExhibitorCategoryMap(List<ExhibitorCategory> categories) {
        // Cleared first so ids from an earlier load do not stay in the index.
        exhibitorCategoryMap.clear();
        addExhibitorCategoriesToCategoryMap(categories);
    }

    /**
     * Depth-first walk that adds each category and then its children; if two categories share an
     * id the one visited later replaces the earlier entry.
     */
    private void addExhibitorCategoriesToCategoryMap(Collection<ExhibitorCategory> categories) {
        if (categories != null) {
            for (ExhibitorCategory category : categories) {
                exhibitorCategoryMap.put(category.getId(), category);
                addExhibitorCategoriesToCategoryMap(category.getChildCategories());
            }
        }
    }

    private void buildActivityCategoryMap(List<FairActivityCategory> categories) {
        activityCategoryMap.clear();
        addActivityCategoriesToCategoryMap(categories);
    }

    /**
     * Same recursive walk as for exhibitor categories, filling the activity index.
     */
    private void addActivityCategoriesToCategoryMap(Collection<FairActivityCategory> categories) {
        if (categories != null) {
            for (FairActivityCategory category : categories) {
                activityCategoryMap.put(category.getId(), category);
                addActivityCategoriesToCategoryMap(category.getChildCategories());
            }
        }
    }

    @Override
    public List<ExhibitorCategory> getExhibitorCategories() {
        createExhibitorCategoriesFromDB();
        return exhibitorCategories;
    }

    @Override
    public List<ExhibitorCategory> getExhibitorCategoriesExceptRoot() {
        // Works on the cached list itself, not a copy. Example: a single root R with children A
        // and B becomes [A, B]; a single root with no children, or two or more top-level
        // categories, is returned unchanged.
        List<ExhibitorCategory> categories = getExhibitorCategories();
        if (categories.size() > 0 && categories.size() == 1 && categories.get(0).hasChildCategories()) {
            categories.addAll(categories.get(0).getChildCategories());
            categories.remove(0);
        }
        return categories;
    }

    @Override
    public boolean isExternalLocation() {
        // Stops at the first exhibitor that has an external location; false for an empty list.
        boolean isExternalLocations = false;
        List<Exhibitor> exhibitors = getExhibitors();
        for (Exhibitor exhibitor : exhibitors) {
            if (exhibitor.hasExternalLocation()) {
                isExternalLocations = true;
                break;
            }
        }
        return isExternalLocations;
    }

    @Override
    public ExhibitorCategory getExhibitorCategory(int id) {
        createExhibitorCategoriesFromDB();
        return exhibitorCategoryMap.get(id);
    }

    @Override
    public List<FairActivityCategory> getActivityCategories(boolean ignoreEmpty) {
        createActivityCategoriesFromDB();
        List<FairActivityCategory> categories = new ArrayList<FairActivityCategory>();
        // Filters top-level categories only. Example with ignoreEmpty true and counts 3 and 0:
        // only the first is kept; with ignoreEmpty false both are kept. A negative count is
        // dropped in both cases.
        for (FairActivityCategory category : activityCategories) {
            int count = category.getNumberOfActivities();
            if (count > 0 || (count == 0 && !ignoreEmpty)) {
                categories.add(category);
            }
        }
        // When exactly one category is left, its children are appended after it; the parent is
        // removed only when it has more than one child. Example: a root with children A and B
        // gives [A, B], a root with only A gives [root, A].
        if (categories.size() == 1) {
            categories.addAll(categories.get(0).getChildCategories());
            if (categories.get(0).getChildCategories().size() > 1) {
                categories.remove(0);
            }
        }

        return categories;
    }

    @Override
    public FairActivityCategory getActivityCategory(int id) {
        createActivityCategoriesFromDB();
        return activityCategoryMap.get(id);
    }

    @Override
    public Fair getFairFromDB(int fairId) {
        return databaseHelper.getFair(fairId);
    }

    @Override
    public boolean hasLoadedLocalData() {
        // Both conditions must hold: the local manager reports its data as loaded and the database
        // really holds a fair row for the current fairId.
        return localUpdateManager.hasLoadedLocalData() && databaseHelper.getFair(fairId) != null;
    }

    @Override
    public void loadDefaultData(int fairId, IUpdateListener listener, IProgressListener progressListener) {
        logger.debug("loadDefaultData() " + listener);
        this.progressListener = progressListener;
        localUpdateManager.update(fairId, listener, progressListener, mProgressManager, this, this, this, this, this, this, this, this,
            true);
    }

    @Override
    public boolean hasUpdatedAtLeastOnce() {
        return remoteUpdateManager.hasUpdatedAtLeastOnce();
    }

    @Override
    public boolean isInNeedOfUpdate() {
        return remoteUpdateManager.shouldUpdateNow();
    }

    @Override
    public void updateData(int fairId, IUpdateListener listener, IProgressListener progressListener, boolean clearCacheImmediately,
        IProgressManager progressManager) {
        // Shared state is stored before choosing a path because the update managers call back into
        // this object and the callbacks read these fields.
        mProgressManager = progressManager;
        logger.debug("updateData()");
        this.fairId = fairId;
        this.clearCacheImmediately = clearCacheImmediately;
        // Three outcomes: no local data yet loads the bundled data, stale data asks the server,
        // otherwise the listener is told at once that the update is done.
        if (!hasLoadedLocalData()) {
            loadDefaultData(fairId, listener, progressListener);
        } else if (isInNeedOfUpdate()) {
            requestUpdateFromServer(fairId, listener, progressListener, progressManager);
        } else {
            listener.onUpdateComplete();
        }
    }

    @Override
    public void requestUpdateFromServer(int fairId, IUpdateListener listener, IProgressListener progressListener,
        IProgressManager progressManager) {
        logger.debug("requestUpdateFromServer()");
        this.progressListener = progressListener;
        // Same call shape as the local load, differing only in the final flag, which is false here
        // and true for the local load.
        remoteUpdateManager.update(fairId, listener, progressListener, progressManager, this, this, this, this, this, this, this, this, false);
    }

    @Override
    public void onComplete(Resources res) {
        logger.debug("onComplete() res = " + res);
        // Unlike most of the other storing callbacks, this one does not advance the progress
        // manager.
        progressListener.onProgress(R.string.progress_storingresources);
        res.persist(databaseHelper);
        if (clearCacheImmediately) {
            resources = null;
            createResourcesFromDB();
        }
    }

    @Override
    public void onComplete(Fair fair) {
        mProgressManager.increaseProgress();
        logger.debug("onComplete() fair = " + fair);
        progressListener.onProgress(R.string.progress_storingfair);
        databaseHelper.persist(fair);
        fair.persist(databaseHelper);
        if (clearCacheImmediately) {
            this.fair = null;
            createFairFromDB();
        }
        mProgressManager.increaseProgress();
    }

    @Override
    public void onComplete(FairMap map) {
        mProgressManager.increaseProgress();
        logger.debug("onComplete() map = " + map);
        logger.debug("my progress: complete");
        progressListener.onProgress(R.string.progress_storingmap);
        // The incoming map is stamped with the current fairId before storing, so the map loader,
        // which queries by fairId, finds it.
        map.setId(fairId);
        map.persist(databaseHelper);
        if (clearCacheImmediately) {
            this.map = null;
            createMapFromDB();
        }
        mProgressManager.increaseProgress();
    }

    @Override
    public void onPages(List<Page> pages) {
        mProgressManager.increaseProgress();
        logger.debug("onPages() pages = " + pages);
        logger.debug("my progress: " + appendProgress());
        progressListener.onProgress(R.string.progress_storingpages);
        // delete old pages
        List<Page> existingPages = getPages();
        // Removes stored pages whose key is absent from the incoming list. Example: stored keys a
        // and b, incoming b and c, so a is deleted and b and c are then persisted.
        for (Page existingPage : existingPages) {
            boolean deletePage = true;
            for (Page page : pages) {
                if (existingPage.getKey().equals(page.getKey())) {
                    deletePage = false;
                    break;
                }
            }
            if (deletePage) {
                databaseHelper.deletePage(existingPage);
            }
        }
        databaseHelper.persist(pages, Page.class);
        if (clearCacheImmediately) {
            this.pages.clear();
            createPagesFromDB();
        }
        mProgressManager.increaseProgress();
    }

    private int mProgressCounter;

    /**
     * Post-increments, so successive calls return " (0)", " (1)" and so on; the counter is never
     * reset, so it keeps counting across updates.
     */
    private String appendProgress() {
        return " (" + mProgressCounter++ + ")";
    }

    @Override
    public void onPageDetails(PageDetails pageDetails) {
        logger.debug("onPageDetails() pageDetails = " + pageDetails);
        logger.debug("my progress: " + appendProgress());
        // Reports the page title itself rather than a string resource, so progress shows which
        // page is being stored.
        progressListener.onProgress(pageDetails.getTitle());
        pageDetails.persist(databaseHelper);
        if (clearCacheImmediately) {
            // With the clear flag set, every single detail record causes a full rebuild of the
            // details table for all pages.
            this.pageDetails = null;
            createPageDetailsFromDB();
        }
    }

    @Override
    public void onExhibitorCategories(List<ExhibitorCategory> exhibitorCategories) {
        mProgressManager.increaseProgress();
        logger.debug("onExhibitorCategories() exhibitorCategories = " + exhibitorCategories);
        logger.debug("my progress: " + appendProgress());
        progressListener.onProgress(R.string.progress_storingexhibitors);
        // The progress listener is passed down so storing can report its own progress.
        databaseHelper.persistExhibitorCategories(exhibitorCategories, progressListener);
        if (clearCacheImmediately) {
            this.exhibitorCategories = null;
            createExhibitorCategoriesFromDB();
        }
        mProgressManager.increaseProgress();
    }

    @Override
    public void onExhibitors(List<Exhibitor> exhibitors) {
        mProgressManager.increaseProgress();
        logger.debug("onExhibitors() exhibitors = " + exhibitors);
        logger.debug("my progress: " + appendProgress());
        progressListener.onProgress(R.string.progress_storingexhibitors);
        databaseHelper.persistExhibitors(exhibitors, progressListener);
        if (clearCacheImmediately) {
            this.exhibitors = null;
            createExhibitorsFromDB();
        }
        mProgressManager.increaseProgress();
    }

    @Override
    public void onActivityCategories(List<FairActivityCategory> categories) {
        mProgressManager.increaseProgress();
        logger.debug("onActivityCategories() categories = " + categories);
        logger.debug("my progress: " + appendProgress());
        databaseHelper.persistActivityCategories(categories, progressListener);
        if (clearCacheImmediately) {
            this.activityCategories = null;
            createActivityCategoriesFromDB();
        }
        mProgressManager.increaseProgress();
    }

    @Override
    public void onActivities(List<FairActivity> activities) {
        mProgressManager.increaseProgress();
        logger.debug("onActivities() activities = " + activities);
        logger.debug("Activities, my progress: " + appendProgress());
        databaseHelper.persistActivities(activities, progressListener);
        if (clearCacheImmediately) {
            this.activities = null;
            createActivitiesFromDB();
        }
        mProgressManager.increaseProgress();
    }

    /**
     * Each part is cleared and then reloaded. Lists are emptied in place rather than set to null,
     * which relies on the loaders treating an empty list as unloaded, and a caller still holding
     * an earlier returned list sees it emptied. Favourites come last because they resolve stored
     * ids against the exhibitor and activity lists loaded just before.
     */
    @Override
    public void clearCachedData() {
        fair = null;
        createFairFromDB();
        resources = null;
        createResourcesFromDB();
        map = null;
        createMapFromDB();
        if (pages != null) {
            pages.clear();
        }
        createPagesFromDB();
        if (pageDetails != null) {
            pageDetails.clear();
        }
        createPageDetailsFromDB();
        if (exhibitors != null) {
            exhibitors.clear();
        }
        createExhibitorsFromDB();
        if (exhibitorCategories != null) {
            exhibitorCategories.clear();
        }
        createExhibitorCategoriesFromDB();
        if (activityCategories != null) {
            activityCategories.clear();
        }
        createActivityCategoriesFromDB();
        if (activities != null) {
            activities.clear();
        }
        createActivitiesFromDB();
        if (activityFavorites != null) {
            activityFavorites.clear();
        }
        createActivityFavoritesFromDB();
        if (exhibitorFavorites != null) {
            exhibitorFavorites.clear();
        }
        createExhibitorFavoritesFromDB();
    }

    @Override
    public void clearAllCachedData() {
        fair = null;
        resources = null;
        map = null;
        if (pages != null) {
            pages.clear();
        }
        if (pageDetails != null) {
            pageDetails.clear();
        }
        if (exhibitors != null) {
            exhibitors.clear();
        }
        if (exhibitorCategories != null) {
            exhibitorCategories.clear();
        }
        if (activityFavorites != null) {
            activityFavorites.clear();
        }
        if (activities != null) {
            activities.clear();
        }
        if (exhibitorFavorites != null) {
            exhibitorFavorites.clear();
        }
        if (activityCategories != null) {
            activityCategories.clear();
        }
    }

    @Override
    public List<ExhibitorCategory> getAllExhibitorCategories() {
        List<ExhibitorCategory> allExhibitorCategories = new ArrayList<ExhibitorCategory>();
        for (ExhibitorCategory exhibitorCategory : getExhibitorCategories()) {
            allExhibitorCategories.addAll(getAllChildrenCategories(exhibitorCategory));
        }
        return allExhibitorCategories;
    }

    private List<ExhibitorCategory> getAllChildrenCategories(ExhibitorCategory exhibitorCategory) {
        List<ExhibitorCategory> subCategories = new ArrayList<ExhibitorCategory>();
        subCategories.add(exhibitorCategory);
        if (exhibitorCategory.hasChildCategories()) {
            for (ExhibitorCategory category : exhibitorCategory.getChildCategories()) {
                subCategories.addAll(getAllChildrenCategories(category));
            }
        }
        return subCategories;
    }

    @Override
    public Set<Exhibitor> getAllChildrenExhibitors(ExhibitorCategory exhibitorCategory) {
        // Collected into a set so an exhibitor listed under several categories of the subtree
        // appears once; this depends on Exhibitor's equals and hashCode.
        Set<Exhibitor> exhibitors = new HashSet<Exhibitor>();
        exhibitors.addAll(getExhibitors(exhibitorCategory));
        if (exhibitorCategory.hasChildCategories()) {
            for (ExhibitorCategory category : exhibitorCategory.getChildCategories()) {
                exhibitors.addAll(getAllChildrenExhibitors(category));
            }
        }
        return exhibitors;
    }

    /**
     * Errors are only logged here; nothing in this method tells the update listener.
     */
    @Override
    public void onError(Throwable t) {
        logger.error("onError()", t);
    }

    @Override
    public void onError(RestError e) {
        logger.error("onError()", e);
    }

    private void createExhibitorFavoritesFromDB() {
        if (exhibitorFavorites == null || exhibitorFavorites.isEmpty()) {
            exhibitorFavorites = new ArrayList<Exhibitor>();
            List<ExhibitorFavorite> favorites = databaseHelper.getExhibitorFavorites();
            // Each stored favourite is resolved by id against the exhibitor list, so an id without
            // a matching exhibitor adds null to the list.
            for (ExhibitorFavorite favorite : favorites) {
                exhibitorFavorites.add(getExhibitor(favorite.getExhibitorId()));
            }
        }
    }

    private void createActivityFavoritesFromDB() {
        if (activityFavorites == null || activityFavorites.isEmpty()) {
            activityFavorites = new ArrayList<FairActivity>();
            List<ActivityFavorite> favorites = databaseHelper.getActivityFavorites();
            for (ActivityFavorite favorite : favorites) {
                // Resolved by id through getFairActivity, which returns null when no activity
                // matches, so such an entry becomes null in the list.
                activityFavorites.add(getFairActivity(favorite.getActivityId()));
            }
        }

    }

    private void createExhibitorsFromDB() {
        if (exhibitors == null || exhibitors.isEmpty()) {
            exhibitors = databaseHelper.getExhibitors();
            logger.debug("createExhibitorsFromDB() " + exhibitors.size());
        }
    }

    private void createDescriptionSearchIndex() {
        if (mExhibitorDescriptionSearchIndex == null) {
        }
    }

    @Override
    public boolean isFavorite(Exhibitor exhibitor) {
        createExhibitorFavoritesFromDB();
        return exhibitorFavorites.contains(exhibitor);
    }

    @Override
    public void addFavorite(Exhibitor exhibitor) {
        logger.debug("addFavorite() " + exhibitor);
        // Loaded first so the stored favourites are in the list before the new one is appended;
        // the database and the cached list are both updated.
        createExhibitorFavoritesFromDB();
        databaseHelper.addFavorite(exhibitor);
        exhibitorFavorites.add(exhibitor);
    }

    @Override
    public void removeFavorite(Exhibitor exhibitor) {
        logger.debug("removeFavorite() " + exhibitor);
        createExhibitorFavoritesFromDB();
        databaseHelper.removeFavorite(exhibitor);
        exhibitorFavorites.remove(exhibitor);
    }

    @Override
    public boolean isFavorite(FairActivity fairActivity) {
        createActivityFavoritesFromDB();
        return activityFavorites.contains(fairActivity);
    }

    @Override
    public void addFavorite(FairActivity fairActivity) {
        logger.debug("addFavorite() " + fairActivity);
        // Same ordering as for exhibitors: load the cached favourites, write to the database, then
        // update the list.
        createActivityFavoritesFromDB();
        databaseHelper.addFavorite(fairActivity);
        activityFavorites.add(fairActivity);
    }

    @Override
    public void removeFavorite(FairActivity fairActivity) {
        logger.debug("removeFavorite() " + fairActivity);
        createActivityFavoritesFromDB();
        databaseHelper.removeFavorite(fairActivity);
        activityFavorites.remove(fairActivity);
    }

    @Override
    public List<Exhibitor> getExhibitorFavorites() {
        createExhibitorFavoritesFromDB();
        return exhibitorFavorites;
    }

    @Override
    public List<FairActivity> getActivityFavorites() {
        createActivityFavoritesFromDB();
        return activityFavorites;
    }

    @Override
    public List<Page> getPages() {
        createPagesFromDB();
        return pages;
    }

    @Override
    public Page getPage(String id) {
        for (Page page : getPages()) {
            // Compares the page id with equals, so a null id matches nothing and gives null.
            if (page.getId().equals(id)) {
                return page;
            }
        }
        return null;
    }

    @Override
    public PageDetails getPageDetails(Page page) {
        createPageDetailsFromDB();
        return pageDetails.get(page);
    }

    @Override
    public void databaseHasBeenUpgraded() {
        // Both managers are reset, so the next updateData finds no local data and starts again
        // from the bundled data.
        localUpdateManager.reset();
        remoteUpdateManager.reset();
    }

    @Override
    public void resetUpdateManager() {
        remoteUpdateManager.reset();
        localUpdateManager.reset();
    }

    @Override
    public void resetRemoteUpdateManager() {
        remoteUpdateManager.reset();
    }

    @Override
    public void setFairID(int fairId) {
        this.fairId = fairId;
    }

    @Override
    public Date getTimeOfLastVisit() {
        if (mVisitor == null) {
            // The visitor record is read once and kept, so later reads and writes use the same
            // object.
            mVisitor = databaseHelper.getVisitor();
        }
        return mVisitor.getTimeForVisit();
    }

    @Override
    public void setTimeOfLastVisit(Date timeOfLastVisit) {
        if (mVisitor == null) {
            mVisitor = databaseHelper.getVisitor();
        }
        mVisitor.setTimeForVisit(timeOfLastVisit);
        // Written to the database straight away, so the time survives even if the cache is
        // cleared.
        databaseHelper.persistVisitor(mVisitor);
    }
}
