/*
 * Represents an exhibitor category in a tree. Each node keeps a link to its parent, stored in the
 * parentid column, and an eagerly loaded collection of children, filled from JSON or from rows
 * whose parentid is this id. Every hook and persist sets the parent of each direct child to this
 * node, and doAfterQuery repeats that down the whole tree. getChildCategory searches the tree
 * below this node by id.
 */
package se.talviren.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.codehaus.jackson.annotate.JsonProperty;

import se.talviren.data.IDatabaseHelper;
import se.talviren.utils.DateUtil;

@DatabaseTable(tableName = "exhibitorcategory")
public class ExhibitorCategory extends Entity implements Comparable<Entity> {

    public static final String ID_FIELD_NAME = "id";
    public static final String PARENTCATEGORY_FIELD_NAME = "parentid";

    @DatabaseField(columnName = ID_FIELD_NAME, index = true, id = true)
    @JsonProperty("Id")
    private int id;

    @DatabaseField
    @JsonProperty("NumberOfConnections")
    private int numberOfExhibitors;

    @DatabaseField
    @JsonProperty("Name")
    private String name;

    @DatabaseField
    @JsonProperty("Uri")
    private String uri;

    @DatabaseField
    @JsonProperty("Deleted")
    private boolean deleted;

    @DatabaseField
    @JsonProperty("Updated")
    private String updated;

    /**
     * Not read from JSON; it is set from the parent side in the hooks and persist below, and may
     * be null for a category with no parent.
     */
    @DatabaseField(columnName = PARENTCATEGORY_FIELD_NAME, foreign = true, foreignAutoRefresh = true, canBeNull = true)
    private ExhibitorCategory parentCategory;

    @ForeignCollectionField(eager = true)
    @JsonProperty("ChildCategories")
    private Collection<ExhibitorCategory> childCategories;

    // no-arg constructor for ORMLite
    ExhibitorCategory() {
        // for framework only
    }

    public ExhibitorCategory(String name, int id, int numberOfExhibitors) {
        this.name = name;
        this.id = id;
        this.numberOfExhibitors = numberOfExhibitors;
    }

    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public Date getUpdated() {
        return DateUtil.parse(updated);
    }

    public boolean isDeleted() {
        return deleted;
    }

    public Collection<ExhibitorCategory> getChildCategories() {
        return childCategories;
    }

    public ExhibitorCategory getChildCategory(int id) {
        ExhibitorCategory result = null;
        if (hasChildCategories()) {
            Iterator<ExhibitorCategory> iterator = childCategories.iterator();
            // Searches depth-first: each child is checked, then its own subtree, before the next
            // sibling, and the loop stops at the first match. For example, with children A(1)
            // holding C(3), and B(2), asking for 3 checks A, finds C inside A and never reaches B.
            // This node's own id is not checked.
            while ((result == null) && iterator.hasNext()) {
                ExhibitorCategory child = iterator.next();
                if (child.getId() == id) {
                    result = child;
                } else {
                    result = child.getChildCategory(id);
                }
            }
        }
        return result;
    }

    public int getNumberOfExhibitors() {
        return numberOfExhibitors;
    }

    public ExhibitorCategory getParentCategory() {
        return parentCategory;
    }

    @Override
    public void doBeforeCreateOrUpdate() {
        // make sure to set the parent for all children
        if (childCategories != null) {
            for (ExhibitorCategory child : childCategories) {
                child.parentCategory = this;
            }
        }
    }

    @Override
    public void doAfterQuery() {
        // make sure to set the parent for all children
        if (childCategories != null) {
            // Unlike the other hooks this one recurses, so every level below gets its parent set.
            for (ExhibitorCategory child : childCategories) {
                child.parentCategory = this;
                child.doAfterQuery();
            }
        }
    }

    @Override
    public boolean persist(IDatabaseHelper databaseHelper) {
        // make sure to set the parent for all children
        if (childCategories != null) {
            for (ExhibitorCategory child : childCategories) {
                child.parentCategory = this;
            }
        }
        // Children are written before this category, and a failure there skips this row and
        // returns false. The parent links set just above let each child row carry this id.
        boolean success = databaseHelper.persist(childCategories, ExhibitorCategory.class);
        return success && super.persist(databaseHelper);
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode use id only.
        return (o instanceof ExhibitorCategory) && (id == ((ExhibitorCategory)o).id);
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "Category = " + name + " children = " + childCategories + " parent = " + (parentCategory != null ? parentCategory.name : null);
    }

    public boolean hasChildCategories() {
        return ((childCategories != null) && !childCategories.isEmpty());
    }

    @Override
    public int compareTo(Entity another) {
        // A null name on this category throws, and another must be an ExhibitorCategory or the
        // cast throws.
        return name.compareToIgnoreCase(((ExhibitorCategory)another).name);
    }

    public boolean containsString(CharSequence charSequence) {
        // The name is lowercased but charSequence is not, so charSequence must already be lower
        // case to match.
        return getName().toLowerCase().contains(charSequence);
    }
}
