/*
 * Handles the reply to an exhibitor-category request by mapping the JSON array in the body to
 * ExhibitorCategory objects. The result goes to
 * IExhibitorCategoriesListener.onExhibitorCategories. If reading or mapping throws, the exception
 * is logged and the listener gets null, so a malformed body and a failed call are reported
 * differently. The two onError overloads forward without change.
 */
package se.talviren.rest;

import java.util.ArrayList;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.talviren.data.IExhibitorCategoriesListener;
import se.talviren.model.ExhibitorCategory;
import se.valronix.rest.IRestListener;
import se.valronix.rest.RestError;
import se.valronix.rest.RestResponse;

public class GetExhibitorCategoriesResponseHandler implements IRestListener {

	private static final Logger logger = LoggerFactory.getLogger(GetExhibitorCategoriesResponseHandler.class);

	private IExhibitorCategoriesListener listener;

	public GetExhibitorCategoriesResponseHandler(IExhibitorCategoriesListener listener) {
	    this.listener = listener;
    }

	@Override
	public void onComplete(RestResponse response) {
		logger.debug("onComplete() " + response);
		ObjectMapper mapper = new ObjectMapper();
		// Unknown JSON fields are skipped rather than failing the parse, so a server that adds
		// fields still yields a list.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		ArrayList<ExhibitorCategory> categories = null;
		try {
			categories = mapper.readValue(response.getAsStream(),
	                new TypeReference<ArrayList<ExhibitorCategory>>() {
	                });
		} catch (Exception e) {
			// The exception is swallowed here; the call below still runs.
			logger.error("onComplete()", e);
		}
		// categories is null if parsing failed; otherwise it holds one element per JSON array
		// entry.
		listener.onExhibitorCategories(categories);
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
