/*
 * Represents an exhibitor read from JSON and kept in a local table, with contact details, flags
 * and lists of stand, activity and category ids. The id lists are not columns.
 * doBeforeCreateOrUpdate joins them into activitiesString, categoriesString and standsString
 * before a write, and doAfterQuery splits those back into lists after a read, so the lists are
 * usable only after JSON loading or doAfterQuery. The search, truncation and ordering helpers read
 * name and description with null treated as empty, and equality rests on id alone.
 */
package se.talviren.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.codehaus.jackson.annotate.JsonProperty;

import se.talviren.data.IDataManager;
import se.talviren.utils.DateUtil;
import se.valronix.utils.ArrayUtils;
import se.valronix.utils.CollectionUtils;
import se.valronix.utils.FileUtils;

@DatabaseTable(tableName = "exhibitor")
public class Exhibitor extends Entity implements Comparable<Entity> {

    public static final String ID_FIELD_NAME = "id";

    @DatabaseField(columnName = ID_FIELD_NAME, index = true, id = true)
    @JsonProperty("Id")
    private int id;

    @DatabaseField()
    @JsonProperty("Name")
    private String name;
    
    @DatabaseField
    @JsonProperty("ExternalLocation")
    private boolean mHasExternalLocation;

    @DatabaseField
    @JsonProperty("Description")
    private String description;

    @DatabaseField
    @JsonProperty("Uri")
    private String uri;

    @DatabaseField
    @JsonProperty("Deleted")
    private boolean deleted;

    @DatabaseField
    @JsonProperty("Updated")
    private String updated;

    @DatabaseField
    @JsonProperty("PhoneNumber")
    private String phone;

    @DatabaseField
    @JsonProperty("FaxNumber")
    private String fax;

    @DatabaseField
    @JsonProperty("WebsiteUrl")
    private String websiteUrl;

    @DatabaseField
    @JsonProperty("EmailAddress")
    private String email;

    @DatabaseField
    @JsonProperty("Address")
    private String address;

    @DatabaseField
    @JsonProperty("ZipCode")
    private String zipCode;

    @DatabaseField
    @JsonProperty("City")
    private String city;

    @DatabaseField
    @JsonProperty("Country")
    private String country;

    @DatabaseField
    @JsonProperty("CustomerNumber")
    private String customerNumber;

    /**
     * This is not a column: the value comes from JSON only and is not kept when the exhibitor is
     * stored.
     */
    @JsonProperty("Highlight")
    private boolean highlight;

    @DatabaseField
    @JsonProperty("MainImage")
    private String imageUrl;

    /**
     * Holds the joined form of standIds kept in the table; see doBeforeCreateOrUpdate and
     * doAfterQuery.
     */
    @DatabaseField
    private String standsString;

    @DatabaseField
    private String activitiesString;

    @DatabaseField
    private String categoriesString;

    /**
     * Stored but not read from JSON, so it holds only local state set by addFavorite and
     * removeFavorite.
     */
    @DatabaseField
    private boolean favorite = false;

    /**
     * Filled only from JSON or by doAfterQuery; it is not a column itself.
     */
    @JsonProperty("Stands")
    private List<Integer> standIds;

    @JsonProperty("Activities")
    private List<Integer> activityIds;

    @JsonProperty("Categories")
    private List<Integer> categoryIds;

    public String getActivitiesString() {
        return activitiesString;
    }

