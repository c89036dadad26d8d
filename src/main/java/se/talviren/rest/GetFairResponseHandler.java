/*
 * Maps the response body to a single Fair and links each of its Language objects back to that fair
 * before handing it to the IFairListener. Unknown JSON properties are ignored. Failures while
 * parsing or linking are logged rather than passed on. Error callbacks forward unchanged.
 */
package se.talviren.rest;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.talviren.data.IFairListener;
import se.talviren.model.Fair;
import se.talviren.model.Language;
import se.valronix.rest.IRestListener;
import se.valronix.rest.RestError;
import se.valronix.rest.RestResponse;

public class GetFairResponseHandler implements IRestListener{
	
	private static final Logger logger = LoggerFactory.getLogger(GetFairResponseHandler.class);
	
	private IFairListener listener;

	public GetFairResponseHandler(IFairListener listener) {
		this.listener = listener;
	}

	@Override
	public void onComplete(RestResponse response) {
        logger.debug("onComplete() " + response);
		
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false); 
		Fair fair = null;
		try {
			fair = mapper.readValue(response.getAsStream(), Fair.class);
			// The parsed languages carry no reference to their fair, so each one is given it here.
			// If getLanguages returns null, the exception is caught below, but fair is already
			// assigned, so the listener still gets the fair with no languages linked.
			for(Language language : fair.getLanguages()){
				language.setFair(fair);
			}
		} catch (Exception e) {
			logger.error("onComplete()", e);
		}
		// fair is null only if readValue itself failed.
		listener.onComplete(fair);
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
