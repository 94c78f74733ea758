package com.qqApi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One file of a DescribeVodInfo answer. isPlaying is the list's own state, not the API's.
 */
public class FileSet implements Serializable {
    public String fileId;
    public String fileName;
    public String imageUrl;
    public List<DescribeVodPlayUrls.PlaySet> playSet;
    public boolean isPlaying;
}
