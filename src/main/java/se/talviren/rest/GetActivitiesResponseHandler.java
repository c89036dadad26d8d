/*
 * Turns a REST response body into a list of FairActivity with Jackson and hands it to the
 * IFairActivitiesListener given at construction. Each response gets a fresh ObjectMapper, so no
 * mapper state carries between calls. A parse failure is logged and the listener still gets
 * onActivities, with null. Both onError variants pass the error straight to the listener.
 */
package se.talviren.rest;

import java.util.ArrayList;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.talviren.data.IFairActivitiesListener;
import se.talviren.model.FairActivity;
import se.valronix.rest.IRestListener;
import se.valronix.rest.RestError;
import se.valronix.rest.RestResponse;

public class GetActivitiesResponseHandler implements IRestListener {

	private static final Logger logger = LoggerFactory.getLogger(GetActivitiesResponseHandler.class);

	private IFairActivitiesListener listener;

	public GetActivitiesResponseHandler(IFairActivitiesListener listener) {
	    this.listener = listener;
    }

	@Override
	public void onComplete(RestResponse response) {
		ObjectMapper mapper = new ObjectMapper();
		// Without this, any JSON property that FairActivity does not declare would make the whole
		// list fail to parse.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		ArrayList<FairActivity> activities = null;
		try {
			activities = mapper.readValue(response.getAsStream(), new TypeReference<ArrayList<FairActivity>>() {
			});
		} catch (Exception e) {
			logger.error("onComplete()", e);
		}
		// This runs on success and on failure alike, so the listener must accept a null list.
		listener.onActivities(activities);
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
