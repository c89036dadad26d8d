/*
 * GET service for one Page, built on the page's own URI rather than a Connection. The URL adds a
 * JSON format query, and toString shows the URI for logging.
 */
package se.talviren.rest;

import se.talviren.model.Page;
import se.valronix.rest.IRestService;
import se.valronix.rest.util.HttpUtil;

public class GetPageDetails implements IRestService {

	protected Page page;

	public GetPageDetails(Page page) {
		this.page = page;
	}

	@Override
	public HttpUtil.Method getMethod() {
		return HttpUtil.Method.GET;
	}

	@Override
	public String getUrl() {
		// A null page makes this throw NullPointerException.
		return page.getUri() + "?format=json";
	}

	@Override
	public String toString() {
		return "Service " + page.getUri();
	}
}
