/*
 * Account strings plus a nested Profile, which stays null unless assigned.
 */
package com.talnovan.android.core.net.api.bean;

public class User {

    public String id;
    public String type;
    public String email;
    public String mobile;
    public String username;
    public Profile profile;

}
