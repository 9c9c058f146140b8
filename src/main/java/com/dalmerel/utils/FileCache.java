package com.dalmerel.utils;

import android.content.Context;

import java.io.File;

/**
 * Downloaded images kept in the app's cache directory, one file per URL.
 */
public class FileCache {
    private final File cacheDir;

    public FileCache(Context context) {
        // Under the app's cache directory, so deleteCache and the system may remove these files at
        // any time.
        cacheDir = new File(context.getCacheDir(), "images");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * The file for the url: named from the url's hash, so that any url makes a valid name.
     */
    public File getFile(String url) {
        // The name is a decimal hash and may be negative, e.g. "-123456".
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }
}
