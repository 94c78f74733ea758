// Stand-in for the OneDrive SDK, not the SDK: the file facet of a drive item.
package com.onedrive.sdk.extensions;

import java.io.Serializable;

public class File implements Serializable {
    public String mimeType;
}
