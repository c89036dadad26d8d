package se.valronix.utils;

import java.util.Collection;

public class CollectionUtils {

	/**
	 * Joins the items with ",", so [1, 2, 3] gives "1,2,3", which ArrayUtils.toIntArrayList reads
	 * back. Null gives an empty string.
	 */
	public static String join(Collection<?> items) {
		StringBuilder sb = new StringBuilder();
		if (items != null) {
			for (Object item : items) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(item);
			}
		}
		return sb.toString();
	}
}
