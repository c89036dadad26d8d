package se.talviren.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.regex.Pattern;

import org.codehaus.jackson.annotate.JsonProperty;

import se.talviren.data.IDataManager;
import se.talviren.utils.DateUtil;

/**
 * Class representing a fair activity.
 */
@DatabaseTable(tableName = "activity")
public class FairActivity extends Entity implements Comparable<Entity> {
    /**
     * Primary key taken as delivered in the JSON "Id"; the database does not generate it.
     */
    @DatabaseField(id = true, index = true)
    @JsonProperty("Id")
    private int id;
    @DatabaseField
    @JsonProperty("Name")
    private String name;
    @DatabaseField
    @JsonProperty("Description")
    private String description;
    @DatabaseField
    @JsonProperty("Category")
    private int categoryId;
    @DatabaseField
    @JsonProperty("Stand")
    private int standId;
    @DatabaseField
    @JsonProperty("Deleted")
    private boolean deleted;
    @DatabaseField
    @JsonProperty("Activated")
    private boolean activated;
    /**
     * Dates are kept as raw strings and parsed by DateUtil on every getter call.
     */
    @DatabaseField
    @JsonProperty("EndDate")
    private String endDate;
    @DatabaseField
    @JsonProperty("StartDate")
    private String startDate;
    @DatabaseField
    @JsonProperty("Updated")
    private String updated;
    @DatabaseField
    @JsonProperty("Exhibitor")
    private int exhibitor;
    /**
     * Not used.
     */
    @SuppressWarnings("unused")
    @DatabaseField
    @JsonProperty("Uri")
    private String uri;
    /**
     * Not a database column, so it is filled only from JSON and reads false on activities loaded
     * from the database.
     */
    @JsonProperty("Highlight")
    private boolean highlight;

    /**
     * Get the activity id.
     *
     * @return id
     */
    public int getId() {
        return id;
    }

    /**
     * Get the activity name.
     *
     * @return name
     */
    @Override
    public String getName() {
        // Never returns null; a missing name reads as "".
        return (name == null ? "" : name);
    }

    /**
     * Get the activity description.
     *
     * @return description
     */
    public String getDescription() {
        // Never returns null; a missing description reads as "".
        return (description == null ? "" : description);
    }

    /**
     * Get the activity category id.
     *
     * @return category id
     */
    public int getCategoryId() {
        return categoryId;
    }

    /**
     * Get the activity stand id.
     *
     * @return stand id
     */
    public int getStandId() {
        return standId;
    }

    /**
     * Check if the activity is deleted.
     *
     * @return true if deleted, false if not
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Check if the activity is activated.
     *
     * @return true if activated, false if not
     */
    public boolean isActivated() {
        return activated;
    }

    /**
     * Check if the activity is occurring within a certain date.
     *
     * @param date Date to check
     * @return true if occurring within the date, false if not
     */
    public boolean isActivityOnDate(Date date) {
        return DateUtil.isDateWithinDates(date, getStartDate(), getEndDate());
    }

    /**
     * Get the updated date.
     *
     * @return the updated date, can be null
     */
    public Date getUpdated() {
        return DateUtil.parse(updated);
    }

    /**
     * Get the activity start date.
     *
     * @return start date
     */
    public Date getStartDate() {
        return DateUtil.parse(startDate);
    }

    /**
     * Get the activity end date.
     *
     * @return end date
     */
    public Date getEndDate() {
        return DateUtil.parse(endDate);
    }

    /**
     * Check if the activity lasts 23 hours or longer.
     *
     * @return true if occurrs during entire day(s), otherwise false
     */
    public boolean isEntireDay() {
        // 23*60*60*1000 = 82,800,000 ms. Both dates must parse, since a null start or end date
        // throws here.
        return getEndDate().getTime() - getStartDate().getTime() >= 23*60*60*1000L;
    }

    /**
     * Get the activity exhibitor id.
     *
     * @return exhibitor id
     */
    public int getExhibitorId() {
        return exhibitor;
    }

    @Override
    public int compareTo(Entity another) {
        // Orders by start date. Throws ClassCastException if another is not a FairActivity. When
        // either start date is null, the two compare as equal.
        return ((((FairActivity)another).getStartDate() != null) && (this.getStartDate() != null)) ? this.getStartDate().compareTo(((FairActivity)another).getStartDate()) : 0;
    }

    @Override
    public String toString() {
        // Uses the field directly, so a missing name prints as "null".
        return name + " " + getStartDate();
    }

    /**
     * Check if the query string matches with this activity.
     *
     * @param query Query for words etc.
     * @param regEx Regular expression
     * @param dataManager Data manager for database access
     * @return true if match, otherwise false
     */
    public boolean containsString(String query, Pattern regEx, IDataManager dataManager) {
        // If the category cannot be found, categoryName stays empty and only the name and
        // description can match.
        FairActivityCategory category = dataManager.getActivityCategory(categoryId);
        String categoryName = "";
        if (category != null)
            categoryName = category.getName();

        // Name and category name use a plain contains on lowercased text, so query must already be
        // lower case. The description is searched with regEx instead. A missing name or description
        // reads as "".
        return getName().toLowerCase().contains(query) ||
                regEx.matcher(getDescription().toLowerCase()).find() ||
                categoryName.toLowerCase().contains(query);
    }
}
