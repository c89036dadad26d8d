/*
 * A GetConnection with nothing added: a JSON GET on the connection's URI.
 */
package se.talviren.rest;

import se.talviren.model.Connection;

public class GetExhibitorCategories extends GetConnection {

	public GetExhibitorCategories(Connection connection) {
		super(connection);
	}
}
