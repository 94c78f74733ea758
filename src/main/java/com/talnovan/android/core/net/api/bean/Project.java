/*
 * Public string fields describing one project listing. Price, period, times and all other values
 * are unparsed text, so callers convert them as needed.
 */
package com.talnovan.android.core.net.api.bean;

public class Project {

    public String name;
    public String publicTime;
    public String period;
    public String company;
    public String price;
    public String companyProperty;
    public String location;
    public String experience;
    public String industry;
    public String educationBackground;
    public String introduce;
    public String jobRequirements;
    public String imageUrl;
}
