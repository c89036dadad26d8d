/*
 * Receives either the page list or one page's details, or a REST error or a thrown failure.
 */
package se.talviren.data;

import java.util.List;

import se.talviren.model.Page;
import se.talviren.model.PageDetails;
import se.valronix.rest.RestError;

public interface IPagesListener {

   void onError(RestError error);

   void onError(Throwable t);

   void onPageDetails(PageDetails pageDetails);

   void onPages(List<Page> pages);

}
