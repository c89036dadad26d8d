/*
 * Loads bitmaps from app assets or through an IFileHandler. Each loader sets decode options and
 * hands the stream to sampleBitMap, which keeps doubling the sample size until decoding succeeds.
 * The asset "Map.png" starts at half resolution with 16-bit pixels. getBitmapOptions reads only
 * image bounds and decodes no pixels.
 */
package se.valronix.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.valronix.file.IFileHandler;

public class ImageUtils {

	private static final Logger logger = LoggerFactory
			.getLogger(ImageUtils.class);

	public static Bitmap getBitmapFromAssets(AssetManager assetManager,
			String url) {
		logger.debug("getBitmapFromAsset() " + url);
		Bitmap result=null;
		if (url != null && url.length() != 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// Sample size 2 halves width and height, e.g. 2048x2048 decodes to 1024x1024, and
			// RGB_565 uses 2 bytes per pixel.
			if (url.equals("Map.png")) {
				options.inSampleSize = 2;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
			}

			try {
				InputStream is = assetManager.open(url);
				
				result= sampleBitMap(url, is, options);
				is.close();

			} catch (IOException e) {
				logger.error("getBitmapFromAsset() " + url + " not found. "
						+ e.getMessage());
			} catch (OutOfMemoryError e) {
				logger.error("getBitmapFromAsset() " + url + " OutOfMemory. "
						+ e.getMessage());
			}
		}
		return result;

	}

	public static Bitmap getBitmapFromApplicationFolder(String url,
			IFileHandler fileHandler) {
		logger.debug("getBitmapFromApplicationFolder() " + url);
		Bitmap result=null;
		if (url != null && url.length() != 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			if (url.equals("Map.png")) {
				options.inSampleSize = 2;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
			}
			// Requests a garbage collection before decoding, which the runtime may ignore.
			System.gc();

			try {
				// BufferedInputStream supports mark and reset, which sampleBitMap needs in order
				// to retry decoding.
				InputStream is = new BufferedInputStream(fileHandler.getFileAsStream(url));

				result=sampleBitMap(url, is, options);
				is.close();

			} catch (Exception e) {
				logger.error("getBitmapFromApplicationFolder() " + url + "  "
						+ e.getMessage());
			}

		}
		return result;

	}

	// Retries decoding with a doubled sample size until a bitmap is produced. Each try reads the
	// stream again from the mark set here, so the stream must support mark and reset.
	private static Bitmap sampleBitMap(String url, InputStream is,
			BitmapFactory.Options options) {
		Bitmap result = null;
		try {
			is.mark(Integer.MAX_VALUE);
			result = BitmapFactory.decodeStream(is, null, options);

		} catch (Exception e) {

			Log.d("getBitmapFromApplicationFolder()", "failed " + url + ", "
					+ e.getMessage());
			Log.d("getBitmapFromApplicationFolder()", "sampleSize "
					+ options.inSampleSize);
		} catch (OutOfMemoryError e) {

			Log.d("getBitmapFromApplicationFolder()",
					"failed OutOfMemoryError sampleSize " + url + ", "
							+ options.inSampleSize);
			Log.d("getBitmapFromApplicationFolder()",
					"failed OutOfMemoryError" + e.getMessage());
		}

		// Doubling from 1 runs 1, 2, 4 … 2^30, then overflows to a negative value, which ends the
		// recursion with null.
		if (options.inSampleSize < 1) {
			return null;
		}

		if (result == null) {
			// Each retry halves the decoded width and height again.
			options.inSampleSize *= 2;
			try {
				// Fails when the mark is no longer valid, ending the retries with null.
				is.reset();
			} catch (IOException e) {
				return null;
			}
			return sampleBitMap(url, is, options);
		}
		return result;
	}

	/**
	 * inJustDecodeBounds fills only outWidth, outHeight and outMimeType without allocating pixels.
	 * The file handler is tried first if the file exists, otherwise the assets. An IOException is
	 * printed and the options are returned without bounds.
	 */
	public static BitmapFactory.Options getBitmapOptions(String name,
			IFileHandler fileHandler, AssetManager assetManager) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		if (fileHandler.exists(name)) {
			try {
				BitmapFactory.decodeFileDescriptor(
						fileHandler.getFileDescriptor(name), null, options);
			} catch (IOException e) {

				e.printStackTrace();
			}

		} else {
			try {
				InputStream is = assetManager.open(name);

				BitmapFactory.decodeStream(is, null, options);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return options;

	}

}
