/*
 * Holds the fair resources: an update timestamp plus required links to one Images row and one
 * Colors row, read back automatically with the resources row. persist clears the resources table,
 * saves the images and then the colors through their own persist methods, and writes this row only
 * when both succeed.
 */
package se.talviren.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;

import se.talviren.data.IDatabaseHelper;
import se.talviren.utils.DateUtil;

/**
 * Class representing fair resources.
 */
@DatabaseTable(tableName = "resources")
public class Resources extends Entity {
    /**
     * Has no JSON property, so it stays 0 unless set elsewhere.
     */
    @DatabaseField(id = true, index = true)
    private int id = 0;
    @DatabaseField
    @JsonProperty("Updated")
    private String updated;
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    @JsonProperty("Images")
    private Images images;
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    @JsonProperty("Colors")
    private Colors colors;

    //NOTE: Use default no-args constructor!
    Resources(){}

    /**
     * Get the id.
     *
     * @return id
     */
    public int getId() {
        return id;
    }

    /**
     * Get the images.
     *
     * @return images
     */
    public Images getImages() {
        return images;
    }

    /**
     * Get the colors.
     *
     * @return colors
     */
    public Colors getColors() {
        return colors;
    }

    /**
     * Get the updated date.
     *
     * @return updated date
     */
    public Date getUpdated() {
        return DateUtil.parse(updated);
    }

    @Override
    public boolean persist(IDatabaseHelper databaseHelper) {
        boolean success = true;

        // Clears only this table; the linked rows are handled by their own persist calls.
        databaseHelper.clearTable(Resources.class);

        // && short-circuits, so a failed images save skips the colors save and leaves the
        // resources row unwritten.
        if (!(images.persist(databaseHelper) && colors.persist(databaseHelper))) {
            success = false;
        }

        if (success) {
            success = super.persist(databaseHelper);
        }

        return success;
    }
}
