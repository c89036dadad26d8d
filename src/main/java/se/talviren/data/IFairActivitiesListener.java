/*
 * Receives the fair activity list, or a thrown failure or a REST error instead.
 */
package se.talviren.data;

import java.util.List;

import se.talviren.model.FairActivity;
import se.valronix.rest.RestError;

public interface IFairActivitiesListener {

   void onActivities(List<FairActivity> activities);

   void onError(Throwable t);

   void onError(RestError error);

}
