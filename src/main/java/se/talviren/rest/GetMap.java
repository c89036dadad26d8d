/*
 * A GetConnection with nothing added: a JSON GET on the connection's URI.
 */
package se.talviren.rest;

import se.talviren.model.Connection;

public class GetMap extends GetConnection {

	public GetMap(Connection connection) {
		super(connection);
	}
}
