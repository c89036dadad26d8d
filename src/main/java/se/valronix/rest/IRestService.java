/*
 * Describes an endpoint by its HTTP method and its URL.
 */
package se.valronix.rest;

import se.valronix.rest.util.HttpUtil;

public interface IRestService {
	
	public HttpUtil.Method getMethod();
	
	public String getUrl();
}
