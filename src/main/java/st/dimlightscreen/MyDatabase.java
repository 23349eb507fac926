package st.dimlightscreen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabase extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "st_nightmode.db";
    public static final String TABLE_NAME = "entry";
    public static final String COLUMN_NAME_TITLE = "title";
    public static final String COLUMN_NAME_VALUE = "value";


    private SQLiteDatabase read;
    private SQLiteDatabase write;
    /**
     * The database is opened for writing as soon as the helper is built, and every method below
     * uses that one handle.
     */
    public MyDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        write = this.getWritableDatabase();
    }


    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE IF NOT EXISTS entry ("+"_ID"+" INTEGER PRIMARY KEY,"+
                    COLUMN_NAME_TITLE+" TEXT,"+
                    COLUMN_NAME_VALUE+" TEXT)";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS entry";


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade policy: discard the data and start over
        db.execSQL(SQL_DELETE_ENTRIES);
        // Downgrades go through the same path, so any version change drops all stored entries.
        onCreate(db);
    }
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }


    public void clean(){
        // Null where and args remove every row in the table.
        write.delete(TABLE_NAME, null, null);
    }
    public long insertData(String title,String value)
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_TITLE, title);
        values.put(COLUMN_NAME_VALUE, value);

        long newRowId = write.insert(TABLE_NAME,null,values);
        return newRowId;
    }
   public String readData(String dbtitle)
   {
       // The string "false" is returned when no row has this title; savedata then counts the rows
       // to decide whether to insert.
       String toret="false";

       String[] projection = {
               "_ID",
               COLUMN_NAME_TITLE,
               COLUMN_NAME_VALUE
       };


       String selection = COLUMN_NAME_TITLE + " = ?";
       String[] selectionArgs = { dbtitle };



       String sortOrder =
               COLUMN_NAME_VALUE + " DESC";

       Cursor cursor = write.query(
               TABLE_NAME,   // The table to query
               projection,             // The array of columns to return (pass null to get all)
               selection,              // The columns for the WHERE clause
               selectionArgs,          // The values for the WHERE clause
               null,                   // don't group the rows
               null,                   // don't filter by row groups
               sortOrder               // The sort order
       );



       // If several rows share the title, they come sorted by value descending and the loop keeps
       // the last one. That is the smallest value in text order, for example "10" rather than "9".
       while (cursor.moveToNext()) {
           toret = cursor.getString(
           cursor.getColumnIndexOrThrow(COLUMN_NAME_VALUE));
       }
       cursor.close();






       return toret;
   }
    /**
     * LIKE makes % and _ in the title act as wildcards, and SQLite matches ASCII letters
     * regardless of case, so more than one title can match.
     */
    public long deleteData(String dbtitle)
    {
        // Define 'where' part of query.
        String selection = COLUMN_NAME_TITLE + " LIKE ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = { dbtitle };
        // Issue SQL statement.
        long deletedRows = write.delete(TABLE_NAME, selection, selectionArgs);
        return deletedRows;
    }
    public long updateData(String dbtitle,String newValue)
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_VALUE, newValue);

        // Which row to update, based on the title
        String selection = COLUMN_NAME_TITLE + " LIKE ?";
        String[] selectionArgs = { dbtitle };

        long count = write.update(
                TABLE_NAME,
                values,
                selection,
                selectionArgs);
        return count;
    }
    //Метод, который записывает данные в базу: создает запись, если она не существует, иначе обновляет
    public long savedata(String title,String newValue){
        long toret = 0;
        if(readData(title).equals("false") && DatabaseUtils.queryNumEntries(write, TABLE_NAME, COLUMN_NAME_TITLE + " = ?", new String[]{ title }) == 0){
            toret = insertData(title,newValue);
        }
        else{
            toret = updateData(title,newValue);
        }
        return toret;
    }



}
