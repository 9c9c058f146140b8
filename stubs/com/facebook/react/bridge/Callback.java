// Stand-in for React Native's bridge (React Native is not rebuilt here): the callback through
// which a native module answers a JavaScript call.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
