/*
 * Reads and writes the app's settings in a private SharedPreferences file named
 * rkexpeditor_settings. setSettings also pushes the two URLs into Globals.BASE_URL and
 * GpxGlobals.GPX_BASE_URL. The running app therefore sees the new values without reading them back
 * from storage.
 */
package ru.welrozo.rkexpeditor.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import ru.welrozo.rkexpeditor.Globals;
import ru.welrozo.rkexpeditor.gps.GpxGlobals;

public class SettingsManager {

    // Shared Preferences
    private SharedPreferences pref;
    /**
     * One editor is created per manager and reused by every write.
     */
    private SharedPreferences.Editor editor;
    private Context _context;
    private final int PRIVATE_MODE = Context.MODE_PRIVATE;

    private static final String PREF_NAME = "rkexpeditor_settings";

    public static final String SETTINGS_KEY_BASEURL = "url";
    public static final String SETTINGS_KEY_GPXURL = "gpxurl";

    // Constructor
    public SettingsManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Keys that were never saved come back as empty strings.
     */
    public HashMap<String, String> getSettings() {
        HashMap<String, String> settings = new HashMap<String, String>();
        settings.put(SETTINGS_KEY_BASEURL, pref.getString(SETTINGS_KEY_BASEURL, ""));
        settings.put(SETTINGS_KEY_GPXURL, pref.getString(SETTINGS_KEY_GPXURL, ""));
        return settings;
    }

    public String getSetting(String paramName) {
        return pref.getString(paramName, "");
    }

    public void setSetting(String paramName, String value) {
        editor.putString(paramName, value);
        // commit writes synchronously on the calling thread, and its success flag is not checked.
        editor.commit();
    }

    public void setSettings(String url, String gpxUrl) {
        // The in-memory globals change first, so they take effect even if the commit below fails.
        Globals.BASE_URL = url;
        GpxGlobals.GPX_BASE_URL = gpxUrl;

        editor.putString(SETTINGS_KEY_BASEURL, url);
        editor.putString(SETTINGS_KEY_GPXURL, gpxUrl);
        editor.commit();
    }

}
