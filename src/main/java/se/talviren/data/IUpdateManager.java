/*
 * Abstracts one source of fair data updates: whether to update now, whether an update or local
 * load has happened, and a reset. update takes one listener per data kind, together with the
 * overall update and progress listeners and a force flag.
 */
package se.talviren.data;

import se.talviren.IProgressManager;

public interface IUpdateManager {

   boolean shouldUpdateNow();

   public boolean hasUpdatedAtLeastOnce();

   public boolean hasLoadedLocalData();

   public void reset();

   /**
    * Each kind of fetched data goes to its own listener, while the update and progress listeners
    * report on the run as a whole.
    */
   void update(int fairID, IUpdateListener updateListener, IProgressListener progressListener, IProgressManager progressManager, IFairListener fairListener, IResourceListener resourceListener, IExhibitorCategoriesListener exhibitorCategoriesListener, IExhibitorsListener exhibitorsListener, IFairActivityCategoriesListener fairActivityCategoriesListener, IFairActivitiesListener fairActivitiesListener, IMapListener mapListener, IPagesListener pagesListener, boolean force);
}
