/*
 * Maps the response body, a JSON array, into Page objects and delivers the list through
 * IPagesListener.onPages. A new ObjectMapper with unknown-property failures turned off is built
 * for each response. Exceptions while reading are logged, and the listener gets null instead. The
 * onError overloads pass errors straight through.
 */
package se.talviren.rest;

import java.util.ArrayList;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.talviren.data.IPagesListener;
import se.talviren.model.Page;
import se.valronix.rest.IRestListener;
import se.valronix.rest.RestError;
import se.valronix.rest.RestResponse;

public class GetPagesResponseHandler implements IRestListener {

	private static final Logger logger = LoggerFactory.getLogger(GetPagesResponseHandler.class);

	private IPagesListener listener;

	public GetPagesResponseHandler(IPagesListener listener) {
	    this.listener = listener;
    }

	@Override
	public void onComplete(RestResponse response) {
		logger.debug("onComplete() " + response);
		ObjectMapper mapper = new ObjectMapper();
		// Fields that Page does not declare are skipped, so extra properties do not fail the
		// parse.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		ArrayList<Page> pages = null;
		try {
			pages = mapper.readValue(response.getAsStream(), new TypeReference<ArrayList<Page>>() {
			});
		} catch (Exception e) {
			logger.error("onComplete()", e);
		}
		// pages is null here exactly when the read above threw.
		listener.onPages(pages);
	}

	@Override
	public void onError(Throwable t) {
		listener.onError(t);
	}

	@Override
	public void onError(RestError e) {
		listener.onError(e);
	}

}
