/*
 * Groups the seven Connection records of a fair into a single row with id 0, each held as a
 * required foreign reference that is loaded back on query. persist rebuilds the stored set: it
 * clears this table and the Connection table, writes every referenced Connection in a fixed order,
 * and only then writes the row that points at them. The getters hand out the referenced objects as
 * they are.
 */
package se.talviren.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonProperty;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.talviren.data.IDatabaseHelper;

@DatabaseTable(tableName = "connections")
public class Connections extends Entity {

    private static final Logger logger = LoggerFactory.getLogger(Connections.class);

    /**
     * Stored as the id of the referenced Connection. The column may not be null, so all seven
     * references must be set before this row is written.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    @JsonProperty("Pages")
    private Connection pages;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    @JsonProperty("Resources")
    private Connection resources;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    @JsonProperty("ExhibitorCategories")
    private Connection exhibitorCategories;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    @JsonProperty("Exhibitors")
    private Connection exhibitors;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    @JsonProperty("ActivityCategories")
    private Connection activityCategories;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    @JsonProperty("Activities")
    private Connection activities;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    @JsonProperty("Map")
    private Connection map;

    @DatabaseField(id = true, index = true)
    private int id = 0;

    Connections()
    {
        // for framework only
    }

    public Connection getPages()
    {
        return pages;
    }

    public Connection getResources()
    {
        return resources;
    }

    public Connection getExhibitorCategories()
    {
        return exhibitorCategories;
    }

    public Connection getExhibitors()
    {
        return exhibitors;
    }

    public Connection getActivityCategories()
    {
        return activityCategories;
    }

    public Connection getActivities()
    {
        return activities;
    }

    public Connection getMap()
    {
        return map;
    }

    @Override
    public boolean persist(IDatabaseHelper databaseHelper)
    {
        logger.debug("persist()");
        boolean result = false;
        // Connection ids are generated, so the Connection table is cleared together with this one
        // before fresh rows are written.
        databaseHelper.clearTable(Connections.class);
        databaseHelper.clearTable(Connection.class);
        // Children go first so each has its generated id before this row stores it as a foreign
        // key. The && chain stops at the first failure, which leaves later Connections and this
        // row unwritten and returns false.
        if ((databaseHelper.persist(pages))
                && (databaseHelper.persist(resources))
                && (databaseHelper.persist(exhibitorCategories))
                && (databaseHelper.persist(exhibitors))
                && (databaseHelper.persist(activityCategories))
                && (databaseHelper.persist(activities))
                && (databaseHelper.persist(map)))
        {
            result = super.persist(databaseHelper);
        }
        return result;
    }

    @Override
    public String toString()
    {
        return "Connections " + id + " pages = " + pages;
    }
}
