/*
 * A GET service whose URL is the base URL followed directly by the fair id. A base starting with
 * "http" gets a JSON format query, and any other base gets a ".json" suffix.
 */
package se.talviren.rest;

import se.valronix.rest.IRestService;
import se.valronix.rest.util.HttpUtil;

public class GetFair implements IRestService {

	private int fairId;
	private String baseUrl;

	public GetFair(int fairId, String baseUrl) {
		this.fairId = fairId;
		this.baseUrl = baseUrl;
	}

	@Override
	public HttpUtil.Method getMethod() {
		return HttpUtil.Method.GET;
	}

	@Override
	public String getUrl() {
		// "https" also starts with "http". No '/' is inserted, so base "fairs/" with id 7 gives
		// "fairs/7.json".
		if (baseUrl.startsWith("http"))
			return baseUrl + fairId + "?format=json";
		return baseUrl + fairId + ".json";
	}
}
