/*
 * Gives a response body as a stream, a reader or a string.
 */
package se.valronix.rest;

import java.io.InputStream;
import java.io.Reader;

public interface IRestResponse {
	
	public Reader getAsReader();
	
	public InputStream getAsStream();
	
	public String getAsString();
}
