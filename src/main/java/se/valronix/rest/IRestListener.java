/*
 * Receives a request's response or its failure, with a separate overload for RestError.
 */
package se.valronix.rest;

public interface IRestListener {
	
	public void onComplete(RestResponse response);

	public void onError(RestError re);

	public void onError(Throwable t);
}
