package com.dalmerel;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (MainActivity from the manifest, MainApplication's package) and
 * gives the tests the modules of the running app's React context, as JavaScript reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The app's singletons keep the context of the app they first saw: each test starts anew. */
    private static final String[] SINGLETONS = {"manager.GlobalDataManager", "backupAndExport.ResponsesBackup",
            "utils.AppPermissionUtils", "textToSpeech.TextToSpeechUtil", "QuestionTypeModule.ReferencePostalAddress",
            "deviceaudit.RecordAudio"};

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected ReactContext reactContext;

    @Before
    public void startApp() throws Exception {
        for (String name : SINGLETONS) {
            for (Field field : Class.forName("com.dalmerel." + name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        com.dalmerel.utils.Utils.imageURLs.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        reactContext = ((MainApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
    }

    @SuppressWarnings("unchecked")
    protected <T extends NativeModule> T module(Class<T> type) {
        for (NativeModule module : reactContext.getNativeModules()) {
            if (type.isInstance(module)) {
                return (T) module;
            }
        }
        throw new AssertionError("no module " + type.getSimpleName());
    }

    /** Lets the main looper and the background tasks finish. */
    protected static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle() && i > 2) {
                return;
            }
            Thread.sleep(25);
        }
    }

    /** A callback that keeps what it is called with. */
    protected static class Reply implements Callback {
        public final List<Object[]> calls = new ArrayList<>();

        @Override
        public void invoke(Object... args) {
            calls.add(args);
        }

        /** The first argument of the last call; fails when there was none. */
        public Object value() {
            if (calls.isEmpty()) {
                throw new AssertionError("callback not called");
            }
            Object[] last = calls.get(calls.size() - 1);
            return last.length == 0 ? null : last[0];
        }
    }
}
