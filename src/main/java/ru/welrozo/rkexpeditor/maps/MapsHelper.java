/*
 * Supplies the device's latest location and fetches it lazily. The first call with no location
 * picks a fine-accuracy, no-cost provider, registers this object for updates and seeds the value
 * with the last known fix; later updates overwrite it through onLocationChanged.
 */
package ru.welrozo.rkexpeditor.maps;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import ru.welrozo.rkexpeditor.App;

public class MapsHelper implements LocationListener {
    private Location _mostRecentLocation = null;

    public Location getMostRecentLocation() {
        // The result can still be null when the provider has no last known fix.
        if (_mostRecentLocation == null) {
            getLocation();
        }

        return _mostRecentLocation;
    }

    private void getLocation() {
        // Get the location manager
        LocationManager locationManager = (LocationManager) App.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        // Define the criteria how to select the location provider
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setCostAllowed(false);
        // Passing false lets a provider be chosen even if it is currently disabled.
        String provider = locationManager.getBestProvider(criteria, false);

        // Minimum time 1 ms and minimum distance 0 m, so updates arrive as often as the provider
        // delivers them.
        locationManager.requestLocationUpdates(provider, 1, 0, this);
        _mostRecentLocation = locationManager.getLastKnownLocation(provider);
    }

    @Override
    public void onLocationChanged(Location location) {
        _mostRecentLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
