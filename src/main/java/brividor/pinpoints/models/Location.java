/*
 * Holds one place as four strings plus the row ID the table assigns; setID fills that ID in after
 * the place has been read from the database. Being Serializable lets a whole Location travel as an
 * Intent extra to the editing screen. Both path methods name files in the app's files directory
 * after the ID, so a Location needs its real ID before they point at its files. With ID 7, they
 * give location_7.png and map_7.png.
 */
package brividor.pinpoints.models;

import android.content.Context;

import java.io.File;
import java.io.Serializable;

/**
 * One saved place, a row of the Location table. Its photo and its cached map image are files in
 * the app's private storage, named by its ID.
 */
public class Location implements Serializable {

    /**
     * This stays 0 until setID runs. SQLite's AUTOINCREMENT IDs start at 1, so 0 never names a
     * stored row.
     */
    private long id;
    private String title;
    private String description;
    /**
     * Coordinates are kept as text, exactly as typed or as stored in the TEXT columns.
     */
    private String latitude;
    private String longitude;

    public Location(String title, String description, String latitude, String longitude) {
        this.title = title;
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public long getId() {
        return id;
    }

    public void setID(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLocationImagePath(Context context) {
        return new File(context.getFilesDir(), "location_" + id + ".png").getPath();
    }

    public String getMapImagePath(Context context) {
        return new File(context.getFilesDir(), "map_" + id + ".png").getPath();
    }
}
