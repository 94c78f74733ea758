// Stand-in for the OneDrive SDK, not the SDK: one thumbnail, by its URL.
package com.onedrive.sdk.extensions;

import java.io.Serializable;

public class Thumbnail implements Serializable {
    public String url;
}
