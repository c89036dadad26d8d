/*
 * A GetConnection with nothing added: a JSON GET on the connection's URI.
 */
package se.talviren.rest;

import se.talviren.model.Connection;

public class GetResources extends GetConnection {


	public GetResources(Connection connection) {
		super(connection);
	}

}
