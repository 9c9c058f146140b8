package com.dalmerel.model;

/**
 * Each Model class will extend the BaseModel, initially this will be a blank class.
 *
 */
public class BaseModel {

    public BaseModel() {

    }

}
