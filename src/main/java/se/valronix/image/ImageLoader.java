/*
 * Opens an HTTP stream for an image URL and wraps it in an ImageResponse. The caller then decodes
 * the response as a Bitmap or reads its raw bytes, and closes it afterwards. Nothing is decoded
 * inside load itself.
 */
package se.valronix.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.ClientProtocolException;
import org.slf4j.Logger;

import se.valronix.guice.InjectLogger;
import se.valronix.rest.util.HttpUtil;
import se.valronix.utils.StreamUtils;

public class ImageLoader {

	// ************************* INNER CLASSES *****************************************

	// ********************************************************************************
	// * CLASS
	// ********************************************************************************
	
	public static class ImageResponse {
		
		private InputStream stream;
		
		public ImageResponse(InputStream stream) {
			this.stream = stream;
		}
		
		/**
		 * Consumes the stream, so call it at most once per response and don't mix it with
		 * getAsStream reads; BitmapFactory returns null when the data can't be decoded.
		 */
		public Bitmap getAsBitmap() {
			return BitmapFactory.decodeStream(stream);
		}
		
		public InputStream getAsStream() {
			return stream;
		}
		
		/**
		 * Errors on close are ignored; afterwards the stream is null, so a second dispose throws
		 * NullPointerException.
		 */
		public void dispose() {
			try {
				stream.close();
			} catch (IOException e) {
				
			}
			stream = null;
		}
	}
	
	// ***************************** FIELDS [INJECTED] *************************

	@InjectLogger
	Logger logger;
	
	// ****************************** CONSTRUCTORS *****************************
	
	public ImageLoader() {
		
	}
	
	// ********************************************************************************
	// * METHODS
	// ********************************************************************************
	
	public ImageResponse load(final String url) throws ClientProtocolException, IOException {
		logger.debug("load() "+url);
		
		InputStream is = HttpUtil.getAsStream(url, null);
		
		logger.debug("load() decoding bitmap from "+url);
		
		return new ImageResponse(new StreamUtils.FlushedInputStream(is));
	}
	
	
}
