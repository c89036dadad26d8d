package se.talviren.model;

import android.graphics.Path;
import android.graphics.Point;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Iterator;

import org.codehaus.jackson.annotate.JsonProperty;

import se.talviren.data.IDatabaseHelper;

/**
 * Class representing a fair map.
 */
@DatabaseTable(tableName = "map", daoClass= FairMapDao.class)
public class FairMap extends Entity {
    /**
     * Not read from JSON; stays 0 unless setId is called.
     */
    @DatabaseField(id = true, index = true)
    private int id = 0;
    @DatabaseField
    @JsonProperty("OffsetX")
    private int offsetX;
    @DatabaseField
    @JsonProperty("OffsetY")
    private int offsetY;
    @DatabaseField
    @JsonProperty("ScaleX")
    private float scaleX;
    @DatabaseField
    @JsonProperty("ScaleY")
    private float scaleY;
    @DatabaseField
    @JsonProperty("MapImage")
    private String mapImage;
    /**
     * Not a database column; FairMapDao loads and saves the stands separately.
     */
    @JsonProperty("Stands")
    private Collection<Stand> stands;

    FairMap() {
    }

    /**
     * Set the map id.
     *
     * @param id Map id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Get the map offset X.
     *
     * @return offset X
     */
    public int getOffsetX() {
        return offsetX;
    }

    /**
     * Get the map offset Y.
     *
     * @return offset Y
     */
    public int getOffsetY() {
        return offsetY;
    }

    /**
     * Get the map scale X.
     *
     * @return scale X
     */
    public float getScaleX() {
        return scaleX;
    }

    /**
     * Get the map scale Y.
     *
     * @return scale Y
     */
    public float getScaleY() {
        return scaleY;
    }

    /**
     * Get the map image URI.
     *
     * @return map image URI
     */
    public String getMapImage() {
        return mapImage;
    }

    /**
     * Set the stands that are part of this map.
     *
     * @param stands Stands that are part of the map
     */
    public void setStands(Collection<Stand> stands) {
        this.stands = stands;
    }

    /**
     * Get the stands that are part of the map.
     *
     * @return stands
     */
    public Collection<Stand> getStands() {
        return stands;
    }

    /**
     * Get a specific stand that's part of the map.
     *
     * @param standId id of the stand that's wanted
     * @return the stand with the specific id, or null if not found any
     */
    public Stand getStand(int standId) {
        Stand stand = null;
        // stands must be set, since null stands throw here. Returns the first stand with a
        // matching id.
        Iterator<Stand> iterator = stands.iterator();

        while (iterator.hasNext()) {
            Stand s = iterator.next();

            if (s.getId() == standId) {
                stand = s;
                break;
            }
        }

        return stand;
    }

    /**
     * Builds a closed outline of the stand in map coordinates. Coordinates are interleaved x,y
     * pairs, each mapped as offset + value * scale; e.g. offsetX 10, scaleX 2 and x 5 give 20. An
     * empty Path comes back when the stand is missing or has too few or an odd number of values.
     */
    public Path getStandAsPath(int standId) {
        Stand stand = getStand(standId);
        Path path = new Path();
        //Get all coordinates for the stand
        if (stand != null) {
            int[] coordinates = stand.getCoordinates();
            //Require at least two x/y pairs and an even number of values
            if (coordinates.length >= 4 && coordinates.length % 2 != 1) {
                //Start from first coordinate
                path.moveTo(offsetX + coordinates[0] * scaleX, offsetY + coordinates[1] * scaleY);
                //Get the other coordinates
                for (int i = 2; i < coordinates.length; i += 2) {
                    float x = offsetX + coordinates[i] * scaleX;
                    float y = offsetY + coordinates[i + 1] * scaleY;

                    path.lineTo(x, y);
                }
                //Close the shape
                path.close();
            }
        }

        return path;
    }

    /**
     * Returns the average of the scaled corner points and, as a side effect, stores the stand's x
     * and y extents on the stand. Returns (0, 0) when the stand is missing or its coordinates are
     * rejected.
     */
    public Point getStandAsPoint(int standId){
        Stand stand = getStand(standId);
        Point point = new Point();
        if (stand != null) {
            int[] coordinates = stand.getCoordinates();
            //Require at least two x/y pairs and an even number of values
            if (coordinates.length >= 4 && coordinates.length % 2 != 1) {
                // Only even indexes are written; odd slots keep 0.
                int[] x_coordinates = new int[coordinates.length];
                int[] y_coordinates = new int[coordinates.length];
                int x = 0;
                int y = 0;
                //Start from first coordinate
                for (int i = 0; i < coordinates.length; i+=2) {
                    x_coordinates[i] = (int) (offsetX + coordinates[i] * scaleX);
                    y_coordinates[i] = (int) (offsetY + coordinates[i+1] * scaleY);
                    x += (int)(offsetX + coordinates[i] * scaleX);
                    y += (int)(offsetY + coordinates[i+1] * scaleY);
                }
                int maxX = x_coordinates[0];
                for (int i = 1; i<x_coordinates.length; i++)
                {
                    if(x_coordinates[i] > maxX){
                        maxX = x_coordinates[i];
                    }
                }
                // The smallest nonzero scaled x, so x_diff below is the x extent.
                int minX = x_coordinates[0];
                for (int i = 1; i<x_coordinates.length; i++)
                {
                    // The != 0 test keeps the unwritten 0 slots out of the minimum.
                    if(x_coordinates[i] < minX && x_coordinates[i] !=0){
                        minX = x_coordinates[i];
                    }
                }
                int maxY = y_coordinates[0];
                for (int i = 1; i<y_coordinates.length; i++)
                {
                    if(y_coordinates[i] > maxY){
                        maxY = y_coordinates[i];
                    }
                }
                int minY = y_coordinates[0];
                for (int i = 1; i<y_coordinates.length; i++)
                {
                    if(y_coordinates[i] < minY && y_coordinates[i] !=0){
                        minY = y_coordinates[i];
                    }
                }
                int x_diff;
                int y_diff;
                x_diff = maxX - minX;
                y_diff = maxY - minY;
                stand.setDiff_x(x_diff);
                stand.setDiff_y(y_diff);
                // Integer average over the number of points; e.g. scaled x values 0, 10, 10, 0 sum
                // to 20, giving 20 / 4 = 5.
                x = x/ (coordinates.length / 2);
                y = (y/  (coordinates.length / 2)) + 1;
                point.set(x, y);
            }
        }
        return point;
    }

    @Override
    public boolean persist(IDatabaseHelper databaseHelper) {
        // Both tables are emptied first, so only this map and its stands remain afterwards.
        databaseHelper.clearTable(FairMap.class);
        databaseHelper.clearTable(Stand.class);

        return super.persist(databaseHelper);
    }
}
