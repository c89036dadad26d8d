/*
 * Maps the response body, a JSON array, to Exhibitor objects with a fresh Jackson mapper and gives
 * the list to the IExhibitorsListener. Properties unknown to Exhibitor are ignored. On a parse or
 * stream exception the error is only logged, and onExhibitors receives null. Errors reported by
 * the REST layer go to the listener's matching onError.
 */
package se.talviren.rest;

import java.util.ArrayList;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.talviren.data.IExhibitorsListener;
import se.talviren.model.Exhibitor;
import se.valronix.rest.IRestListener;
import se.valronix.rest.RestError;
import se.valronix.rest.RestResponse;

public class GetExhibitorsResponseHandler implements IRestListener {

	private static final Logger logger = LoggerFactory.getLogger(GetExhibitorsResponseHandler.class);

	private IExhibitorsListener listener;

	public GetExhibitorsResponseHandler(IExhibitorsListener listener) {
	    this.listener = listener;
    }

	@Override
	public void onComplete(RestResponse response) {
		logger.debug("onComplete() " + response);
		ObjectMapper mapper = new ObjectMapper();
		// This keeps extra server-side fields from turning an otherwise valid response into a
		// failure.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		ArrayList<Exhibitor> exhibitors = null;
		try {
			exhibitors = mapper.readValue(response.getAsStream(), new TypeReference<ArrayList<Exhibitor>>() {
			});
		} catch (Exception e) {
			logger.error("onComplete()", e);
		}
		// This is always called after the try block, with null when parsing failed.
		listener.onExhibitors(exhibitors);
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
