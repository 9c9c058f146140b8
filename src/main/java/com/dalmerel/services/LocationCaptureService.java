/*
 * Android service that, once created, registers for location updates from both the network and GPS
 * providers and keeps each provider's latest fix in its own listener, logging each capture.
 * onCreate must run first, since it obtains the LocationManager that onDestroy uses to unregister
 * both listeners. If a provider is missing or not permitted, the error is logged and the other
 * provider still registers.
 */
package com.dalmerel.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class LocationCaptureService extends Service {
    public static String PREF_LOCATION = "LocationPref";
    private LocationManager mLocationManager = null;
    /**
     * Minimum time between updates, in milliseconds, passed to requestLocationUpdates; with
     * LOCATION_DISTANCE (metres) an update needs both 30 s and 10 m to pass.
     */
    private static final int LOCATION_INTERVAL = 30000;
    private static final float LOCATION_DISTANCE = 10f;
    /**
     * Index order matters: onCreate registers index 0 for GPS and index 1 for network.
     */
    LocationListener[] mLocationListeners = new LocationListener[]{
            new LocationListener(LocationManager.GPS_PROVIDER),
            new LocationListener(LocationManager.NETWORK_PROVIDER)
    };
    private SharedPreferences sharedPreferences;

    private class LocationListener implements android.location.LocationListener {
        Location mLocation;

        public LocationListener(String provider) {
            // Starts as an empty Location tagged with the provider, so mLocation is non-null
            // before the first fix.
            mLocation = new Location(provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d("Morrow", "On status changed:" + status);

        }

        @Override
        public void onLocationChanged(Location location) {
            // Stored before the null check, so a null callback would clear the previous fix.
            mLocation = location;
            if (location != null) {
                Log.d("Morrow", "Location Captured:" + location.getLatitude() + ":" + location.getLongitude());
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d("Morrow", "onProviderEnabled");

        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d("Morrow", "onProvider disabled");
        }


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("Morrow", "onStartCommand");
        return 0;
    }

    @Override
    public void onCreate() {
        Log.e("Morrow", "onCreate");
        sharedPreferences = getApplicationContext().getSharedPreferences(PREF_LOCATION, MODE_PRIVATE);
        initializeLocationManager();
        try {
            // Network is requested first; each provider has its own try block, so a failure on one
            // does not stop the other.
            mLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListeners[1]);
        } catch (SecurityException ex) {
            Log.i("Morrow", "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d("Morrow", "network provider does not exist, " + ex.getMessage());
        }
        try {
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListeners[0]);
        } catch (SecurityException ex) {
            Log.i("Morrow", "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d("Morrow", "gps provider does not exist " + ex.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (LocationListener listener : mLocationListeners) {
            // Called for both listeners even when registration failed, so this relies on
            // removeUpdates tolerating listeners that were never registered.
            mLocationManager.removeUpdates(listener);
        }
    }

    private void initializeLocationManager() {
        Log.e("Morrow", "initializeLocationManager");
        // Fetched once; later calls keep the same manager.
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }
}
