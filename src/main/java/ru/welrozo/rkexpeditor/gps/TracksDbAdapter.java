/*
 * Wraps the track database. open creates the helper and the writable connection that the other
 * methods use, so it must be called first. Points are inserted as unsent and each insert posts a
 * notification. setSended flags uploaded rows, and the fetch methods return cursors already
 * positioned on their first row.
 */
package ru.welrozo.rkexpeditor.gps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ru.welrozo.rkexpeditor.db.DbHelper;
import ru.welrozo.rkexpeditor.notification.NotificationCenter;

public class TracksDbAdapter {

	private static final String TAG = "TracksDbAdapter";
	
	/**
	 * Caps both the unsent batch and the fetchAllTracks listing at 50 rows.
	 */
	private static final int ROW_LIMIT = 50;
    
	public static final String NOTIFICATION_MESSAGE = "ru.welrozo.rkexpeditor.TracksDbAdapter.NOTIFICATION_MESSAGE";
	
    private DbHelper mDbHelper;
    private SQLiteDatabase _db;
    private Context _context;

    public TracksDbAdapter(Context ctx) {
        _context = ctx;
    }

    public TracksDbAdapter open() {
        mDbHelper = new DbHelper(_context);
        _db = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    public long addTrack(double lat, double lon, String name, long time, String fix, String sat) {
        ContentValues track = new ContentValues();
        track.put(DbHelper.GPX_LAT, lat);
        track.put(DbHelper.GPX_LON, lon);
        track.put(DbHelper.GPX_NAME, name);
        track.put(DbHelper.GPX_TIME, time);        
        track.put(DbHelper.GPX_FIX, fix);
        track.put(DbHelper.GPX_SAT, sat);
        track.put(DbHelper.GPX_SEND, 0);

    	// insert returns the new row id, or -1 if the row could not be written; the notification
    	// is posted either way.
    	long k = _db.insert(DbHelper.GPX_TABLE, null, track);
    	
    	postNotification();
    	
    	return k;
    }

    private void postNotification() {
    	NotificationCenter notificationCenter = NotificationCenter.getInstance();
    	
		notificationCenter.postNotification(
				this,
				NOTIFICATION_MESSAGE,
				"Track Is Inserted.");
    }

    /**
     * ids goes verbatim inside IN (...), so it must be a comma-separated list of row ids; for
     * example "3,4,9" flags those three rows.
     */
    public void setSended(String ids)
    {
    	String sql = "UPDATE " + DbHelper.GPX_TABLE + " SET " + DbHelper.GPX_SEND + "=1 WHERE " + DbHelper.GPX_ID + " in ("+ids+")";
    	_db.execSQL(sql);
    }
    
    public boolean deleteAllTracks() {

        // A null where clause deletes every row, and the result is true only if at least one row
        // was removed.
        int doneDelete = _db.delete(DbHelper.GPX_TABLE, null, null);
        Log.w(TAG, Integer.toString(doneDelete));
        return doneDelete > 0;

    }

    public Cursor fetchNoSendTracks(){
    	// Unsent rows come in no declared order, at most 50 per call, and marking them sent lets
    	// the next call return the following batch.
    	String sql = "SELECT * FROM " + DbHelper.GPX_TABLE + " WHERE " + DbHelper.GPX_SEND + "=0 LIMIT " + ROW_LIMIT +";";
        Cursor mCursor = _db.rawQuery(sql, null);
        if (mCursor != null) {
            // Callers read the first row before calling moveToNext; on an empty result moveToFirst
            // returns false and the cursor has no rows.
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    
    public Cursor fetchLastTracks(int count) {
    	String sql = "SELECT * FROM " + DbHelper.GPX_TABLE + " ORDER BY " + DbHelper.GPX_ID + " DESC LIMIT " + count +";";
        Cursor mCursor = _db.rawQuery(sql, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
	}

    public Cursor fetchAllTracks(){
    	String sql = "SELECT * FROM " + DbHelper.GPX_TABLE + " ORDER BY " + DbHelper.GPX_ID + " DESC LIMIT " + ROW_LIMIT +";";
        Cursor mCursor = _db.rawQuery(sql, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
}
