/*
 * Backs the async REST client with real HTTP calls by passing each doRequest to the injected
 * HttpRestClient on the base class's worker thread.
 */
package se.valronix.rest;

import com.google.inject.Inject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.NameValuePair;

public class AsyncHttpRestClient extends AbstractAsyncRestClient {

	// ****************************** FIELDS ***********************************

	@Inject protected HttpRestClient restClient;
	
	// **************************** PROTECTED METHODS **************************
	
	@Override
	protected RestResponse doRequest(IRestService service, String uri) throws SocketTimeoutException, FileNotFoundException, MalformedURLException, IOException, Exception {
		return restClient.request(service, uri);
	}
	
	@Override
	protected RestResponse doRequest(IRestService service, String uri, List<NameValuePair> parameters) throws SocketTimeoutException, FileNotFoundException, MalformedURLException, IOException, Exception {
		// HttpRestClient wraps its failures in RestError, so listeners of this client receive
		// onError(RestError) when a request fails.
		return restClient.request(service, uri, parameters);
	}
}
