/*
 * Declares an empty class that has no fields or methods.
 */
package se.talviren.ui.favorites;

public class FavoritesExhibitorAdapter{

}
