/*
 * Holds a status code and message pair from a response, and toString prints both fields for
 * logging.
 */
package com.pelvavik.phone.growthalbum;

import java.io.Serializable;

public class CommonSimpleResponseBean implements Serializable {

    public int Status;
    public String Message;

    @Override
    public String toString() {
        return "CommonSimpleResponseBean{" +
                "Status=" + Status +
                ", Message='" + Message + '\'' +
                '}';
    }
}
