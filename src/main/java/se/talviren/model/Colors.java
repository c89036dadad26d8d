/*
 * Holds the two background colours as hex strings from JSON and stores them as a single row with
 * id 0. The getters turn the strings into colour ints through ColorUtils, and persist calls
 * clearTable on this table before saving.
 */
package se.talviren.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonProperty;

import se.talviren.data.IDatabaseHelper;
import se.valronix.utils.ColorUtils;

@DatabaseTable(tableName = "colors")
public class Colors extends Entity {

    @DatabaseField(index = true, id = true)
    private int id = 0;
    
    @DatabaseField
    @JsonProperty("PrimaryBackgroundColor")
    private String primaryBackgroundColor;
    
    @DatabaseField
    @JsonProperty("SecondaryBackgroundColor")
    private String secondaryBackgroundColor;
    
    public int getPrimaryBackgroundColor()
    {
        // Parses the stored hex string, then passes the result through addAlpha with 255.
        return ColorUtils.addAlpha(ColorUtils.hexToColor(primaryBackgroundColor), 255); 
    }
    
    public int getSecondaryBackgroundColor()
    {
        return ColorUtils.addAlpha(ColorUtils.hexToColor(secondaryBackgroundColor), 255); 
    }
    
    @Override
    public boolean persist(IDatabaseHelper databaseHelper)
    {
        databaseHelper.clearTable(Colors.class);
        return super.persist(databaseHelper);
    }
    
}
