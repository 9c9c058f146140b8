package com.dalmerel.utils;

public class ListUtil {

    /**
     * Linear scan; a null array contains nothing.
     */
    public static boolean isPresentIn(long[] values, long value) {
        if (values == null) {
            return false;
        }
        for (long each : values) {
            if (each == value) {
                return true;
            }
        }
        return false;
    }
}
