/*
 * Performs one blocking HTTP request for a service and returns the body as a RestResponse stream.
 * It chooses POST, PUT, DELETE or GET from the service's method. Every failure leaves as a
 * RestError that carries the service, so callers deal with a single exception type.
 */
package se.valronix.rest;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.slf4j.Logger;

import se.valronix.guice.InjectLogger;
import se.valronix.rest.util.HttpException;
import se.valronix.rest.util.HttpUtil;

public class HttpRestClient {
	
	// ############## FIELDS ##################
	
	@InjectLogger
	Logger logger;
	
	// ############## PUBLIC METHODS ##########
	
	public RestResponse request(IRestService service, String uri) throws FileNotFoundException, MalformedURLException, IOException, Exception, SocketTimeoutException {
		logger.debug("request()");
		
		return request(service, uri, new ArrayList<NameValuePair>());
	}
	
	public RestResponse request(IRestService service, String uri, List<NameValuePair> parameters) throws FileNotFoundException, MalformedURLException, IOException, Exception, SocketTimeoutException {
		logger.debug("request()");
		
		try {
			RestResponse response;
			// The method comes from the service while the URL comes from the argument; a null
			// method makes the switch throw NullPointerException, which the final catch wraps.
			HttpUtil.Method method = service.getMethod();
			
			switch(method) {
				case POST:
					response = new RestResponse(HttpUtil.post(uri, parameters, null));
					break;
				case PUT:
					response = new RestResponse(HttpUtil.put(uri, parameters, null));
					break;
				case DELETE:
					response = new RestResponse(HttpUtil.delete(uri, parameters, null));
					break;
				default:
					logger.warn("request() unknown service request method "+method);
					// falls through to GET
				case GET:
					response = new RestResponse(HttpUtil.getAsStream(uri, parameters, null));
					break;
			}
			
			return response;
		} catch (RestError re) {
			// RestError is a RuntimeException, so without this clause the Throwable catch would
			// wrap it a second time.
			throw re;
		} catch (HttpException e) {
			// Keeps the HTTP status code but no cause, so RestError.toString shows no stack trace
			// for this case.
			throw new RestError(e.getMessage(), service, e.getStatusCode());
		} catch (SocketTimeoutException e) {
			// The SocketTimeout, UnsupportedEncoding and ClientProtocol clauses catch subclasses
			// of IOException and must stay above the IOException clause, or Java rejects them as
			// unreachable.
			throw new RestError(e, service);
		} catch (UnsupportedEncodingException e) {
			throw new RestError(e, service);
		} catch (ClientProtocolException e) {
			throw new RestError(e, service);
		} catch (JSONException e) {
			throw new RestError(e, service);
		} catch (IOException e) {
			throw new RestError(e, service);
		} catch(Throwable t) {
			throw new RestError(t, service);
		}
	}
}
