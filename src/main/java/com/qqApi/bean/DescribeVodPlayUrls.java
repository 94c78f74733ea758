package com.qqApi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the VOD API action DescribeVodPlayUrls: the play URLs of a file.
 */
public class DescribeVodPlayUrls implements Serializable {
    public List<PlaySet> playSet;

    public static class PlaySet implements Serializable {
        public String url;
    }
}
