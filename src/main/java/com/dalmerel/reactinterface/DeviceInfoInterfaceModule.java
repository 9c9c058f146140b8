/*
 * Gives JavaScript a device identifier through getDeviceSerialNumber. It prefers the telephony
 * IMEI or device id and falls back to the Settings.Secure ANDROID_ID, depending on the API level.
 */
package com.dalmerel.reactinterface;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import javax.annotation.Nonnull;

public class DeviceInfoInterfaceModule extends ReactContextBaseJavaModule {

    /**
     * Used to obtain the telephony service and the content resolver for the ANDROID_ID fallback.
     */
    ReactApplicationContext context;

    public DeviceInfoInterfaceModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @ReactMethod
    public void getDeviceSerialNumber(Callback successCallBack, Callback failureCallBack) {

        try {

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String deviceId = null;
            // On API 26 and later, getImei is tried first, and a null result falls back to
            // ANDROID_ID.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                deviceId = tm.getImei();
                if (deviceId == null) {
                    deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } else {
                // Below API 26, getDeviceId is used unless it is null or equals the all-zero value
                // checked here. In either of those cases ANDROID_ID is used instead.
                if (tm.getDeviceId() != null && !tm.getDeviceId().equals("000000000000000")) {
                    deviceId = tm.getDeviceId();
                } else {
                    deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            }

            successCallBack.invoke(deviceId);
        } catch (SecurityException ex) {
            ex.printStackTrace();
            failureCallBack.invoke(ex.getMessage());
        }
    }

    @Nonnull
    @Override
    public String getName() {
        return "DeviceInfoInterfaceModule";
    }
}
