// Stand-in for react-native-gesture-handler (a React Native library, not rebuilt here): the root
// view that would route touches to the gesture handlers; here a plain React root view.
package com.swmansion.gesturehandler.react;

import android.content.Context;

import com.facebook.react.ReactRootView;

public class RNGestureHandlerEnabledRootView extends ReactRootView {
    public RNGestureHandlerEnabledRootView(Context context) {
        super(context);
    }
}
