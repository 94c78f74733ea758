// Stand-in for the OneDrive SDK, not the SDK: a set of thumbnails of an item.
package com.onedrive.sdk.extensions;

import java.io.Serializable;

public class ThumbnailSet implements Serializable {
    public Thumbnail medium;
}
