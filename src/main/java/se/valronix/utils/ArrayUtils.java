/*
 * Parses integer lists separated by commas, semicolons or whitespace.
 */
package se.valronix.utils;

import java.util.ArrayList;

public class ArrayUtils {

	/**
	 * Any piece that is not a number throws NumberFormatException, including the empty piece that
	 * "1, 2" yields between "," and " ".
	 */
	public static int[] toIntArray(String arr) {
		String[] arrAsString = arr.split("[,;\\s]");
		int[] toReturn = new int[arrAsString.length];
		for (int i = 0; i < arrAsString.length; i++) {
			toReturn[i] = Integer.parseInt(arrAsString[i]);
		}
		return toReturn;
	}

	/**
	 * Pieces that are not numbers are skipped, so "1, 2" gives [1, 2].
	 */
	public static ArrayList<Integer> toIntArrayList(String arr) {
		String[] arrAsString = arr.split("[,;\\s]");
		ArrayList<Integer> toReturn = new ArrayList<Integer>();
		for (String val : arrAsString) {
			try {
				toReturn.add(Integer.parseInt(val));
			} catch (NumberFormatException nfe) {
				// The string wasn't number.
			}
		}
		return toReturn;
	}
}
