/*
 * Receives the loaded fair map, or a failure of either kind.
 */
package se.talviren.data;

import se.talviren.model.FairMap;
import se.valronix.rest.RestError;

public interface IMapListener {

   void onComplete(FairMap map);

   void onError(Throwable t);

   void onError(RestError error);
}
