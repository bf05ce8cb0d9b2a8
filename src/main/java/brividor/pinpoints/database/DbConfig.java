/*
 * Holds shared constants naming the SQLite database, its schema version and the location table.
 */
package brividor.pinpoints.database;

public class DbConfig {
    public static final String DATABASE_NAME = "LSSDatabase";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_LOCATION = "Location";
}
