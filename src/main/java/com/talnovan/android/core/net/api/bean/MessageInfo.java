/*
 * Serializable message record holding text, timing strings, a counter value and a list of ids.
 */
package com.talnovan.android.core.net.api.bean;

import java.io.Serializable;
import java.util.List;

public class MessageInfo implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after the class is edited.
     */
    private static final long serialVersionUID = 7981560250804078637L;
    public String sn;
    public byte cyclicity;
    public int value = 0;
    public String date;
    public String message;
    public String time;

    public List<String> id;

}
