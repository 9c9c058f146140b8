package com.dalmerel.model;

/**
 * The Model class for BaseColumn
 *
 */
public class BaseColumn {

    public static String[] toArray() {

        return null;
    }

}
