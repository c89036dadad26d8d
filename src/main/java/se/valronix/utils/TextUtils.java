package se.valronix.utils;

public class TextUtils {

	/**
	 * Puts insert into text before the given index, so ("Map.png", 3, "_1x1") gives "Map_1x1.png".
	 */
	public static String insert(String text, int index, String insert) {
		return text.substring(0, index) + insert + text.substring(index);
	}

	/**
	 * Texts longer than maxLength are cut so that, with "..." added, they are maxLength long. Null
	 * gives an empty string.
	 */
	public static String shorten(String text, int maxLength) {
		if (text == null) {
			return "";
		}
		if (text.length() > maxLength) {
			return text.substring(0, maxLength - 3) + "...";
		}
		return text;
	}

	/**
	 * Upper-cases the first character, so "monday 05 march" gives "Monday 05 march".
	 */
	public static String capitalize(String text) {
		if (text == null || text.length() == 0) {
			return text;
		}
		return text.substring(0, 1).toUpperCase() + text.substring(1);
	}
}
