/*
 * Receives a decoded bitmap, or the failure that stopped it loading.
 */
package se.talviren.data;

import android.graphics.Bitmap;

public interface IImageListener {

   void onImage(Bitmap bitmap);

   void onImageError(Throwable t);

}
