/*
 * Receives the exhibitor category list, or a REST error or a thrown failure instead.
 */
package se.talviren.data;

import java.util.List;

import se.talviren.model.ExhibitorCategory;
import se.valronix.rest.RestError;

public interface IExhibitorCategoriesListener {

   void onError(RestError error);

   void onError(Throwable t);

   void onExhibitorCategories(List<ExhibitorCategory> categories);

}
