/*
 * A GetConnection with nothing added: a JSON GET on the connection's URI.
 */
package se.talviren.rest;

import se.talviren.model.Connection;

public class GetActivityCategories extends GetConnection {

	public GetActivityCategories(Connection connection) {
		super(connection);
	}
}
