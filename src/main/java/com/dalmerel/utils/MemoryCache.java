package com.dalmerel.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Decoded images by URL, held softly so that memory pressure can take them back.
 */
public class MemoryCache {
    /**
     * Synchronized so that puts from several threads cannot corrupt the map.
     */
    private final Map<String, SoftReference<Bitmap>> cache =
            Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

    public void put(String id, Bitmap bitmap) {
        // A later put for the same id replaces the earlier reference.
        cache.put(id, new SoftReference<Bitmap>(bitmap));
    }
}
