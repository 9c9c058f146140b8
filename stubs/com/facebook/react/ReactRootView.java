// Stand-in for React Native (not rebuilt here): the view that JavaScript's screens are drawn in.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    public ReactRootView(Context context) {
        super(context);
    }
}
