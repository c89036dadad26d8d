/*
 * Receives the loaded fair, or a failure of either kind.
 */
package se.talviren.data;

import se.talviren.model.Fair;
import se.valronix.rest.RestError;

public interface IFairListener {

   void onComplete(Fair fair);

   void onError(Throwable t);

   void onError(RestError error);

}
