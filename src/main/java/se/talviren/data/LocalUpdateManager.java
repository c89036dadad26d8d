/*
 * Runs the shared update flow against bundled JSON files read through AsyncFileRestClient instead
 * of the network. Each completed load creates the empty LOCALUPDATEDONE flag file.
 * hasLoadedLocalData checks that file, and reset and removeLocalUpdateFlag delete it. This manager
 * always asks to update and never counts as having updated.
 */
package se.talviren.data;

import com.google.inject.Inject;

import java.io.File;

import org.slf4j.Logger;

import se.valronix.file.IFileHandler;
import se.valronix.guice.InjectLogger;
import se.valronix.rest.AsyncFileRestClient;
import se.valronix.rest.RestResponse;

public class LocalUpdateManager extends UpdateManager {

   @Inject private IFileHandler fileHandler;
   @InjectLogger
   Logger logger;

   public static final String LOCALUPDATEDONEFILE = "LOCALUPDATEDONE";
   public static final String BASEURL = "json";

   @Inject
   public LocalUpdateManager(AsyncFileRestClient restClient) {
      super(restClient);
   }

   @Override
   protected String getBaseURL() {
      // With language code "sv" and a "/" separator, this gives "json/sv_", to which the request
      // path is appended.
      return BASEURL + File.separator + getLanguage() + "_";
   }

   // Override to mark that the local data has been loaded
   @Override
   public void onComplete(RestResponse response) {
      // The flag file is created before the base class handles the response.
      fileHandler.createEmptyFile(LOCALUPDATEDONEFILE);
      super.onComplete(response);
   }

   public void removeLocalUpdateFlag() {
      try {
         // A failed delete is ignored, leaving the flag as it was.
         fileHandler.delete(LOCALUPDATEDONEFILE);
      } catch (Exception e) {
      }
   }

   @Override
   public boolean hasLoadedLocalData() {
      boolean b = false;
      try {
         // If the check throws, the data counts as not loaded and the failure is logged.
         b = fileHandler.exists(LOCALUPDATEDONEFILE);
      } catch (Exception e) {
         logger.warn("Unable to check for done file", e);
      }
      return b;
   }

   @Override
   public boolean shouldUpdateNow() {
      // Always true, so the local manager never skips a run.
      return true;
   }

   @Override
   public boolean hasUpdatedAtLeastOnce() {
      return false;
   }

   @Override
   public void reset() {
      try {
         fileHandler.delete(LOCALUPDATEDONEFILE);
      } catch (Exception e) {
      }
   }
}
