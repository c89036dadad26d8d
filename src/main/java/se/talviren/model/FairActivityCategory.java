package se.talviren.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.codehaus.jackson.annotate.JsonProperty;

import se.talviren.utils.DateUtil;

/**
 * Class representing a fair activity category.
 */
@DatabaseTable(tableName = "activitycategory")
public class FairActivityCategory extends Entity {
    /**
     * Column names for the id and parent fields. Queries on these columns should use the
     * constants.
     */
    public static final String ID_FIELD_NAME = "id";
    public static final String PARENTCATEGORY_FIELD_NAME = "parentid";

    @DatabaseField(id = true, index = true, columnName=ID_FIELD_NAME)
    @JsonProperty("Id")
    private int id;
    @DatabaseField
    @JsonProperty("Uri")
    private String uri;
    @DatabaseField
    @JsonProperty("Updated")
    private String updated;
    @DatabaseField
    @JsonProperty("Name")
    private String name;
    @DatabaseField
    @JsonProperty("NumberOfConnections")
    private int numberOfActivities;
    @DatabaseField
    @JsonProperty("Deleted")
    private boolean deleted;
    /**
     * Not read from JSON. It is filled in from the parent's childCategories before saving and
     * after loading.
     */
    @DatabaseField(foreign=true, canBeNull=true, columnName=PARENTCATEGORY_FIELD_NAME, foreignAutoRefresh=true)
    private FairActivityCategory parentCategory;
    /**
     * Eager, so children load together with the category.
     */
    @ForeignCollectionField(eager = true)
    @JsonProperty("ChildCategories")
    private Collection<FairActivityCategory> childCategories;

    /**
     * Get the category id.
     *
     * @return category id
     */
    public int getId() {
        return id;
    }

    /**
     * Get the category updated date.
     *
     * @return updated date
     */
    public Date getUpdated() {
        return DateUtil.parse(updated);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Check if the category has been marked as deleted.
     *
     * @return true if deleted, otherwise false.
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Get number of activities for this category
     *
     * @return number of activities
     */
    public int getNumberOfActivities() {
        return numberOfActivities;
    }

    /**
     * Get all child categories for this category.
     *
     * @return child categories
     */
    public Collection<FairActivityCategory> getChildCategories() {
        return childCategories;
    }

    /**
     * Get a specific child category by id.
     *
     * @param id Id of wanted child category
     * @return child category
     */
    public FairActivityCategory getChildCategory(int id) {
        // Depth-first search of the subtree that returns the first match, or null if there is
        // none. This category's own id is not compared.
        FairActivityCategory category = null;

        if (hasChildCategories()) {
            for (FairActivityCategory child : childCategories) {
                if (child.getId() == id)
                    category = child;
                else
                    category = child.getChildCategory(id);

                if (category != null)
                    break;
            }
        }

        return category;
    }

    /**
     * Check if this activity category has one or more child categories.
     *
     * @return true if one or more child categories, otherwise false
     */
    public boolean hasChildCategories() {
        return (childCategories != null && !childCategories.isEmpty());
    }

    /**
     * Get the parent category.
     *
     * @return parent category
     */
    public FairActivityCategory getParentCategory() {
        return parentCategory;
    }

    @Override
    public void doBeforeCreateOrUpdate() {
        if (childCategories != null) {
            for (FairActivityCategory child : childCategories) {
                // Sets the back-reference so each child's parentid column points at this category
                // when saved.
                child.parentCategory = this;
            }
        }
    }

    @Override
    public void doAfterQuery() {
        if(childCategories != null) {
            for (FairActivityCategory child : childCategories) {
                // Recursive, so parent links are restored through the whole loaded subtree, not
                // just one level.
                child.parentCategory = this;
                child.doAfterQuery();
            }
        }
    }


    @Override
    public boolean equals(Object o) {
        // Equality depends on id alone.
        return (o instanceof FairActivityCategory && this.id == ((FairActivityCategory)o).id);
    }

    @Override
    public String toString() {
        return "Activity " + name + " " + id;
    }

    @Override
    public int compareTo(Entity another) {
        // Case-insensitive by name. Throws if either name is null or another is not a
        // FairActivityCategory.
        return name.compareToIgnoreCase(((FairActivityCategory)another).name);
    }
}
