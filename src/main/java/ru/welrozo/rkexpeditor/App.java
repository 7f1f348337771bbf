/*
 * Runs before any activity and copies the persisted configuration into the static Globals and
 * GpxGlobals fields: the device GUID, any server addresses saved in settings, and the signed-in
 * expeditor read through SessionManager. It also keeps the application context and the GPS tracker
 * in static fields, so code without a Context can reach them.
 */
package ru.welrozo.rkexpeditor;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.HashMap;

import ru.welrozo.rkexpeditor.gps.GpsTracker;
import ru.welrozo.rkexpeditor.gps.GpxGlobals;
import ru.welrozo.rkexpeditor.settings.SettingsManager;
import ru.welrozo.rkexpeditor.utils.Utils;

/**
 * The application: at start it sets the device GUID, the saved server addresses and the
 * expeditor's session.
 */
public class App extends Application {
    /**
     * Set in onCreate. getAppContext and getAppVersion rely on onCreate having run first.
     */
    private static Context _context;
    /**
     * Created by MainActivity.
     */
    static GpsTracker _gpsTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        _context = getApplicationContext();

        Globals.DeviceGuid = Utils.GuidFromImei();

        HashMap<String, String> settings = new SettingsManager(this).getSettings();
        // An empty or missing saved address keeps the built-in default in Globals.BASE_URL. The
        // same rule holds for the GPX address below.
        if (!TextUtils.isEmpty(settings.get(SettingsManager.SETTINGS_KEY_BASEURL)))
            Globals.BASE_URL = settings.get(SettingsManager.SETTINGS_KEY_BASEURL);
        if (!TextUtils.isEmpty(settings.get(SettingsManager.SETTINGS_KEY_GPXURL)))
            GpxGlobals.GPX_BASE_URL = settings.get(SettingsManager.SETTINGS_KEY_GPXURL);

        SessionManager session = new SessionManager(this);
        Globals.ExpId = session.getExpId();
        Globals.ExpName = session.getExpName();
        Globals.ExpGuid = session.getExpGuid();
        Globals.ExpFilialId = session.getExpFilialId();
    }

    public static Context getAppContext() {
        return _context;
    }

    public static String getAppVersion() {
        try {
            return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name gives an empty version string instead of an exception.
            return "";
        }
    }

    public static GpsTracker getGpsTracker() {
        return _gpsTracker;
    }
}
