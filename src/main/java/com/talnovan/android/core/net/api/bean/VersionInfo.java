/*
 * Serializable description of an app version: description text, two download links, the version
 * string and a force-update flag. Each getter and setter pair returns or stores its value
 * unchanged.
 */
package com.talnovan.android.core.net.api.bean;

import java.io.Serializable;

public class VersionInfo implements Serializable{
    private String Description;

    private String DirectDownloadLink;

    private String GooglePlayLink;

    /**
     * Kept as text; this class does no ordering or comparison of versions.
     */
    private String Version;

    /**
     * A primitive, so it defaults to false rather than null when it is never set.
     */
    private boolean ForceUpdate;

    public String getDescription() {
        return Description;
    }

    public String getDirectDownloadLink() {
        return DirectDownloadLink;
    }

    public String getGooglePlayLink() {
        return GooglePlayLink;
    }

    public String getVersion() {
        return Version;
    }

    public boolean isForceUpdate() {
        return ForceUpdate;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setDirectDownloadLink(String directDownloadLink) {
        DirectDownloadLink = directDownloadLink;
    }

    public void setGooglePlayLink(String googlePlayLink) {
        GooglePlayLink = googlePlayLink;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public void setForceUpdate(boolean forceUpdate) {
        ForceUpdate = forceUpdate;
    }
}
