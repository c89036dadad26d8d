/*
 * Deserializes a single Resources object from the response stream and reports it through
 * IResourceListener.onComplete. JSON properties unknown to Resources are ignored. If parsing
 * throws, the exception is logged and onComplete gets null, so an empty or broken body looks the
 * same to the listener. Both error callbacks forward unchanged.
 */
package se.talviren.rest;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.talviren.data.IResourceListener;
import se.talviren.model.Resources;
import se.valronix.rest.IRestListener;
import se.valronix.rest.RestError;
import se.valronix.rest.RestResponse;

public class GetResourcesResponseHandler implements IRestListener {

	private static final Logger logger = LoggerFactory.getLogger(GetResourcesResponseHandler.class);

	private IResourceListener listener;

	public GetResourcesResponseHandler(IResourceListener listener) {
	    this.listener = listener;
    }
	
	@Override
	public void onComplete(RestResponse response) {
		logger.debug("onComplete() " + response);
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		Resources resources = null;
		try {
			resources = mapper.readValue(response.getAsStream(), Resources.class);
		} catch (Exception e) {
			// The exception stops here; the listener is still called below.
			logger.error("onComplete()", e);
		}
		// resources is null if readValue failed, so the listener must handle null.
		listener.onComplete(resources);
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
