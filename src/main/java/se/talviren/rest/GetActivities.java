/*
 * A GetConnection with nothing added: a JSON GET on the connection's URI.
 */
package se.talviren.rest;

import se.talviren.model.Connection;

public class GetActivities extends GetConnection {

	public GetActivities(Connection connection) {
		super(connection);
	}
}
