package com.qqApi.bean;

/**
 * Answer of the VOD API action CreateClass; the code reads none of it.
 */
public class CreateNewClass {
}
