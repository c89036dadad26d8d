/*
 * Represents one linked resource: a URI plus the time it was last updated, kept as a raw string
 * and parsed by DateUtil on each read. isOlderThan compares that time with the current clock.
 */
package se.talviren.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;

import se.talviren.utils.DateUtil;

@DatabaseTable(tableName = "connection")
public class Connection extends Entity {

    @DatabaseField(generatedId = true, index = true)
    private int id;
    
    @DatabaseField
    @JsonProperty("Uri")
    private String uri;
    
    @DatabaseField
    @JsonProperty("Updated")
    private String updated;
    
    // no-arg constructor for ORMLite
    Connection()
    {
        // for framework only
    }
    
    public boolean isOlderThan(long updateInterval)
    {
        // Compares age in milliseconds with the interval. For example, updated 10 minutes ago with
        // an interval of 300000 gives 600000 > 300000, so true; an exact tie gives false.
        return (new Date().getTime() - getUpdated().getTime()) > updateInterval;  
    }
    
    public String getUri()
    {
        return uri;
    }
    
    public Date getUpdated()
    {
        return DateUtil.parse(updated);
    }
    
    @Override
    public String toString()
    {
        return super.toString() + " id = " + id + " uri = " + uri;
    }

}
