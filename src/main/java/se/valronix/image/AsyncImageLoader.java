/*
 * Runs ImageLoader downloads on background threads and reports the results through listener
 * callbacks. load handles one URL on a new thread. batchLoad works through a list in order on one
 * thread and adds batch-level progress, error and completion calls. Callbacks arrive on those
 * worker threads, not on the caller's thread.
 */
package se.valronix.image;

import android.util.Pair;

import com.google.inject.Inject;

import java.util.List;

import org.slf4j.Logger;

import se.valronix.guice.InjectLogger;

public class AsyncImageLoader {

	// ************************* INNER CLASSES *****************************************

	// ********************************************************************************
	// * INTERFACES
	// ********************************************************************************
	
	public interface IImageBatchLoaderListener {
		
		public void onImageBatchProgress(double progress);
		
		public void onImageBatchError(Throwable t);
		
		public void onImageBatchComplete();
	}

	// ********************************************************************************
	// * CLASS
	// ********************************************************************************
	
	// ***************************** FIELDS ************************************
	
	@Inject
	private ImageLoader loader;
	
	// ***************************** FIELDS [INJECTED] *************************

	@InjectLogger
	Logger logger;
	
	// ****************************** CONSTRUCTORS *****************************
	
	public AsyncImageLoader() {
		
	}
	
	// ********************************************************************************
	// * METHODS
	// ********************************************************************************
	
	public void load(final String url, final IImageLoaderListener listener) {
		// Starts a fresh thread on each call, so concurrent loads run in parallel with no limit;
		// any failure, including one thrown by onComplete, is routed to onError.
		new Thread() {
			public void run() {
				try {
					ImageLoader.ImageResponse response = loader.load(url);
					listener.onComplete(response);
				} catch(Throwable t) {
					listener.onError(t);
				}
			}
		}.start();
	}
	
	public void batchLoad(final List<Pair<String, IImageLoaderListener>> images, final IImageBatchLoaderListener completeListener) {
		new Thread() {
			public void run() {
				double progressCounter = 0.0;
				
				for(Pair<String, IImageLoaderListener> pair : images) {
					String url = pair.first;
					IImageLoaderListener listener = pair.second;
				
					logger.debug("batchLoad() "+url);
					
					try {
						ImageLoader.ImageResponse response = loader.load(url);
						
						// Progress is reported before the counter advances, and only for
						// successful loads: four successes give 0, 0.25, 0.5 and 0.75, never 1.0.
						// A failure reports an error and leaves the counter unchanged.
						completeListener.onImageBatchProgress(progressCounter / images.size());
						progressCounter++;
						
						listener.onComplete(response);
					} catch(Throwable t) {
						listener.onError(t);
						completeListener.onImageBatchError(t);
					}
				}
				
				logger.debug("batchLoad() DONE");
				
				// Reached after every item has been tried, even when some failed; an empty list
				// reaches it at once.
				completeListener.onImageBatchComplete();
			}
		}.start();
	}
}
