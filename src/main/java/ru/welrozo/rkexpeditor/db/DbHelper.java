/*
 * Creates and versions the local SQLite database that holds GPS track points in a single table.
 * The column-name constants are shared with the adapter that inserts and queries rows, so renaming
 * one changes both the schema and every query built from it. The framework calls onCreate on first
 * open and onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
package ru.welrozo.rkexpeditor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {
	private static final String TAG = "DbHelper";
	
    public static final String GPX_TABLE 	= "gpx";
    
    public static final String GPX_ID 		= "_id";
    public static final String GPX_NAME		= "name";
    public static final String GPX_LAT 		= "lat";
    public static final String GPX_LON 		= "lon";
    public static final String GPX_TIME 	= "time";
    public static final String GPX_FIX 		= "fix";
    public static final String GPX_SAT 		= "sat";
    public static final String GPX_SEND 	= "send";
    
    private static final String DATABASE_NAME 		= "rkexp";
    /**
     * Raising this number makes the framework call onUpgrade, which drops every stored point.
     */
    private static final int DATABASE_VERSION 		= 1;

    /**
     * The send column holds 0 for points written by addTrack and 1 once setSended has flagged
     * them; time is stored as an integer.
     */
    private static final String DATABASE_CREATE 	= "CREATE TABLE " + 
            											GPX_TABLE + " (" +
            											GPX_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            											GPX_NAME + " TEXT," +
            											GPX_LAT + " REAL," +
            											GPX_LON + " REAL," +
            											GPX_TIME + " INTEGER," +
            											GPX_FIX + " TEXT," + 
            											GPX_SAT + " TEXT," + 
            											GPX_SEND + " INTEGER" +
            											");";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "--- onCreate database ---");
        // create table
        db.execSQL(DATABASE_CREATE);
        
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + GPX_TABLE);
        onCreate(db);
    }
}