    // no-arg constructor for ORMLite
    Exhibitor() {
        // for framework only
    }

    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name == null ? "" : name;
    }

    /**
     * Never null: a missing description reads as an empty string.
     */
    public String getDescription() {
        return description == null ? "" : description;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public String getUri() {
        return uri;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void addFavorite() {
        favorite = true;
    }

    public void removeFavorite() {
        favorite = false;
    }

    /**
     * Parsed from the raw updated string on every call.
     */
    public Date getUpdated() {
        return DateUtil.parse(updated);
    }

    public String getPhone() {
        return phone;
    }

    public String getFax() {
        return fax;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Values of 25 or more characters become the first 22 plus "...". For example, a 30-character
     * address gives 25 characters. Shorter values are returned unchanged, a missing address as "".
     */
    public String getTruncatedAddress() {
        String truncatedAddress = address == null ? "" : address;
        if (truncatedAddress.length() >= 25) {
            truncatedAddress = truncatedAddress.substring(0, 22) + "...";
        }
        return truncatedAddress;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public boolean hasImage() {
        return imageUrl != null;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageName() {
        return FileUtils.getFileName(imageUrl);
    }

    public List<Integer> getStandIds() {
        return standIds;
    }

    @Override
    public void doBeforeCreateOrUpdate() {
        // Each string is built only while it is still null. A string already filled, for example
        // by a query, is written as is even if its list has changed since.
        if (activitiesString == null) {
            activitiesString = CollectionUtils.join(activityIds);
        }
        if (categoriesString == null) {
            categoriesString = CollectionUtils.join(categoryIds);
        }
        if (standsString == null) {
            standsString = CollectionUtils.join(standIds);
        }
    }

    @Override
    public void doAfterQuery() {
        // Rebuilds all three lists from their stored strings, replacing whatever the lists held.
        standIds = ArrayUtils.toIntArrayList(standsString);
        categoryIds = ArrayUtils.toIntArrayList(categoriesString);
        activityIds = ArrayUtils.toIntArrayList(activitiesString);
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode use id only, so two copies of one exhibitor with different fields
        // are equal.
        return (o instanceof Exhibitor) && (getId() == ((Exhibitor)o).getId());
    }

    @Override
    public int hashCode() {
        return getId();
    }

    @Override
    public String toString() {
        return super.toString() + " " + name;
    }

    public boolean belongsToCategory(ExhibitorCategory category) {
        // categoryIds must be filled, by JSON or doAfterQuery; a null list throws here, as it does
        // in hasCategories.
        return categoryIds.contains(category.getId());
    }

    public List<Integer> getCategoryIds() {
        return categoryIds;
    }

    public boolean hasCategories() {
        return !categoryIds.isEmpty();
    }

    public List<Integer> getActivityIds() {
        return activityIds;
    }

    /**
     * Same null rule as hasCategories, applied to activityIds.
     */
    public boolean hasActivities() {
        return !activityIds.isEmpty();
    }

    public boolean hasExternalLocation() {
        return mHasExternalLocation;
    }

    /**
     * Case-insensitive by name, a missing name reading as empty. The other entity must be an
     * Exhibitor, or the cast throws.
     */
    @Override
    public int compareTo(Entity another) {
        return getName().compareToIgnoreCase(((Exhibitor)another).getName());
    }

    public boolean containsString(String search, Pattern pattern, IDataManager dataManager) {
        // Tries the name, then the description through pattern, then category names, and stops at
        // the first hit. Name and description are lowercased but search is not, so callers must
        // pass it in lower case for the contains checks to match.
        return getName().toLowerCase().contains(search) 
            || pattern.matcher(getDescription().toLowerCase()).find() 
            || isSearchTextInExhibitorCategoryName(getCategoryIds(), search, dataManager);
    }

    private boolean isSearchTextInExhibitorCategoryName(List<Integer> categoryIds, String search, IDataManager dataManager) {
        // Ids with no category in dataManager are skipped; the first category name containing
        // search returns true.
        for (Integer categoryId : categoryIds) {
            ExhibitorCategory exhibitorCategory = dataManager.getExhibitorCategory(categoryId);
            if (exhibitorCategory == null) {
                continue;
            }
            String categoryName = exhibitorCategory.getName();
            if (categoryName.toLowerCase().contains(search)) {
                return true;
            }
        }
        return false;
    }

    public CharSequence getTruncatedName() {
        // Same rule as getTruncatedAddress: a 24-character name is returned whole, while a
        // 25-character one becomes its first 22 plus "..." and stays 25 long.
        String truncatedName = getName();
        if (truncatedName.length() >= 25) {
            truncatedName = truncatedName.substring(0, 22) + "...";
        }
        return truncatedName;
    }

}
