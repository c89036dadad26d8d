/*
 * Reads a JSON array from the response stream into FairActivityCategory objects and passes the
 * list to an IFairActivityCategoriesListener. Parsing ignores properties that the model does not
 * declare. Any exception while reading or mapping is logged and swallowed, and
 * onActivityCategories then gets null instead of an error callback. Transport and REST errors go
 * unchanged to the listener's onError.
 */
package se.talviren.rest;

import java.util.ArrayList;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.talviren.data.IFairActivityCategoriesListener;
import se.talviren.model.FairActivityCategory;
import se.valronix.rest.IRestListener;
import se.valronix.rest.RestError;
import se.valronix.rest.RestResponse;

public class GetActivityCategoriesResponseHandler implements IRestListener {

	private static final Logger logger = LoggerFactory.getLogger(GetActivityCategoriesResponseHandler.class);

	private IFairActivityCategoriesListener listener;

	public GetActivityCategoriesResponseHandler(IFairActivityCategoriesListener listener) {
	    this.listener = listener;
    }

	@Override
	public void onComplete(RestResponse response) {
		// Logs the response through its toString before parsing.
		logger.debug("onComplete() " + response);
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		ArrayList<FairActivityCategory> categories = null;
		try {
			categories = mapper.readValue(response.getAsStream(),
	                new TypeReference<ArrayList<FairActivityCategory>>() {
	                });
		} catch (Exception e) {
			// The exception is not passed on; categories stays null.
			logger.error("onComplete()", e);
		}
		// This is reached on both paths, so the listener sees null for a bad body and a list,
		// possibly empty, otherwise.
		listener.onActivityCategories(categories);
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
