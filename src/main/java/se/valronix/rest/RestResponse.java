/*
 * Holds a response body built from either a stream or a string and converts between the two only
 * when asked, caching the string once it has been read.
 */
package se.valronix.rest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestResponse implements IRestResponse {

	// ****************************** STATIC ***********************************
	
	private static final Logger logger = LoggerFactory.getLogger(RestResponse.class);
	
	// ****************************** FIELDS ***********************************
	
	private InputStream responseStream;
	
	private String responseString;
	
	// ****************************** CONSTRUCTORS *****************************
	
	public RestResponse(InputStream responseStream) {
		this.responseStream = responseStream;
	}
	
	public RestResponse(String responseString) {
		this.responseString = responseString;
	}
	
	// ****************************** PUBLIC METHODS ***************************
	
	@Override
	public InputStream getAsStream() {
		if(responseStream == null) {
			// Reached only for responses built from a string; getBytes uses the platform default
			// charset.
			responseStream = new ByteArrayInputStream(responseString.getBytes());
		}
		return responseStream;
	}
	
	@Override
	public Reader getAsReader() {
		return new InputStreamReader(getAsStream());
	}
	
	@Override
	public String getAsString() {
		if(responseString == null) {
	        // Reads the stream to its end and drops line breaks, so the lines a and b become 'ab'.
	        // The stream is left open and exhausted for any later getAsStream call. A read error
	        // is logged, and the text read so far is kept and cached.
	        BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));
	        StringBuffer buffer = new StringBuffer();
	        
	        String str;
	        try {
				while((str = reader.readLine()) != null) {
				    buffer.append(str);
				}
			} catch (IOException e) {
				logger.error("getAsString() Problem reading response", e);
			}
			responseString = buffer.toString();
		}
        return responseString;
	}
	
}
