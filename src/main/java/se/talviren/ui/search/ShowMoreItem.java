/*
 * Marks the end of a capped search section as a list row, holding the section type whose full list
 * it stands for.
 */
package se.talviren.ui.search;

import se.talviren.model.Entity;

public class ShowMoreItem extends Entity {
    private SearchAdapter.ListViewTypes type;

    public ShowMoreItem(SearchAdapter.ListViewTypes listViewType) {
        super();
        this.type = listViewType;
    }

    public SearchAdapter.ListViewTypes getType() {
        return type;
    }

    public void setType(SearchAdapter.ListViewTypes type) {
        this.type = type;
    }
}
