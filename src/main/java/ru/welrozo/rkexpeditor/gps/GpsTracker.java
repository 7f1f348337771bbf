/*
 * Records the device position as track points and schedules their periodic upload. Construction
 * opens the track database, subscribes to order-change notifications and calls start. start runs
 * once until stop clears the static flag; it sets a repeating alarm that broadcasts a send request
 * to the GPX sender receiver and subscribes a listener to network and GPS updates. Each location
 * update or order change stores the fix in the static _location and writes it through
 * TracksDbAdapter, but only while MyOrders.hasWorked() is true.
 */
package ru.welrozo.rkexpeditor.gps;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.Toast;

import java.io.IOException;

import ru.welrozo.rkexpeditor.App;
import ru.welrozo.rkexpeditor.SessionManager;
import ru.welrozo.rkexpeditor.dialogs.Alert;
import ru.welrozo.rkexpeditor.gps.gpxsender.GpxSenderBroadcastReceiver;
import ru.welrozo.rkexpeditor.models.MyOrders;
import ru.welrozo.rkexpeditor.notification.Notifiable;
import ru.welrozo.rkexpeditor.notification.Notification;
import ru.welrozo.rkexpeditor.notification.NotificationCenter;

public class GpsTracker extends Service implements Notifiable {
	/**
	 * This flag is static, so a second instance in the same process skips start until stop clears
	 * it.
	 */
	private static boolean _isStarted = false;// Flag for tracker status
	private static boolean _isSaveStarted = false;
	private boolean _isGpsEnabled = false;// Flag for GPS status
	private boolean _isNetworkEnabled = false;// Flag for network status
	private boolean _canGetLocation = false;

	/**
	 * Shared by all instances and by the static getBestLocation; each listener callback overwrites
	 * it.
	 */
	private static Location _location;// Location
	private double _latitude;// Latitude
	private double _longitude;// Longitude

	private static LocationManager _locationManager;
	private Criteria _criteria;
	private MyLocationListener _locationListener;
	private String _provider;

	private PendingIntent _sendGpxIntent;
	private AlarmManager _sendGpxAlarmManager;

	private TracksDbAdapter _tracks;

	private final Context _context;

	public GpsTracker(Context context) {
		this._context = context;

		// The database must be open before start, because a cached last-known location is saved
		// straight away through the listener.
		_tracks = new TracksDbAdapter(_context);
		_tracks.open();

		_locationListener = new MyLocationListener();

		start();

		NotificationCenter.getInstance().addObserver(
				MyOrders.MYORDERS_CHANGED, this);
	}

	public void start() {
		if (_isStarted)
			return;

		_isStarted = true;

		initSendLocationAlarm();
		initLocationManager();
	}

	private void initSendLocationAlarm() {
		Intent intent = new Intent(_context,
				GpxSenderBroadcastReceiver.class);
		intent.setAction(GpxSenderBroadcastReceiver.SEND_GPX_REQUEST);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this receiver, so
		// setting the alarm again replaces the earlier schedule rather than adding another.
		_sendGpxIntent = PendingIntent.getBroadcast(_context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		_sendGpxAlarmManager = (AlarmManager) _context
				.getSystemService(ALARM_SERVICE);

		// The first broadcast fires about one second from now, then repeats every SEND_GPX_TIME
		// (30 seconds); RTC_WAKEUP wakes the device for it.
		_sendGpxAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + 1000, GpxGlobals.SEND_GPX_TIME,
				_sendGpxIntent);
	}

	public void stop() {
		// Only location updates are removed; the upload alarm set by start stays scheduled.
		_isStarted = false;

		if (_locationManager != null) {
			_locationManager.removeUpdates(_locationListener);
		}
	}

	private void initLocationManager() {
		_locationManager = (LocationManager) _context
				.getSystemService(LOCATION_SERVICE);

		_criteria = new Criteria();
		_criteria.setAccuracy(Criteria.ACCURACY_FINE);
		_criteria.setCostAllowed(false);

		// getting GPS status
		_isGpsEnabled = _locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// getting network status
		_isNetworkEnabled = _locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		_canGetLocation = _isGpsEnabled || _isNetworkEnabled;

		// Passing false for enabledOnly allows a provider that is switched off, whose last-known
		// location may be old or null.
		_provider = _locationManager.getBestProvider(_criteria, false);
		_location = _locationManager.getLastKnownLocation(_provider);

		_locationListener = new MyLocationListener();

		// A cached fix is fed through the listener so it is saved and shown at once. With no fix
		// and no enabled provider, the location settings screen is opened instead.
		if (_location != null)
			_locationListener.onLocationChanged(_location);
		else if (!_isGpsEnabled && !_isNetworkEnabled) {
			// no provider is enabled
			Intent intent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			_context.startActivity(intent);
		}

		// request updates from both the network and the GPS provider
		_locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER,
				GpxGlobals.MIN_TIME_BW_UPDATES,
				GpxGlobals.MIN_DISTANCE_CHANGE_FOR_UPDATES,
				_locationListener);

