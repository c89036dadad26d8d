/*
 * Reports progress as either an Android string resource id or a ready message.
 */
package se.talviren.data;

public interface IProgressListener {

   public void onProgress(int stringId);
   public void onProgress(String message);

}
