/*
 * Converts hex color strings to packed int colors and ORs in an alpha byte.
 */
package se.valronix.utils;

public class ColorUtils {

	/**
	 * "#FF0000" gives 0xFF0000; input that is not valid hex gives 0.
	 */
	public static int hexToColor(String hex) {
		String hexDigits = hex.replace("#", "");
		long color = 0x00000000;
		try {
			color = Long.parseLong(hexDigits, 16);
		} catch (NumberFormatException e) {
		}
		return (int) color;
	}

	public static int addAlpha(int color, int alpha) {
		return color | (alpha << 24);
	}
}
