/*
 * Name and id pair, exposed through public fields and getters.
 */
package com.talnovan.android.core.net.api.bean;

public class Hottags {

    public String name, id;

    public String getName() {
        return name;
    }

    public String getid() {
        return id;
    }
}
