/*
 * Runs the shared update flow over HTTP using AsyncHttpRestClient. The base URL comes from the
 * apiurl string resource with the language filled in. Each completed update touches the
 * TIMEOFLASTDATAUPDATE file. The file's modification time decides shouldUpdateNow by comparison
 * with MassanParams.UPDATEINTERVAL, and its existence decides hasUpdatedAtLeastOnce. reset deletes
 * the file, so the next check asks for an update again.
 */
package se.talviren.data;

import com.google.inject.Inject;

import java.util.Date;

import org.slf4j.Logger;

import se.talviren.MassanParams;
import se.talviren.fair83.R;
import se.valronix.file.IFileHandler;
import se.valronix.guice.InjectLogger;
import se.valronix.rest.AsyncHttpRestClient;
import se.valronix.rest.RestError;
import se.valronix.rest.RestResponse;

public class RemoteUpdateManager extends UpdateManager {

   private static final String BASEURL = "http://files.example/sm/Service.svc/fairs/";
   protected static final String UPDATETIMESTAMPFILE = "TIMEOFLASTDATAUPDATE";

   @Inject private IFileHandler fileHandler;
   @InjectLogger
   Logger logger;

   @Inject
   public RemoteUpdateManager(AsyncHttpRestClient restClient) {
      super(restClient);
   }

   @Override
   protected String getBaseURL() {
      String url = context.getResources().getString(R.string.apiurl);
      // String.replace swaps every literal occurrence of "lang" in the resource URL, not just the
      // first.
      return url.replace("lang", getLanguage());
   }

   // Override to put timestamp file
   @Override
   public void onComplete(RestResponse response) {
      logger.debug("onComplete() " + response);
      // Touching the timestamp file before the base class handles the response starts a new update
      // interval.
      fileHandler.createEmptyFile(UPDATETIMESTAMPFILE);
      super.onComplete(response);
   }

   @Override
   public void onError(Throwable t) {
      logger.debug("onError()");
      super.onError(t);
   }

   @Override
   public void onError(RestError e) {
      logger.debug("onError()");
      super.onError(e);
   }

   private Date getTimeOfLastUpdate() {
      return fileHandler.getFileModifiedDate(UPDATETIMESTAMPFILE);
   }

   private void resetTimeOfLastUpdate() {
      fileHandler.createEmptyFile(UPDATETIMESTAMPFILE);
   }

   @Override
   public boolean shouldUpdateNow() {

      boolean shouldUpdateNow = false;

      Date timeOfLastUpdate = getTimeOfLastUpdate();

      long currentTimeMillis = System.currentTimeMillis();
      // The difference in milliseconds is checked against UPDATEINTERVAL. For example, a last
      // update two hours ago gives 7,200,000, and an update is due only if that exceeds the
      // interval. A missing file forces an update whatever the difference.
      long timeDifference = timeOfLastUpdate == null ? 0 : currentTimeMillis - timeOfLastUpdate.getTime();
      boolean updateIntervalPassed = timeDifference > MassanParams.UPDATEINTERVAL;

      if (timeOfLastUpdate == null || updateIntervalPassed) {
         shouldUpdateNow = true;
      }
      return shouldUpdateNow;
   }

   @Override
   public boolean hasLoadedLocalData() {
      // We don't use this kind of update manager to load local data
      return false;
   }

   @Override
   public boolean hasUpdatedAtLeastOnce() {
      boolean b = false;
      try {
         // If the existence check throws, the method reports that no update has happened.
         b = fileHandler.exists(UPDATETIMESTAMPFILE);
      } catch (Exception e) {
         // Could not check but no harm done
      }
      return b;
   }

   @Override
   public void reset() {
        try {
            // Without the file, shouldUpdateNow returns true and hasUpdatedAtLeastOnce returns
            // false until the next completed update.
            fileHandler.delete(UPDATETIMESTAMPFILE);
        } catch (Exception e) {
        }
   }
}
