package se.talviren.ui.search;

import se.talviren.model.Entity;

/**
 * A section header row in the search list; size is the number of rows under it.
 */
public class HeaderItem extends Entity {
    private String name;
    private int size;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
