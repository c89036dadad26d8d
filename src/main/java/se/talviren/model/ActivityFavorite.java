/*
 * Marks one activity as a favourite by storing only its id, which is also the row key, so each
 * activity has at most one row.
 */
package se.talviren.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "activityfavorite")
public class ActivityFavorite extends Entity {

    @DatabaseField(index = true, id = true)
    private int activityId;
    
    ActivityFavorite()
    {
        // for framework only
    }
    
    public ActivityFavorite(FairActivity fairActivity)
    {
        activityId = fairActivity.getId();
    }

    public int getActivityId()
    {
        return activityId;
    }
}
