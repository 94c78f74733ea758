package com.talnovan.android.core.net.api.bean;

import java.io.Serializable;

/**
 * Serializable set of public string fields describing a company, including its image URL.
 */
public class Company implements Serializable{
    public String name;
    public String location;
    public String property;
    public String introduce;
    public String attestation;
    public String  imageUrl;
}
