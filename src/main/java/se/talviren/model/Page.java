package se.talviren.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;

import se.talviren.utils.DateUtil;

/**
 * Class representing a page.
 */
@DatabaseTable(tableName = "page")
public class Page extends Entity {
    /**
     * The key is the primary key.
     */
    @DatabaseField(id = true, index = true)
    @JsonProperty("Key")
    private String key;
    @DatabaseField
    @JsonProperty("Uri")
    private String uri;
    @DatabaseField
    @JsonProperty("Updated")
    private String updated;

    //NOTE: Use default no-args constructor!
    Page(){}

    /**
     * Returns the raw key, which may be null, unlike getKey.
     */
    public String getId(){
        return  key;
    }

    /**
     * Get the page key.
     *
     * @return page key
     */
    public String getKey() {
        return key == null ? "" : key;
    }

    /**
     * Get the page URI.
     *
     * @return page URI.
     */
    public String getUri() {
        return uri;
    }

    /**
     * Get the page updated date.
     *
     * @return page updated date
     */
    public Date getUpdated() {
        return DateUtil.parse(updated);
    }

}
