/*
 * Receives the exhibitor list, or a REST error or a thrown failure instead.
 */
package se.talviren.data;

import java.util.List;

import se.talviren.model.Exhibitor;
import se.valronix.rest.RestError;

public interface IExhibitorsListener {

   void onError(RestError error);

   void onError(Throwable t);

   void onExhibitors(List<Exhibitor> exhibitors);

}
