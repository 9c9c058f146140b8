package com.dalmerel;

import android.os.AsyncTask;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does JavaScript's part: starts the app as Android does, then runs the calls of a text file
 * (-Dcalls=FILE, default examples/calls.txt) on the modules of the running app's React context.
 * A line is `Module.method [json, args]`, the array holding the non-Callback arguments in order;
 * `#` starts a comment. Prints `> call`, `< Module.method #N [callback arguments]` and
 * `! Module.method Exception: message`.
 */
@RunWith(RobolectricTestRunner.class)
public class JsHost {

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactContext reactContext = ((MainApplication) activity.getApplication())
                .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        String file = System.getProperty("calls", "examples/calls.txt");
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            JSONArray args = space < 0 ? new JSONArray() : JSON.parseArray(line.substring(space + 1));
            System.out.println("> " + name + " " + args.toJSONString());
            try {
                call(reactContext, name, args);
            } catch (InvocationTargetException e) {
                report(name, e.getCause());
            } catch (Exception e) {
                report(name, e);
            }
            settle();
        }
    }

    private static void report(String name, Throwable e) {
        System.out.println("! " + name + " " + e.getClass().getSimpleName() + ": " + e.getMessage());
    }

    private static void call(ReactContext reactContext, final String name, JSONArray args) throws Exception {
        String moduleName = name.substring(0, name.indexOf('.'));
        String methodName = name.substring(name.indexOf('.') + 1);
        for (NativeModule module : reactContext.getNativeModules()) {
            if (!module.getName().equals(moduleName)) {
                continue;
            }
            for (Method method : module.getClass().getMethods()) {
                if (!method.getName().equals(methodName) || !method.isAnnotationPresent(ReactMethod.class)) {
                    continue;
                }
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                int next = 0;
                int callbacks = 0;
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == Callback.class) {
                        final int number = ++callbacks;
                        values[i] = new Callback() {
                            @Override
                            public void invoke(Object... arguments) {
                                System.out.println("< " + name + " #" + number + " " + JSON.toJSONString(arguments));
                            }
                        };
                    } else {
                        Object value = args.get(next++);
                        values[i] = types[i] == String.class && value != null && !(value instanceof String)
                                ? JSON.toJSONString(value) : args.getObject(next - 1, types[i]);
                    }
                }
                method.invoke(module, values);
                return;
            }
            throw new NoSuchMethodException(name);
        }
        throw new IllegalArgumentException("no module " + moduleName);
    }

    /**
     * Lets the main looper and the background tasks finish, so that late callbacks print under
     * their call.
     */
    private static void settle() throws InterruptedException {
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
}
