/*
 * Declares the persistence layer behind the data manager. It stores and reads fairs, categories,
 * exhibitors, activities, the map, resources, pages with their details, the visitor, and exhibitor
 * and activity favorites. Bulk persist calls report through an IProgressListener and hand back a
 * list, and whole tables can be emptied per entity class.
 */
package se.talviren.data;

import java.util.Collection;
import java.util.List;

import se.talviren.model.ActivityFavorite;
import se.talviren.model.Entity;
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

public interface IDatabaseHelper {

   public void persist(Fair fair);
   public List<ExhibitorCategory> getExhibitorCategories();
   public Fair getFair(int id);
   public List<FairActivityCategory> getActivityCategories();

   public ExhibitorCategory getExhibitorCategory(int exhibitorCategoryId);

   public List<Exhibitor> getExhibitors();
   public List<FairActivity> getActivities();
   /**
    * Generic single-entity store whose boolean result reports the outcome, alongside the typed
    * persist(Fair) above.
    */
   public boolean persist(Entity entity);
   /**
    * Each bulk persist takes the new list plus a progress listener and returns a list of the same
    * element type.
    */
   public List<Exhibitor> persistExhibitors(List<Exhibitor> newExhibitors, IProgressListener progressListener);
   public List<ExhibitorCategory> persistExhibitorCategories(List<ExhibitorCategory> exhibitorCategories, IProgressListener progressListener);
   public List<FairActivity> persistActivities(List<FairActivity> activities, IProgressListener progressListener);
   public List<FairActivityCategory> persistActivityCategories(List<FairActivityCategory> activityCategories, IProgressListener progressListener);
   public FairMap getMap(int mapId);
   /**
    * Stores a whole collection using the class token, since the element type is not available at
    * runtime.
    */
   public <T> boolean persist(Collection<T> collection, Class<T> clazz);
   public Resources getResources();
   public List<Page> getPages();
   public PageDetails getPageDetails(Page page);
   /**
    * Page details and their links are deleted separately from the page row itself.
    */
   public void deleteLinksForPage(PageDetails pageDetails);
   public void deletePage(Page page);
   public Visitor getVisitor();
   public void persistVisitor(Visitor visitor);
   public void addFavorite(Exhibitor exhibitor);
   public List<ExhibitorFavorite> getExhibitorFavorites();
   public void removeFavorite(Exhibitor exhibitor);
   public void addFavorite(FairActivity fairActivity);
   public List<ActivityFavorite> getActivityFavorites();
   public void removeFavorite(FairActivity fairActivity);
   /**
    * Empties the table mapped to the given entity class, for example when cached data is cleared.
    */
   public void clearTable(Class<? extends Entity> clazz);
}
