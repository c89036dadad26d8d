/*
 * Marks one exhibitor as a favourite by storing only its id, which is also the row key, so each
 * exhibitor has at most one row.
 */
package se.talviren.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "exhibitorFavorite")
public class ExhibitorFavorite extends Entity {

    @DatabaseField(index = true, id = true)
    private int exhibitorId;

    ExhibitorFavorite()
    {
        // for framework only
    }
    
    public ExhibitorFavorite(Exhibitor exhibitor)
    {
        exhibitorId = exhibitor.getId();
    }
    
    public int getExhibitorId()
    {
        return exhibitorId;
    }

}
