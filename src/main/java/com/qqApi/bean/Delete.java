package com.qqApi.bean;

/**
 * Answer of the VOD API action DeleteVodFile; codeDesc is "Success" when the file is gone.
 */
public class Delete {
    public String codeDesc;
}
