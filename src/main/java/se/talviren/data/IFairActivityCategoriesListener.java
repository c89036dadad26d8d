/*
 * Receives the fair activity category list, or a thrown failure or a REST error instead.
 */
package se.talviren.data;

import java.util.List;

import se.talviren.model.FairActivityCategory;
import se.valronix.rest.RestError;

public interface IFairActivityCategoriesListener {

   void onActivityCategories(List<FairActivityCategory> categories);

   void onError(Throwable t);

   void onError(RestError error);
}
