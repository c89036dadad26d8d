/*
 * Stand record mapped to table "stand" by ORMLite and to the JSON keys Coordinates, Id and Name by
 * Jackson. The coordinate string is kept raw and parsed again on each call: getCoordinates gives
 * integers from ',' or ';' parts, and getCoordinatesForMap gives doubles from ';' parts. The
 * hasNoCoordinates flag is only set as a side effect of getCoordinates, so isHasNoCoordinates
 * calls it first.
 */
package se.talviren.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.codehaus.jackson.annotate.JsonProperty;

@DatabaseTable(tableName = "stand")
public class Stand extends Entity {

	@DatabaseField
	@JsonProperty("Coordinates")
	private String coordinates;

	@DatabaseField(id = true, index = true)
	@JsonProperty("Id")
	private int id;

	@DatabaseField
	@JsonProperty("Name")
	private String name;
	
	private int diff_x = 0;
	private int diff_y = 0;
	
	/**
	 * Only getCoordinates sets this, and it only ever sets it to true, so once set it stays set
	 * for the instance.
	 */
	private boolean hasNoCoordinates = false;

	Stand() {
	}

	public boolean isHasNoCoordinates() {
		// Called only to update the flag; the returned array is dropped, and a null or non-integer
		// coordinate string makes this throw.
		getCoordinates();
		return hasNoCoordinates;
	}

	public int getDiff_x() {
		return diff_x;
	}

	public void setDiff_x(int diff_x) {
		this.diff_x = diff_x;
	}

	public int getDiff_y() {
		return diff_y;
	}

	public void setDiff_y(int diff_y) {
		this.diff_y = diff_y;
	}

	public int getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getTruncatedName() {
		// A 30-character name keeps its first 25 characters plus "...", 28 characters in all;
		// names of 25 or fewer pass unchanged.
		String standName = new String(this.name);
		if(standName.length() > 25){
			standName = standName.substring(0, 25) + "...";
		}
		
		return standName;
	}

	/**
	 * Removes every '.' from a copy of the stored field, so "12.5,3" reads as "125,3" and yields
	 * {125, 3}. Parts are split at ',' or ';', so the ';'-separated map values "59.3;18.0" yield
	 * {593, 180}. A part that is not an integer throws NumberFormatException.
	 */
	public int[] getCoordinates() {
		String coordinates = this.coordinates.replace(".", "");
		// The comparison runs after dots are removed, so "0,0,0,0" matches, but "0.0" (now "00")
		// and "0;0" do not.
		if (coordinates.equals("0") || coordinates.equals("0,0,0,0") || coordinates.equals("0,0,0,0,0,0")
				|| coordinates.equals("0,0,0,0,0,0,0,0")) {
			hasNoCoordinates = true;
		}
		String[] splittedCoordinates = coordinates.split("[,;]");

		int[] coords = new int[splittedCoordinates.length];
		for (int i = 0; i < splittedCoordinates.length; i++) {
			coords[i] = Integer.parseInt(splittedCoordinates[i]);
		}

		return coords;

	}

	/**
	 * Parses only ';'-separated values and returns null otherwise, so "59.3;18.0" gives {59.3,
	 * 18.0}.
	 */
	public double[] getCoordinatesForMap() {
		// Works on the raw field with dots kept, unlike getCoordinates; a part that is not a
		// number throws NumberFormatException.
		if (coordinates.contains(";")) {
			String[] splittedCoordinates = coordinates.split(";");
			double[] coords = new double[splittedCoordinates.length];
			for (int i = 0; i < splittedCoordinates.length; i++) {
				coords[i] = Double.parseDouble(splittedCoordinates[i]);
			}

			return coords;

		}
		return null;
	}
	
	@Override
	public String toString() {
		return "Stand " + name;
	}
}
