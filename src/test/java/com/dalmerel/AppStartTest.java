package com.dalmerel;

import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTestBase {

    @Test
    public void mainActivityStartsWithRootViewAndTheSevenModules() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ReactRootView);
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
