/*
 * Pairs one Project with its Company; either one may be null.
 */
package com.talnovan.android.core.net.api.bean;

public class ProjectDetail {
    public Company company;
    public Project project;
}
