/*
 * Defines the central data access surface the app works through. It covers reads of the fair, its
 * resources, exhibitors, exhibitor and activity categories, activities, the map and info pages. It
 * also covers favorites for exhibitors and activities, the time of the user's last visit, and
 * cache clearing. Loading and updating are driven through the update and progress listener types
 * of this package, with separate calls for default data, a full update, a server update and
 * resetting each update manager.
 */
package se.talviren.data;

import java.util.Date;
import java.util.List;
import java.util.Set;

import se.talviren.IProgressManager;
import se.talviren.model.Exhibitor;
import se.talviren.model.ExhibitorCategory;
import se.talviren.model.Fair;
import se.talviren.model.FairActivity;
import se.talviren.model.FairActivityCategory;
import se.talviren.model.FairMap;
import se.talviren.model.Page;
import se.talviren.model.PageDetails;
import se.talviren.model.Resources;

public interface IDataManager {

   public Fair getFair();
   public Resources getResources();
   public List<ExhibitorCategory> getExhibitorCategories();
   public ExhibitorCategory getExhibitorCategory(int categoryId);
   public Exhibitor getExhibitor(int exhibitorId);
   public List<Exhibitor> getExhibitors();
   public List<FairActivity> getActivities();
   /**
    * When ignoreEmpty is set, the intent is that categories without activities may be left out.
    */
   public List<FairActivityCategory> getActivityCategories(boolean ignoreEmpty);
   public FairActivity getFairActivity(int activityId);
   public FairActivityCategory getActivityCategory(int categoryId);
   public FairMap getMap();
   List<Exhibitor> getExhibitors(ExhibitorCategory exhibitorCategory);
   List<Exhibitor> getExhibitorsWithoutCategory();

   Page getPage(String pageId);
   List<Page> getPages();

   public boolean isExternalLocation();

   public List<Exhibitor> getExhibitorFavorites();
   public Set<Exhibitor> getAllChildrenExhibitors(ExhibitorCategory exhibitorCategory);
   public List<ExhibitorCategory> getExhibitorCategoriesExceptRoot();

   public void databaseHasBeenUpgraded();

   public boolean hasUpdatedAtLeastOnce();
   public void clearAllCachedData();
   public void clearCachedData();
   public void setFairID(int fairID);
   public PageDetails getPageDetails(Page page);
   public void addFavorite(Exhibitor exhibitor);
   public void removeFavorite(Exhibitor exhibitor);
   public boolean isFavorite(Exhibitor exhibitor);
   public List<ExhibitorCategory> getAllExhibitorCategories();
   public boolean isFavorite(FairActivity fairActivity);
   public void addFavorite(FairActivity fairActivity);
   public void removeFavorite(FairActivity fairActivity);
   /**
    * Loads the bundled default data for the given fair and reports through the update and progress
    * listeners.
    */
   public void loadDefaultData(int fairID, IUpdateListener updateListener, IProgressListener progressListener);
   public boolean isInNeedOfUpdate();
   public List<FairActivity> getActivityFavorites();
   Date getTimeOfLastVisit();
   void setTimeOfLastVisit(Date date);
   List<FairActivity> getActivities(FairActivityCategory fairActivityCategory);
   /**
    * Narrows the category's activities to the given date.
    */
   List<FairActivity> getActivities(FairActivityCategory category, Date date);
   /**
    * Also takes a clear-cache flag and a progress manager; IUpdateManager.update receives a force
    * flag of its own.
    */
   public void updateData(int fairID, IUpdateListener updateListener, IProgressListener progressListener, boolean clearCacheImmediately, IProgressManager progressManager);

   /**
    * Asks for fresh data from the server for the given fair, reporting through the same listener
    * types as updateData.
    */
   public void requestUpdateFromServer(int fairID, IUpdateListener updateListener, IProgressListener progressListener, IProgressManager progressManager);

    /**
     * Paired with resetRemoteUpdateManager so the local and remote update paths can be reset
     * independently.
     */
    void resetUpdateManager();

    void resetRemoteUpdateManager();

    public boolean hasLoadedLocalData();

    /**
     * Reads the fair straight from the database by id, as opposed to getFair, which takes no id.
     */
    public Fair getFairFromDB(int fairId);
}
