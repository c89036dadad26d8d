/*
 * Represents a fair read from JSON and kept locally: its name and URI, a required Configuration
 * and Connections, and an eagerly loaded Language collection. persist clears the fair table,
 * writes the connections, the languages and the configuration in that order, then writes the fair
 * row itself. The configuration getters read through the nested Configuration, which keeps feature
 * flags and promotion strings in a single row with id 0.
 */
package se.talviren.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.talviren.data.IDatabaseHelper;
import se.talviren.utils.DateUtil;

@DatabaseTable(tableName = "fair")
public class Fair extends Entity {

    private static final Logger logger = LoggerFactory.getLogger(Fair.class);

    @DatabaseField(index = true, id = true)
    @JsonProperty("Id")
    private int id;

    @DatabaseField
    @JsonProperty("Name")
    private String name;

    @DatabaseField
    @JsonProperty("Uri")
    private String uri;

    @DatabaseField
    @JsonProperty("Updated")
    private String updated;

    /**
     * Stored as the id of the Configuration row. The column may not be null, so the configuration
     * must be set before the fair is written.
     */
    @JsonProperty("Configuration")
    @DatabaseField(foreign = true, foreignAutoRefresh = true, canBeNull = false)
    private Configuration configuration;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, canBeNull = false)
    @JsonProperty("Connections")
    private Connections connections;

    /**
     * Eager, so the languages load together with the fair on query.
     */
    @ForeignCollectionField(eager = true)
    @JsonProperty("Languages")
    private Collection<Language> languages;

    // no-arg constructor for ORMLite
    Fair() {
        // for framework only
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public int getId() {
        return id;
    }

    /**
     * Parsed from the raw updated string on each call.
     */
    public Date getUpdated() {
        return DateUtil.parse(updated);
    }

    public Connections getConnections() {
        return connections;
    }

    public Collection<Language> getLanguages() {
        return languages;
    }

    /**
     * Each configuration getter reads the nested object directly, so a Fair without a
     * configuration throws here.
     */
    public boolean isExhibitorCategoriesEnabled() {
        return configuration.exhibitorCategoriesEnabled;
    }

    public boolean isExhibitorCitySortingEnabled() {
        return configuration.exhibitorCitySortingEnabled;
    }

    public boolean isExhibitorCountrySortingEnabled() {
        return configuration.exhibitorCountrySortingEnabled;
    }

    public String getInvitePeopleUrl() {
        return configuration.invitePeopleUrl;
    }

    public String getAndroidPromotionUrl() {
        return configuration.androidPromotionUrl;
    }

    public String getPromotionName() {
        return configuration.promotionName;
    }

    @Override
    public boolean persist(IDatabaseHelper databaseHelper) {
        logger.debug("persist()");
        databaseHelper.clearTable(Fair.class);
        // Referenced records go first so their keys exist when the fair row stores them. The &&
        // chain stops at the first failure, which skips the rest and the fair row and returns
        // false.
        boolean result = (connections.persist(databaseHelper) && databaseHelper.persist(languages, Language.class)
                && configuration.persist(databaseHelper));
        return result && super.persist(databaseHelper);
    }

    @Override
    public String toString() {
        return "Fair " + name + " " + id + " " + connections;
    }

    @DatabaseTable(tableName = "configuration")
    public static class Configuration extends Entity {

        /**
         * Fixed at 0, so there is a single configuration row, and persist calls clearTable on this
         * table before writing it.
         */
        @DatabaseField(index = true, id = true)
        private int id = 0;

        @DatabaseField
        @JsonProperty("ExhibitorCategoriesEnabled")
        public boolean exhibitorCategoriesEnabled;

        @DatabaseField
        @JsonProperty("ExhibitorCitySortingEnabled")
        public boolean exhibitorCitySortingEnabled;

        @DatabaseField
        @JsonProperty("ExhibitorCountrySortingEnabled")
        public boolean exhibitorCountrySortingEnabled;

        @DatabaseField
        @JsonProperty("InvitePeopleUrl")
        private String invitePeopleUrl;

        @DatabaseField
        @JsonProperty("AndroidPromotionUrl")
        private String androidPromotionUrl;

        @DatabaseField
        @JsonProperty("PromotionName")
        private String promotionName;

        Configuration() {
            // For framework only.
        }

        @Override
        public boolean persist(IDatabaseHelper databaseHelper) {
            logger.debug("Configuration.persist()");
            databaseHelper.clearTable(Configuration.class);
            return super.persist(databaseHelper);
        }
    }
}
