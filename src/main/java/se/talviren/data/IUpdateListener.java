/*
 * Reports the end, progress text or failure of a whole data update.
 */
package se.talviren.data;

public interface IUpdateListener {

   void onUpdateComplete();
   void onProgress(String message);
   void onUpdateError(Throwable error);
}
