/*
 * Receives one image load's response or its failure.
 */
package se.valronix.image;

public interface IImageLoaderListener {
	
	void onComplete(ImageLoader.ImageResponse response);
	
	void onError(Throwable t);

}
