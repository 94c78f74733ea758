/*
 * Holds a field name and message pair, read back through two getters.
 */
package com.talnovan.android.core.net.api.bean;

public class Changeuser {

    public String field;
    public String message;

    public String getFid() {
        return field;
    }

    public String getMessage() {
        return message;
    }
}
