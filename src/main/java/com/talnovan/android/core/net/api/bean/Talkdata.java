/*
 * Wraps one string, set at construction and returned by getMessage.
 */
package com.talnovan.android.core.net.api.bean;

public class Talkdata {

    public String data;

    public Talkdata(String  data){
        this.data = data;
    };



    public String getMessage() {
        return data;
    }
}
