package com.dalmerel.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import com.facebook.react.bridge.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions of the app. Results come back to MainActivity.onRequestPermissionsResult:
 * code 101 for storage and device audit, code 110 for location, which MainActivity hands to
 * setIsLocationPermissionGranted.
 */
public class AppPermissionUtils {

    /**
     * Storage and device audit share this code, so a result with it may answer either request.
     */
    public static final int STORAGE_AND_DEVICE_AUDIT_PERMISSION = 101;
    public static final int LOCATION_PERMISSION = 110;

    private static AppPermissionUtils instance;

    private boolean isLocationPermissionGranted;
    /**
     * The callback of checkLocationPermission waiting for the user's answer.
     */
    private Callback locationPermissionCallback;

    private AppPermissionUtils() {
    }

    public static synchronized AppPermissionUtils getInstance() {
        if (instance == null) {
            instance = new AppPermissionUtils();
        }
        return instance;
    }

    /**
     * True when the GPS or the network location provider is on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // No location service counts as location off.
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * True when storage access is granted or not needed; otherwise asks for it (code 101) and
     * returns false. From Android 10 (API 29) the app writes only to its own folders, which need no
     * permission.
     */
    public boolean checkReadWritePermission(Activity activity) {
        // From API 29 the check is skipped, so this returns true without asking.
        if (!isStoragePermissionNeeded() || isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        // Read goes with write so both come in one dialog; the answer reaches MainActivity with
        // code 101, not this method's caller.
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_AND_DEVICE_AUDIT_PERMISSION);
        return false;
    }

    /**
     * Asks (code 101) for what device audit needs and is not yet granted: storage first (only
     * before API 29), then camera, microphone and location.
     */
    public void deviceAuditPermissions(Activity activity) {
        List<String> permissions = new ArrayList<String>();
        if (isStoragePermissionNeeded()) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        // Only what is still missing is asked, so when everything is granted no dialog shows and
        // no result comes back.
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (!isGranted(activity, permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), STORAGE_AND_DEVICE_AUDIT_PERMISSION);
        }
    }

    /**
     * Fine location granted: callback(true) at once. Otherwise keeps the callback and asks for fine
     * location (code 110; coarse goes with it, as Android 12 ignores a request for fine alone);
     * setIsLocationPermissionGranted answers the callback.
     */
    public void checkLocationPermission(Activity activity, Callback callback) {
        if (isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            isLocationPermissionGranted = true;
            callback.invoke(true);
            return;
        }
        // A second call before the answer replaces the kept callback, and the earlier one is never
        // invoked.
        locationPermissionCallback = callback;
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION);
    }

    /**
     * The user's answer to the location request; answers the kept callback once with it.
     */
    public void setIsLocationPermissionGranted(boolean granted) {
        isLocationPermissionGranted = granted;
        // Taken and cleared before the call, so a repeated result cannot invoke a React Native
        // callback a second time, which React Native does not allow.
        Callback callback = locationPermissionCallback;
        locationPermissionCallback = null;
        // A result with no check waiting only updates the flag.
        if (callback != null) {
            callback.invoke(granted);
        }
    }

    private static boolean isStoragePermissionNeeded() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    private static boolean isGranted(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
