/*
 * Reads one PageDetails object from the response body with Jackson, ignoring unknown fields, and
 * passes it to IPagesListener.onPageDetails. A parse exception is logged and the listener gets
 * null. Errors from the REST layer go unchanged to the listener's onError. The same listener type
 * also receives page lists from GetPagesResponseHandler.
 */
package se.talviren.rest;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.talviren.data.IPagesListener;
import se.talviren.model.PageDetails;
import se.valronix.rest.IRestListener;
import se.valronix.rest.RestError;
import se.valronix.rest.RestResponse;

public class GetPageDetailsResponseHandler implements IRestListener {
	
	private static final Logger logger = LoggerFactory.getLogger(GetPagesResponseHandler.class);

	private IPagesListener listener;

	public GetPageDetailsResponseHandler(IPagesListener listener) {
	    this.listener = listener;
    }

	@Override
	public void onComplete(RestResponse response) {
		logger.debug("onComplete() " + response);
		
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// This stays null unless readValue returns normally.
		PageDetails pageDetails = null;
		try {
			pageDetails = mapper.readValue(response.getAsStream(), PageDetails.class);
		} catch (Exception e) {
			logger.error("onComplete()", e);
		}
		// The listener is called even after a failed parse, with null.
		listener.onPageDetails(pageDetails);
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
