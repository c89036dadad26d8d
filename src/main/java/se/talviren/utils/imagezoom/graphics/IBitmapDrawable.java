/*
 * Lets a drawable expose the Bitmap it draws.
 */
package se.talviren.utils.imagezoom.graphics;

import android.graphics.Bitmap;

public interface IBitmapDrawable
{
	Bitmap getBitmap ();
}
