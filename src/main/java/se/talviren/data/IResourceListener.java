/*
 * Receives the loaded resources, or a failure of either kind.
 */
package se.talviren.data;

import se.talviren.model.Resources;
import se.valronix.rest.RestError;

public interface IResourceListener {

   void onComplete(Resources resources);

   void onError(Throwable t);

   void onError(RestError error);
}
