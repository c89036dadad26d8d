/*
 * Callback-based REST requests in three forms. The first takes one service with an optional URI
 * and parameters. The second takes one service over a list of URI and parameter items. The third
 * takes a list of services, each with its own listener, plus one listener for the whole run.
 */
package se.valronix.rest;

import android.util.Pair;

import java.util.List;

import org.apache.http.NameValuePair;

import se.valronix.rest.util.ForEach;

public interface IAsyncRestClient {
	
	public void request(IRestService service, String uri, IRestListener listener);
	
	public void request(IRestService service, IRestListener listener);
	
	public void request(IRestService service, String uri, List<NameValuePair> parameters, IRestListener listener);
	
	public void request(IRestService service, List<ForEach> items, IRestListener listener);

	public void request(List<Pair<IRestService, IRestListener>> items, IRestListener listener);
}
