package com.dalmerel.reactinterface;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * The app's native modules, as JavaScript reaches them.
 */
public class DalmerelPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Every call builds new modules bound to the given context; a module left out of this list
        // cannot be reached from JavaScript.
        return Arrays.<NativeModule>asList(
                new DatabaseInterfaceModule(reactContext),
                new SynchronizationInterfaceModule(reactContext),
                new SettingsInterfaceModule(reactContext),
                new DeviceAuditInterfaceModule(reactContext),
                new DeviceInfoInterfaceModule(reactContext),
                new LocationPermissionInterfaceModule(reactContext),
                new TakeSurveyInterfaceModule(reactContext));
    }
}
