package com.dalmerel.reactinterface.rssignature.utils;

/**
 * A point of a signature stroke.
 */
public class TimedPoint {
    /**
     * Plain coordinates set field by field, as the test's point helper does.
     */
    public float x;
    public float y;
}
