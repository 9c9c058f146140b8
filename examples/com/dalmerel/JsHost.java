package com.dalmerel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;

import org.junit.Test;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Does JavaScript's part: starts the app as Android does (AppTestBase), then runs the calls of a text file
 * (-Dcalls=FILE, default examples/calls.txt) on the modules of the running app's React context.
 * A line is `Module.method [json, args]`, the array holding the non-Callback arguments in order;
 * `#` starts a comment. Prints `> call`, `< Module.method #N [callback arguments]` and
 * `! Module.method Exception: message`.
 */
public class JsHost extends AppTestBase {

    @Test
    public void run() throws Exception {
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
}
