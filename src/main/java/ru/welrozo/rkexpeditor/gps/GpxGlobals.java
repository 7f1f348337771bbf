package ru.welrozo.rkexpeditor.gps;

public class GpxGlobals {
    // The minimum distance to change Updates in meters
    public static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    // The minimum time between updates in milliseconds
    public static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

    /**
     * Repeat interval of the upload alarm set in GpsTracker.
     */
    public static final long SEND_GPX_TIME = 30 * 1000; // 30 sec

    public static String GPX_BASE_URL = "http://gpx.tracker.example/";

    /**
     * Path under GPX_BASE_URL, joined at upload time so a changed base is used at once.
     */
    public static String GPX_ADDTRACK_URL = "api/gpx/addgpx/";

    /**
     * Built once from GPX_BASE_URL at class load. Changing the base later does not update it.
     */
    public static String GPX_SAVEDEV_URL = GPX_BASE_URL + "api/gpx/SaveDevice/";

    public static boolean GPX_STARTED = false;

    public static String TRACK_GUID = "";
}
