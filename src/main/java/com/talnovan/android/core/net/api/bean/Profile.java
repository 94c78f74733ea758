/*
 * Public string fields describing a user profile; every value, dates and ids included, is kept as
 * unparsed text.
 */
package com.talnovan.android.core.net.api.bean;

public class Profile {

    public String user_id;
    public String id;
    public String name;
    public String last_login;
    public String gender;
    public String birthday;
    public String experience;
    public String icon;
    public String skill_id;
    public String idle;
    public String free_from;
    public String free_end;
    public String avatar;
}
