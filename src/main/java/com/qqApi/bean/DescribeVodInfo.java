package com.qqApi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the VOD API action DescribeVodInfo: the files of a class.
 */
public class DescribeVodInfo implements Serializable {
    public List<FileSet> fileSet;
}
