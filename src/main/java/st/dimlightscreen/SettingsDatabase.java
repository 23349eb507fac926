package st.dimlightscreen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Key-value settings store in a single "entry" table holding title and value text; the string
 * "false" is returned when a key is missing.
 */
public class SettingsDatabase extends SQLiteOpenHelper {
    private SQLiteDatabase database;

    public SettingsDatabase(Context context) {
        super(context, "st_nightmode.db", null, 1);
        // Opens the database right away, which creates the table on first use.
        database = getWritableDatabase();
    }

    public long insertEntry(String title, String value) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("value", value);
        return database.insert(
                "entry",
                null,
                values);
    }

    public String getEntry(String entry_title) {
        // "false" stands for a missing key, so a stored value of "false" cannot be told apart from
        // no entry.
        String value = "false";

        String[] projection = {
                "_ID",
                "title",
                "value"
        };

        String selection = "title = ?";

        String[] selectionArgs = {entry_title};

        // With duplicate titles the loop keeps the last row, which is the lowest value in text
        // order.
        String sortOrder = "value DESC";

        Cursor c = database.query(
                "entry",  // The table to query
                projection,            // The columns to return
                selection,             // The columns for the WHERE clause
                selectionArgs,         // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                sortOrder
        );

        while(c.moveToNext()) {
            value = c.getString(
                    c.getColumnIndexOrThrow("value")
            );
        }

        c.close();

        return value;
    }

    public long updateEntry(String entry_title, String value) {
        ContentValues values = new ContentValues();
        values.put("value", value);

        // Which row to update, based on the title
        String selection = "title LIKE ?";
        String[] selectionArgs = {entry_title};

        return database.update(
                "entry",
                values,
                selection,
                selectionArgs);
    }

    /**
     * Method to either insert or update the db
     */
    public long saveEntry(String entry_title, String value) {
        String ret;
        ret = getEntry(entry_title);

        if(ret.equals("false") && DatabaseUtils.queryNumEntries(database, "entry", "title = ?", new String[]{entry_title}) == 0) {
            return insertEntry(entry_title, value);
        } else {
            return updateEntry(entry_title, value);
        }
    }

    /**
     * Create table and columns
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS entry (_ID INTEGER PRIMARY KEY,title TEXT,value TEXT)");
    }

    /**
     * Drops and recreates the table
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS entry";

        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    /**
     * Handles a downgrade the same way as an upgrade
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
