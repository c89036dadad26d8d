/*
 * A GetConnection with nothing added: a JSON GET on the connection's URI.
 */
package se.talviren.rest;

import se.talviren.model.Connection;

public class GetPages extends GetConnection {

	public GetPages(Connection connection) {
		super(connection);
	}
}
