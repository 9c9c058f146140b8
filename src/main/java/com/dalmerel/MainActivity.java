package com.dalmerel;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.eggheadgames.siren.Siren;
import com.eggheadgames.siren.SirenAlertType;
import com.eggheadgames.siren.SirenVersionCheckType;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.dalmerel.backupAndExport.ResponsesBackup;
import com.dalmerel.manager.GlobalDataManager;
import com.dalmerel.services.LocationCaptureService;
import com.dalmerel.textToSpeech.TextToSpeechUtil;
import com.dalmerel.utils.AppPermissionUtils;
import com.dalmerel.utils.FileUtilities;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

public class MainActivity extends ReactActivity implements ComponentCallbacks2 {
    private ReactApplicationContext reactApplicationContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state is dropped, so a recreated activity starts fresh instead of restoring views
        // the React root cannot rebuild.
        super.onCreate(null);
        checkForAppUpdate();
    }

    @Override
    public void onTrimMemory(int level) {
        // Only the running-low levels clear the cache and recreate; background and hidden levels
        // are ignored, and any other level goes to the superclass.
        switch (level) {
            // low memory while running: clear the cache and rebuild the activity
            case   TRIM_MEMORY_RUNNING_MODERATE:
            case   TRIM_MEMORY_RUNNING_LOW:
            case   TRIM_MEMORY_RUNNING_CRITICAL:
                FileUtilities.deleteCache(getApplicationContext());
                runOnUiThread( new Runnable() {
                    public void run() {
                        recreate();
                    }
                });
                break;
            case   TRIM_MEMORY_UI_HIDDEN:
            case   TRIM_MEMORY_BACKGROUND:
            case   TRIM_MEMORY_MODERATE:
            case   TRIM_MEMORY_COMPLETE:
                break;
            default:
                super.onTrimMemory(level);
        }
    }

    private void checkForAppUpdate() {
        Siren siren = Siren.getInstance(getApplicationContext());
        siren.setVersionCodeUpdateAlertType(SirenAlertType.FORCE);
        siren.checkVersion(this, SirenVersionCheckType.IMMEDIATELY,
                "https://www.vendor.example/userimages/0/mobile/core/offlineapp.json");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // request the permissions needed for the device audit
        AppPermissionUtils.getInstance().deviceAuditPermissions(this);
        startService(new Intent(this, LocationCaptureService.class));

        // The React context is null until the React instance has finished loading, so the first
        // start may skip the backup.
        reactApplicationContext = ((ReactApplicationContext) getReactNativeHost().getReactInstanceManager().getCurrentReactContext());
        if(reactApplicationContext != null){
            try {
                String deviceKey = GlobalDataManager.getInstance().getDeviceKey();
                // A failed backup is only logged so it never stops the activity from starting.
                ResponsesBackup.getInstance().createResponsesBackupOnSdCard(deviceKey, ResponsesBackup.RESPONSES_BACKUP_ON_APP_LAUNCH, reactApplicationContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        GlobalDataManager.getInstance().migrateResponseImages(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TextToSpeechUtil.getInstance().stopSpeaking();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 101 reads the storage result without acting on it; only code 110 changes stored
        // state.
        switch (requestCode) {
            case AppPermissionUtils.STORAGE_AND_DEVICE_AUDIT_PERMISSION:
                if (grantResults.length > 0) {
                    int storageResult = grantResults[0];
                }
                break;
            case AppPermissionUtils.LOCATION_PERMISSION:
                // An empty result array means the request was cancelled, so it is treated as
                // denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppPermissionUtils.getInstance().setIsLocationPermissionGranted(true);
                } else {
                    AppPermissionUtils.getInstance().setIsLocationPermissionGranted(false);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Other receivers learn about configuration changes through this broadcast, since this
        // activity handles them itself.
        Intent intent = new Intent("onConfigurationChanged");
        intent.putExtra("newConfig", newConfig);
        sendBroadcast(intent);
    }

    @Override
    protected String getMainComponentName() {
        // Must match the component name registered on the JavaScript side, or no screen is shown.
        return "DalmeRel";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected ReactRootView createRootView() {
                return new RNGestureHandlerEnabledRootView(MainActivity.this);
            }
        };
    }
    /**
     * CLEAR_TASK with NEW_TASK replaces the whole task with a fresh MainActivity, and
     * EXCLUDE_FROM_RECENTS keeps it out of the recent apps list.
     */
    public static void exitApplicationAndRemoveFromRecent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_NO_ANIMATION |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
