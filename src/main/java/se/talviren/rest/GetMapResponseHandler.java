/*
 * Deserializes one FairMap object from the response stream and passes it to the IMapListener's
 * onComplete. Properties that FairMap lacks are ignored. A failed parse is logged and reported as
 * onComplete(null), not as an error. Both onError overloads forward to the listener.
 */
package se.talviren.rest;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.talviren.data.IMapListener;
import se.talviren.model.FairMap;
import se.valronix.rest.IRestListener;
import se.valronix.rest.RestError;
import se.valronix.rest.RestResponse;

public class GetMapResponseHandler implements IRestListener {

	private static final Logger logger = LoggerFactory.getLogger(GetMapResponseHandler.class);

	private IMapListener listener;

	public GetMapResponseHandler(IMapListener listener) {
	    this.listener = listener;
    }
	
	@Override
	public void onComplete(RestResponse response) {
		logger.debug("onComplete() " + response);
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		FairMap map = null;
		try {
			map = mapper.readValue(response.getAsStream(), FairMap.class);
		} catch (Exception e) {
			// The exception is not passed on; map stays null.
			logger.error("onComplete()", e);
		}
		// This is called on both paths, so callers of IMapListener must check for null.
		listener.onComplete(map);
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
