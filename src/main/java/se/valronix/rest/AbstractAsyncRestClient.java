/*
 * Turns the blocking doRequest that subclasses supply into callback-style requests, each run on a
 * new thread. The single-request overloads all end up in the four-argument one. The list forms run
 * several doRequest calls in order on one thread and stop at the first failure. Listeners are
 * called on that worker thread.
 */
package se.valronix.rest;

import android.util.Pair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import se.valronix.rest.util.ForEach;

public abstract class AbstractAsyncRestClient implements IAsyncRestClient {

	// ****************************** PUBLIC METHODS ***************************
	
	@Override
	public void request(IRestService service, String uri, IRestListener listener) {
		// An empty list rather than null is passed, so subclasses always receive a list.
		request(service, uri, new ArrayList<NameValuePair>(), listener);
	}
	
	@Override
	public void request(IRestService service, IRestListener listener) {
		request(service, service.getUrl(), new ArrayList<NameValuePair>(), listener);
	}
	
	@Override
	public void request(final IRestService service, final String uri, final List<NameValuePair> parameters, final IRestListener listener) {
		new Thread() {
			@Override
			public void run() {
				// RestError is caught first so that the listener's onError(RestError) overload
				// runs; anything else, including an exception thrown by onComplete, goes to
				// onError(Throwable).
				try {
					RestResponse response = doRequest(service, uri, parameters);
					listener.onComplete(response);	
				} catch(RestError re) {
					listener.onError(re);
				} catch(Throwable t) {
					listener.onError(t);
				}
			}
		}.start();
	}
	
	@Override
	public void request(final IRestService service, final List<ForEach> items, final IRestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Runs in order. The first failure stops the rest, responses are closed unread,
					// and onComplete gets null.
					for(ForEach fe : items) {
						doRequest(service, fe.getUri(), fe.getParameters()).getAsStream().close();
					}
					listener.onComplete(null);
				} catch(RestError re) {
					listener.onError(re);
				} catch(Throwable t) {
					listener.onError(t);
				}
			}
		}.start();
	}
	
	@Override
	public void request(final List<Pair<IRestService, IRestListener>> services, final IRestListener listener) {
		// An empty list completes at once on the caller's thread, and no worker thread is started.
		if(services.isEmpty()) {
			listener.onComplete(null);
		} else {
			new Thread() {
				@Override
				public void run() {
					try {
						for(Pair<IRestService, IRestListener> servicePair : services) {
							IRestService service = servicePair.first;
							IRestListener serviceListener = servicePair.second;
							// Uses the parameterless doRequest, so each service is called at its
							// own URL with no parameters. Each service's own listener gets its
							// response, and the batch listener gets onComplete(null) only after
							// all of them succeed. When a request fails, the failing service's own
							// listener is not called.
							RestResponse response = doRequest(service, service.getUrl());
							serviceListener.onComplete(response);
						}
						listener.onComplete(null);
					} catch(RestError re) {
						listener.onError(re);
					} catch(Throwable t) {
						listener.onError(t);
					}
				}
			}.start();
		}
	}
	
	// **************************** ABSTRACT PROTECTED **************************
	
	protected abstract RestResponse doRequest(IRestService service, String uri) throws SocketTimeoutException, FileNotFoundException, MalformedURLException, IOException, Exception;
	
	protected abstract RestResponse doRequest(IRestService service, String uri, List<NameValuePair> parameters) throws SocketTimeoutException, FileNotFoundException, MalformedURLException, IOException, Exception;
	
}
