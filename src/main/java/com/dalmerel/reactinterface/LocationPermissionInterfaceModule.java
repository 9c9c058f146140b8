/*
 * Lets JavaScript run the location-permission check through checkLocationPermission. It hands the
 * current activity and the callback to AppPermissionUtils, and what the callback receives is
 * decided there.
 */
package com.dalmerel.reactinterface;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.dalmerel.utils.AppPermissionUtils;

import javax.annotation.Nonnull;

public class LocationPermissionInterfaceModule extends ReactContextBaseJavaModule {

    public static final int LOCATION_PERMISSION = 110;

    public LocationPermissionInterfaceModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void checkLocationPermission(Callback callback) {
        // getCurrentActivity can return null when no activity is attached, and that value is
        // passed on unchanged.
        AppPermissionUtils.getInstance().checkLocationPermission(getCurrentActivity(), callback);
    }

    @Nonnull
    @Override
    public String getName() {
        return "LocationPermissionInterfaceModule";
    }
}
