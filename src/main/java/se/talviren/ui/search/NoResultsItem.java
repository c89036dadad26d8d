package se.talviren.ui.search;

import se.talviren.model.Entity;

/**
 * A row standing for a section without matches.
 */
public class NoResultsItem extends Entity {
}