		// Both providers deliver to the same listener, throttled by MIN_TIME_BW_UPDATES (one
		// minute) and MIN_DISTANCE_CHANGE_FOR_UPDATES (10 metres), so the most recent fix from
		// either one wins.
		_locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER,
				GpxGlobals.MIN_TIME_BW_UPDATES,
				GpxGlobals.MIN_DISTANCE_CHANGE_FOR_UPDATES,
				_locationListener);
	}

	private static String getBestProviderNameViaCriteria() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		return _locationManager.getBestProvider(criteria, true);
	}

	/**
	 * Returns the cached fix. If none exists yet, it falls back to the GPS provider's last-known
	 * location, then the network's, and caches whichever it takes. It needs _locationManager,
	 * which is set only once initLocationManager has run.
	 */
	public static Location getBestLocation() {
		if (_location == null) {
			Location lastKnownLocationNetworkProvider = _locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			Location lastKnownLocationGPSProvider = _locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			if (lastKnownLocationGPSProvider != null) {
				_location = lastKnownLocationGPSProvider;
			} else if (lastKnownLocationNetworkProvider != null) {
				_location = lastKnownLocationNetworkProvider;
			}
		}
		return _location;
	}

	/**
	 * The last value is kept when _location is null, so this returns 0.0 until a fix has been
	 * seen.
	 */
	public double getLatitude() {
		if (_location != null) {
			_latitude = _location.getLatitude();
		}

		return _latitude;
	}

	public double getLongitude() {
		if (_location != null) {
			_longitude = _location.getLongitude();
		}

		return _longitude;
	}

	public boolean canGetLocation() {
		return _canGetLocation;
	}

	public boolean started() {
		return _isStarted;
	}

	public void showSettingsAlert() {
		Alert.showWarningDialog(_context, "Gps is settings", "Gps is not enabled. Do you want to go to settings menu?",
								"Cancel", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								},
								"Settings", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
										_context.startActivity(intent);
									}
								});
	}

	/**
	 * A point is stored only when MyOrders reports worked orders and a location exists. The name
	 * comes from the session's getExpName, the time from the fix, and the fix type and satellite
	 * count are constant strings.
	 */
	public void saveLocation() {
		MyOrders myOrders = MyOrders.getInstance();

		if (!myOrders.hasWorked())
			return;

		Location location = getBestLocation();

		if (location != null) {
			SessionManager session = new SessionManager(App.getAppContext());
			String expName = session.getExpName();
			long time = location.getTime();

			_tracks.addTrack(location.getLatitude(), location.getLongitude(), expName, time, "2d", "2");
		}
	}

	@Override
	public void onNotification(Notification notify) throws IOException {
		// Only order-change notifications are handled, so each change to the order list records a
		// point immediately.
		if(notify.getId().equals(MyOrders.MYORDERS_CHANGED))
			saveLocation();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		NotificationCenter.getInstance().removeObserver(MyOrders.MYORDERS_CHANGED, this);
		try {
			stop();
			if (_tracks != null)
				_tracks.close();
		} catch (Exception ex) {
		}

		super.onDestroy();
	}

	private class MyLocationListener implements LocationListener {
		
		@Override
		public void onLocationChanged(Location location) {
			GpsTracker._location = location;
			saveLocation();
			
			Toast.makeText(_context,
					"RKE: Location: [" + location.getLatitude() + ", " + location.getLongitude() + "]",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Toast.makeText(_context,
					"RKE: " + provider + "'s status changed to " + status + "!",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onProviderEnabled(String provider) {
			Toast.makeText(_context,
					"RKE: Provider " + provider + " enabled!", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onProviderDisabled(String provider) {
			Toast.makeText(_context,
					"RKE: Provider " + provider + " disabled!",
					Toast.LENGTH_SHORT).show();
		}

	}
}
