package com.qqApi.bean;

import java.util.List;

/**
 * Answer of the VOD API action DescribeAllClass: the top classes with their subclasses.
 */
public class MDescribeAll {
    public List<DataResult> data;
}
