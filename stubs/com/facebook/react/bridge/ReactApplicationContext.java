// Stand-in for React Native's bridge (React Native is not rebuilt here): the application-wide
// React context handed to every module.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
