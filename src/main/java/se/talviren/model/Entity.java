/*
 * Serves as the base for stored model objects: persist hands the object to the database helper,
 * while the hooks, getName and compareTo (which returns 1) are defaults that subclasses override.
 */
package se.talviren.model;

import se.talviren.data.IDatabaseHelper;

public abstract class Entity implements Comparable<Entity> {
    
    public boolean persist(IDatabaseHelper databaseHelper)
    {
        return databaseHelper.persist(this);
    }
    
    public void doBeforeCreateOrUpdate()
    {
    }
    
    public void doAfterQuery()
    {
    }

    public String getName() {
        return "";
    }
    
    @Override
    public int compareTo(Entity another) {
        return 1;
    }
}
