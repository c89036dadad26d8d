/*
 * Holds the data of one start-list row: the constructor takes all five values at once and the
 * getters return them unchanged. There are no setters, so the fields are set only when the item is
 * built.
 */
package se.talviren.model;

import android.graphics.drawable.Drawable;

/**
 * One row of the exhibitors start list: icon on a coloured background, count, title and
 * description.
 */
public class MassanItem {

    private Drawable icon;
    /**
     * An int colour value for the icon's background.
     */
    private int color;
    private int count;
    private CharSequence title;
    private CharSequence description;

    public MassanItem(Drawable icon, int color, int count, CharSequence title, CharSequence description) {
        this.icon = icon;
        this.color = color;
        this.count = count;
        this.title = title;
        this.description = description;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getColor() {
        return color;
    }

    public int getCount() {
        return count;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getDescription() {
        return description;
    }
}
