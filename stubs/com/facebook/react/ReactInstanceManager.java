// Stand-in for React Native (not rebuilt here): it makes the React context when the host activity
// first resumes (React Native's context is ready only after the first start, so it is null before)
// and fills it with the modules that the packages create.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

public class ReactInstanceManager {
    private final Context context;
    private final List<ReactPackage> packages;
    private ReactApplicationContext currentReactContext;

    ReactInstanceManager(Context context, List<ReactPackage> packages) {
        this.context = context;
        this.packages = packages;
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    void onHostResume(Activity activity) {
        // The context is built here on first resume, synchronously and without JavaScript; React
        // Native builds it in the background.
        if (currentReactContext == null) {
            ReactApplicationContext reactContext = new ReactApplicationContext(context);
            for (ReactPackage reactPackage : packages) {
                reactContext.getNativeModules().addAll(reactPackage.createNativeModules(reactContext));
            }
            currentReactContext = reactContext;
        }
        currentReactContext.setCurrentActivity(activity);
    }

    void onHostPause(Activity activity) {
        if (currentReactContext != null && currentReactContext.getCurrentActivity() == activity) {
            currentReactContext.setCurrentActivity(null);
        }
    }
}
