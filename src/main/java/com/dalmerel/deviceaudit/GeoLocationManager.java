package com.dalmerel.deviceaudit;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the GPS and network providers for one fresh fix and hands it, with the session id, to a
 * LocationResult. Use a new instance for each request.
 */
public class GeoLocationManager {

    /**
     * How long to wait for a fix before answering with null, in milliseconds.
     */
    private static final long TIMEOUT = 20000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    private LocationResult locationResult;
    private long sessionId;
    private boolean done;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            finish(location);
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(null);
        }
    };

    /**
     * Receives the result of getLocation exactly once: the first fix, or null when there is none.
     */
    public static abstract class LocationResult {
        public abstract void gotLocation(Location location, long sessionId);
    }

    /**
     * Starts listening on every enabled provider the app may use (GPS needs fine location,
     * network fine or coarse). Without permission or an enabled provider the result is null at
     * once; otherwise it comes on the main thread with the first fix, or null after TIMEOUT.
     */
    public void getLocation(Context context, LocationResult result, long sessionId) {
        this.locationResult = result;
        this.sessionId = sessionId;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean fine = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        boolean listening = false;
        if (fine) {
            listening = requestUpdates(LocationManager.GPS_PROVIDER);
        }
        if (fine || coarse) {
            listening = requestUpdates(LocationManager.NETWORK_PROVIDER) || listening;
        }

        if (listening) {
            handler.postDelayed(timeout, TIMEOUT);
        } else {
            finish(null);
        }
    }

    /**
     * Registers the listener on the provider when it is enabled; returns whether it did.
     */
    private boolean requestUpdates(String provider) {
        try {
            if (locationManager == null || !locationManager.isProviderEnabled(provider)) {
                return false;
            }
            locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
            return true;
        } catch (SecurityException | IllegalArgumentException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Stops listening and answers; later fixes or the timeout do nothing.
     */
    private void finish(Location location) {
        if (done) {
            return;
        }
        done = true;
        handler.removeCallbacks(timeout);
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
        locationResult.gotLocation(location, sessionId);
    }
}
