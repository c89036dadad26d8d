/*
 * Visitor row in table "visitor" holding the time of a visit. Every new instance starts with id 1
 * and no setter is shown, so all new instances share that primary key.
 */
package se.talviren.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "visitor")
public class Visitor extends Entity {

	@DatabaseField(id = true, index = true)
	private int id = 1;

	@DatabaseField
	private Date mTimeForVisit;

	public int getId() {
		return id;
	}

	public Date getTimeForVisit() {
		return mTimeForVisit;
	}

	public void setTimeForVisit(Date timeForVisit) {
		mTimeForVisit = timeForVisit;
	}

}
