package com.dalmerel;

import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void mainActivityStartsWithRootViewAndTheSevenModules() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ReactRootView);
        ReactContext reactContext = ((MainApplication) activity.getApplication())
                .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        assertEquals(activity, reactContext.getCurrentActivity());
        List<String> names = new ArrayList<>();
        for (NativeModule module : reactContext.getNativeModules()) {
            names.add(module.getName());
        }
        assertEquals(Arrays.asList("DatabaseInterfaceModule", "SynchronizationInterfaceModule",
                "SettingsInterfaceModule", "DeviceAuditInterfaceModule", "DeviceInfoInterfaceModule",
                "LocationPermissionInterfaceModule", "TakeSurveyInterfaceModule"), names);
    }
}
