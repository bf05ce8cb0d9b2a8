/*
 * Wraps the app's SQLite database and its single Location table. onCreate makes the table, and
 * insert, update, delete and findAll map Location objects to rows and back. Every operation opens
 * the database, runs one statement and then closes the helper, so no connection stays open between
 * calls. The four place values are stored as TEXT, exactly as the Location strings hold them.
 */
package brividor.pinpoints.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import brividor.pinpoints.models.Location;

/**
 * The Location table: an ID primary key and the four values of a place.
 */
public class SqliteTable extends SQLiteOpenHelper {

    /**
     * The order matters: findAll reads each value by its index in this array, with the ID at 0.
     */
    private static final String[] COLUMNS = {"ID", "title", "description", "latitude", "longitude"};

    public SqliteTable(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + DbConfig.TABLE_LOCATION + " (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " title TEXT, description TEXT, latitude TEXT, longitude TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The ID is left out, so AUTOINCREMENT assigns it on insert and update never changes it.
     */
    private ContentValues toValues(Location location) {
        ContentValues values = new ContentValues();
        values.put("title", location.getTitle());
        values.put("description", location.getDescription());
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        return values;
    }

    /**
     * Returns the new row's ID, or -1 when no row was added.
     */
    public long insert(Location location) {
        long id = getWritableDatabase().insert(DbConfig.TABLE_LOCATION, null, toValues(location));
        close();
        return id;
    }

    /**
     * The column name goes into the WHERE text and the value is bound to its ?. For example,
     * update("ID", "3", place) rewrites the four values of row 3. Returns the number of rows
     * changed, which is 0 when none match.
     */
    public int update(String column, String value, Location location) {
        int rows = getWritableDatabase().update(DbConfig.TABLE_LOCATION, toValues(location), column + " = ?", new String[]{value});
        close();
        return rows;
    }

    /**
     * Works like update: delete("ID", "3") removes row 3 and returns 1, or returns 0 when there is
     * no such row.
     */
    public int delete(String column, String value) {
        int rows = getWritableDatabase().delete(DbConfig.TABLE_LOCATION, column + " = ?", new String[]{value});
        close();
        return rows;
    }

    /**
     * Returns Objects that are all Locations, so callers cast them. The list is empty when the
     * table has no rows.
     */
    public ArrayList<Object> findAll() {
        ArrayList<Object> locations = new ArrayList<>();
        // Ordering by ID returns rows in the order they were inserted, so index 0 is the oldest
        // place.
        Cursor cursor = getReadableDatabase().query(DbConfig.TABLE_LOCATION, COLUMNS, null, null, null, null, "ID");
        while (cursor.moveToNext()) {
            Location location = new Location(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
            // The constructor leaves the ID at 0, so it is copied from column 0 afterwards.
            location.setID(cursor.getLong(0));
            locations.add(location);
        }
        cursor.close();
        close();
        return locations;
    }
}
