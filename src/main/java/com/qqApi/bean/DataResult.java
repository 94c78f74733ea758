package com.qqApi.bean;

import java.util.List;

/**
 * A class of the DescribeAllClass answer and its subclasses.
 */
public class DataResult {
    public Info info;
    public List<DataResult> subclass;

    public static class Info {
        public int id;
        public String name;
    }
}
