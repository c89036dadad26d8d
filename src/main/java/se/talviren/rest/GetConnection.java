/*
 * Base for GET services tied to a Connection. The request method is GET, and the URL is the
 * connection's URI with a JSON format query added. toString names the connection for logging.
 * Subclasses inherit all three and may override getUrl to add parameters.
 */
package se.talviren.rest;

import se.talviren.model.Connection;
import se.valronix.rest.IRestService;
import se.valronix.rest.util.HttpUtil;

public abstract class GetConnection implements IRestService {

	protected Connection connection;

	public GetConnection(Connection connection) {
		this.connection = connection;
	}

	@Override
	public HttpUtil.Method getMethod() {
		return HttpUtil.Method.GET;
	}

	@Override
	public String getUrl() {
		// For a URI of "/pages" this gives "/pages?format=json".
		return connection.getUri() + "?format=json";
	}

	@Override
	public String toString() {
		return "Service " + connection;
	}
}
