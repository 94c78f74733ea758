/*
 * Holds the fields of a parent login reply: status code and message, child and login counts, and
 * the child's faceid, name, and kindergarten and class ids and names.
 */
package com.pelvavik.phone.growthalbum;

import java.io.Serializable;

public class ParentLoginResponseBean implements Serializable {

    public int Status;
    public String Message;
    public int childnum;
    public int logincount;
    public String faceid;
    public String childname;
    public String kindid;
    public String kindname;
    public String classid;
    public String classname;

    @Override
    public String toString() {
        return "ParentLoginResponseBean{" +
                "Status='" + Status + '\'' +
                ", Message='" + Message + '\'' +
                ", childnum=" + childnum +
                ", logincount=" + logincount +
                ", faceid='" + faceid + '\'' +
                ", childname='" + childname + '\'' +
                ", kindid='" + kindid + '\'' +
                ", kindname='" + kindname + '\'' +
                ", classid='" + classid + '\'' +
                ", classname='" + classname + '\'' +
                '}';
    }
}
