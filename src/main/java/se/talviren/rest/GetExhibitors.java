package se.talviren.rest;

import java.util.Date;

import se.talviren.model.Connection;
import se.talviren.utils.DateUtil;

/**
 * Requests only exhibitors changed since a given time.
 */
public class GetExhibitors extends GetConnection {

	private Date since;
	
	public GetExhibitors(Connection connection, Date since) {
		super(connection);
		this.since = since;
	}

	/**
	 * since must not be null; its millisecond value is formatted by DateUtil.format.
	 */
	@Override
	public String getUrl() {
		return connection.getUri() + "?format=json&since="+DateUtil.format(since.getTime());
	}
	
}
