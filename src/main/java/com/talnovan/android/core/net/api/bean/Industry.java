/*
 * Id and name pair, exposed through public fields and getters.
 */
package com.talnovan.android.core.net.api.bean;

public class Industry {
    public String id,name;

    public String getId() {
        return id;
    }

    public String getName(){
        return name;
    }
}
