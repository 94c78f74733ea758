package com.qqApi.bean;

/**
 * Answer of the VOD API action CreateClass: the new class's id.
 */
public class CreateNewClass {
    public int newClassId;
}
