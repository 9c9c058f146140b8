// Stand-in for React Native's bridge (React Native is not rebuilt here): a module that JavaScript
// reaches by its name.
package com.facebook.react.bridge;

/**
 * Only getName here; React Native's interface also declares initialize.
 */
public interface NativeModule {
    String getName();
}
