/*
 * Answers REST requests from files bundled in the app's assets instead of the network. The
 * service, its HTTP method and any parameters are ignored.
 */
package se.valronix.rest;

import android.content.Context;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.slf4j.Logger;

import se.valronix.guice.InjectLogger;

public class AsyncFileRestClient extends AbstractAsyncRestClient {

	// ****************************** FIELDS ***********************************
	
	@InjectLogger
	Logger logger;
	
	@Inject
	private Context context;
	
	// **************************** PROTECTED METHODS **************************
	
	@Override
	protected RestResponse doRequest(IRestService service, String uri) throws SocketTimeoutException, FileNotFoundException, MalformedURLException, IOException, Exception {
		logger.debug("doRequest() '"+uri+"'");
		
		// Drops the query string, so 'feed/items.json?page=2' becomes 'feed/items.json' and every
		// query maps to the same asset.
		int index = uri.indexOf("?");
		if(index != -1) {
			uri = uri.substring(0, index);
		}
		
		uri = uri.replace("/", File.separator);
		
		logger.debug("doRequest() '"+uri+"'");
		
		// A missing asset throws an IOException, which the base class reports through
		// onError(Throwable) rather than onError(RestError).
		return new RestResponse(context.getAssets().open(uri));
	}
	
	@Override
	protected RestResponse doRequest(IRestService service, String uri, List<NameValuePair> parameters) throws SocketTimeoutException, FileNotFoundException, MalformedURLException, IOException, Exception {
		return doRequest(service, uri);
	}
	
}
