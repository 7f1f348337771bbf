/*
 * Test application class that runs its setup before App.onCreate. It first resets static
 * singletons and fields that Robolectric keeps across tests. On the first onCreate of this
 * instance it then prepares a fake phone, starts the stub delivery server, writes a session and
 * points both saved addresses at that server. Finally App.onCreate reads all of this as it would
 * on a real start.
 */
package ru.welrozo.rkexpeditor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.nio.file.Paths;

import ru.welrozo.rkexpeditor.gps.GpsTracker;
import ru.welrozo.rkexpeditor.gps.GpxGlobals;
import ru.welrozo.rkexpeditor.models.MyOrders;
import ru.welrozo.rkexpeditor.models.Orders;
import ru.welrozo.rkexpeditor.notification.NotificationCenter;
import ru.welrozo.rkexpeditor.settings.SettingsManager;
import stubs.DeliveryServer;

/**
 * The host's part of a run under Robolectric, then the app's own start (App.onCreate): the
 * app's static state as in a new process, a phone's IMEI, Android ID, granted permissions, GPS
 * and network providers with a fix, the replacement server from stubs/, a signed-in expeditor and
 * the Settings addresses pointing at that server.
 */
public class HostApp extends App {
    public static final double START_LAT = 55.7539, START_LON = 37.6208;
    public static final int EXP_ID = 5;
    public static final String EXP_NAME = "Петров Иван";
    public static DeliveryServer server;
    /**
     * Makes prepareDevice run at most once for each application object.
     */
    private boolean _devicePrepared;

    @Override
    public void onCreate() {
        // The reset comes before super.onCreate, so App loads the saved values into freshly reset
        // globals.
        freshProcess();
        if (!_devicePrepared) {
            _devicePrepared = true;
            prepareDevice();
        }
        super.onCreate();
    }

    private void prepareDevice() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE);
        // The fixed device id and Android ID give every run the same phone identity.
        shadowOf((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A last known GPS fix at START_LAT and START_LON gives a position that exists before any
        // simulated move.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(START_LAT, START_LON));

        try {
            // A server left over from an earlier test is stopped first. The address below is built
            // from the port the new server reports.
            if (server != null) server.stop();
            server = DeliveryServer.start(0, Paths.get("src/main/assets/demo/demo_order_list.xml"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Uses the same preferences file name and keys that SessionManager reads. commit stores
        // the values before App.onCreate reads them.
        getSharedPreferences("rkexpeditor_session", MODE_PRIVATE).edit()
                .putInt(SessionManager.KEY_EXP_ID, EXP_ID)
                .putString(SessionManager.KEY_EXP_NAME, EXP_NAME)
                .putString(SessionManager.KEY_EXP_GUID, "6f1c2a9e-3b7d-4e25-9c61-0d8f4b2a7e13")
                .putInt(SessionManager.KEY_EXP_FILIAL_ID, 1)
                .commit();
        String url = "http://127.0.0.1:" + server.port() + "/";
        // The delivery address and the GPX address both point at the one stub server.
        new SettingsManager(this).setSettings(url, url);
    }

    /**
     * Sets the wall-clock time and the elapsed-realtime stamp to now, with an accuracy of 5
     * metres.
     */
    public static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /**
     * Robolectric keeps the app's static fields from one test to the next; a device starts each
     * run in a new process.
     */
    private static void freshProcess() {
        try {
            // Nulling the singleton makes the next getInstance build an empty hub, which drops
            // observers left by earlier activities.
            setStatic(NotificationCenter.class, "instance", null);
            setStatic(GpsTracker.class, "_isStarted", false);
            setStatic(GpsTracker.class, "_location", null);
            setStatic(GpsTracker.class, "_locationManager", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Cleared so that MainActivity creates a new GpsTracker bound to this test's activity.
        _gpsTracker = null;
        MyOrders.getInstance().clear();
        Orders.getInstance().clear();
        GpxGlobals.TRACK_GUID = "";
        Globals.IS_DEBUG = false;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
